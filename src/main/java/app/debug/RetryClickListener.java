/*
 * Restarts the scan of the running apps screen on a tap. Any exception from startScan is caught
 * and ignored, so the tap then has no further effect.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.RunningAppsActivity;

public final class RetryClickListener implements View.OnClickListener {

    public final RunningAppsActivity activity;

    public RetryClickListener(RunningAppsActivity runningAppsActivity) {
        this.activity = runningAppsActivity;
    }

    @Override
    public void onClick(View view) {
        RunningAppsActivity target = this.activity;
        try {
            target.startScan();
        } catch (Exception e) {
        }
    }
}
