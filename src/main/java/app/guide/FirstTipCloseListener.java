/*
 * Closes the first-time tips screen. It logs the close, records the tips as shown, and finishes
 * the FirstTipOriginalActivity. It then clears the static FirstTipOriginalActivity.instance, so
 * the class no longer holds the finished activity.
 */
package app.guide;

import android.view.View;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipOriginalActivity;

import app.prefs.PrefsHolder;

public final class FirstTipCloseListener implements View.OnClickListener {

    public final FirstTipOriginalActivity activity;

    public FirstTipCloseListener(FirstTipOriginalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Logger2.debug(FirstTipOriginalActivity.logTag, "Close the first time tips page...");
        PrefsHolder.markFirstTipShown();
        this.activity.finish();
        FirstTipOriginalActivity.instance = null;
    }
}
