/*
 * Handles clicks on several buttons of EvriVoLaunchingActivity, chosen by the action code passed
 * to the constructor. Action 0 only closes the screen. Action 1 opens the result screen or the
 * Wi-Fi settings, depending on the scan state. Any other code launches the app named by appTitle
 * and then closes.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.billingsecurity.ui.EvriVoLaunchingActivity;
import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;

public final class LaunchingClickListener implements View.OnClickListener {

    public final int action;

    public final EvriVoLaunchingActivity activity;

    public LaunchingClickListener(EvriVoLaunchingActivity activity, int access) {
        action = access;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            default: {
                activity.launchApp(EvriVoLaunchingActivity.appTitle);
                activity.finish();
                return;
            }
            case 0: {
                String appTitle = EvriVoLaunchingActivity.appTitle;
                activity.finish();
                return;
            }
            case 1: {
                // A networkType of 0 matches neither branch, so the click does nothing and the
                // screen stays open.
                if (activity.networkType != 0 && activity.threatFound) {
                    activity.startActivity(new Intent(activity, EvriVoResultActivity.class));
                    activity.finish();
                } else if (activity.networkType != 0) {
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    activity.finish();
                }
                return;
            }
        }
    }
}
