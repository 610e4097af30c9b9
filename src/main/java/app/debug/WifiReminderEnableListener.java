/*
 * Accepts the Wi-Fi reminder. It sets WifiCloserSettings to closer mode 6, records the wifi status
 * as started while Wi-Fi is still on, then turns Wi-Fi off and finishes the activity with
 * dismissed set to 1.
 */
package app.debug;

import android.content.Context;
import android.view.View;

import com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity;

import app.connectivity.ConnectivityUtils;
import app.connectivity.WifiCloserSettings;
import app.status.AppStatus;
import app.status.Dispatcher;

public final class WifiReminderEnableListener implements View.OnClickListener {
    public final JAFScheduleWifiReminderActivity activity;

    public WifiReminderEnableListener(JAFScheduleWifiReminderActivity jAFScheduleWifiReminderActivity) {
        this.activity = jAFScheduleWifiReminderActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int state = JAFScheduleWifiReminderActivity.DEFAULT_STATE;
        WifiCloserSettings.getInstance().setCloserMode(6);
        Context applicationContext = this.activity.getApplicationContext();
        // The status is saved before disabling, because after disableWifi the same check could
        // report Wi-Fi off and skip saving.
        if (ConnectivityUtils.isWifiEnabled(applicationContext)) {
            Dispatcher.getInstance().saveStatus("wifi", AppStatus.started);
        }
        if (ConnectivityUtils.isWifiEnabled(applicationContext)) {
            ConnectivityUtils.disableWifi(applicationContext);
        }
        this.activity.dismissed = 1;
        this.activity.finish();
    }
}
