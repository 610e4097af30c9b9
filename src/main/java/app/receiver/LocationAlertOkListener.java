/*
 * Click listener for the LocationServiceAlert confirm action. It opens the location settings
 * through LocationHelper and then finishes the alert activity.
 */
package app.receiver;

import android.view.View;

import app.renvedor.LocationHelper;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert;

public final class LocationAlertOkListener implements View.OnClickListener {
    public final LocationServiceAlert activity;

    public LocationAlertOkListener(LocationServiceAlert locationServiceAlert) {
        this.activity = locationServiceAlert;
    }

    @Override
    public void onClick(View view) {
        LocationHelper.openLocationSettings();
        // Finishing after the settings call means the alert is gone when the user comes back from
        // settings.
        this.activity.finish();
    }
}
