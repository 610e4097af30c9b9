/*
 * Click listener that only finishes the LocationServiceAlert activity. Unlike
 * LocationAlertOkListener, it closes the alert without opening any settings.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert;

public final class LocationAlertCloseListener implements View.OnClickListener {
    public final LocationServiceAlert activity;

    public LocationAlertCloseListener(LocationServiceAlert locationServiceAlert) {
        this.activity = locationServiceAlert;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
