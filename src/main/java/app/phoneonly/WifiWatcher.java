/*
 * Holds the state phone-only mode keeps while it is on, and starts its background watching.
 * startWatching, called by PhoneOnlyController after start or enable, creates a repeating reminder
 * timer and registers a receiver for Wi-Fi state changes. disable later unregisters that receiver
 * and cancels the timer. enable fills the session, task list and stop-app task fields, and
 * ModeStep reads the stop-app task.
 */
package app.phoneonly;

import app.receiver.TimerTaskHandler;
import app.receiver.MultiActionReceiver;
import app.battery.estimate.NotificationHelper;
import app.connectivity.ConnectivityToggleTask;
import app.power.PowerSaveTask;
import app.tutorial.step.ScanUsageRepository;
import app.alert.handler.DefaultAppHandler;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Timer;

public final class WifiWatcher {

    public final Context context;

    public final DefaultAppHandler options;

    public PhoneOnlySession session;

    public ScanUsageRepository settings;

    public MultiActionReceiver receiver = null;

    public ArrayList tasks;

    public PowerSaveTask reminder;

    public ConnectivityToggleTask wifiTask;

    public boolean active;

    /**
     * Reminder period in minutes; 0 creates no timer but still registers the receiver.
     */
    public int timeoutMinutes;

    public WifiWatcher(Context context, DefaultAppHandler defaultAppHandler) {
        this.context = context;
        this.options = defaultAppHandler;
    }

    public final void startWatching() {
        if (this.active) {
            PowerSaveTask powerSaveTask = new PowerSaveTask(this.context, this.session, 0);
            this.reminder = powerSaveTask;
            powerSaveTask.settings = this.settings;
            // The reminder interval is given in minutes
            if ((powerSaveTask.delayMs = this.timeoutMinutes) != 0) {
                Timer timer = powerSaveTask.timer;
                if (timer != null) {
                    timer.cancel();
                    powerSaveTask.timer = null;
                }
                // Minutes become milliseconds: the default of 10 gives 600000 ms, which is used
                // both as the first delay and as the repeat period.
                long period = powerSaveTask.delayMs * 60000;
                powerSaveTask.timer = new Timer();
                powerSaveTask.timer.schedule(new TimerTaskHandler(powerSaveTask, 2), period, period);
            }
            this.receiver = new MultiActionReceiver(this, 7);
            IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            // From API 33 on, registration goes through NotificationHelper; earlier versions use
            // the plain Context call.
            if (Build.VERSION.SDK_INT >= 33) {
                NotificationHelper.registerBatteryReceiver(this.context, this.receiver, intentFilter);
            } else {
                this.context.registerReceiver(this.receiver, intentFilter);
            }
        }
    }
}
