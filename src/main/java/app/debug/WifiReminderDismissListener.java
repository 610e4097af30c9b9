/*
 * Turns the Wi-Fi reminder off when the user dismisses it. Both the in-memory WifiCloserSettings
 * flag and the stored wifi_reminder flag are cleared, and the activity is marked dismissed with 1
 * before it finishes.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity;

import app.connectivity.WifiCloserSettings;
import app.settings.PreferenceHelper2;

public final class WifiReminderDismissListener implements View.OnClickListener {
    public final JAFScheduleWifiReminderActivity activity;

    public WifiReminderDismissListener(JAFScheduleWifiReminderActivity jAFScheduleWifiReminderActivity) {
        this.activity = jAFScheduleWifiReminderActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int state = JAFScheduleWifiReminderActivity.DEFAULT_STATE;
        WifiCloserSettings.getInstance().reminderEnabled = false;
        PreferenceHelper2.setFlag("wifi_reminder", false);
        this.activity.dismissed = 1;
        this.activity.finish();
    }
}
