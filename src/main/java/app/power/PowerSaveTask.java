/*
 * Applies or reports power-saving steps for Bluetooth, Wi-Fi and background apps according to
 * ScanUsageRepository settings, which must be assigned before apply or report. apply changes
 * device state only when FeatureGate allows 5; otherwise it asks the scheduler's host to update.
 * report checks the same conditions but records statuses through Dispatcher instead of acting.
 */
package app.power;

import android.content.Context;

import app.connectivity.ConnectivityTask;
import app.connectivity.ConnectivityUtils;
import app.connectivity.WifiCloserSettings;
import app.debug.AppMemoryCleaner;
import app.phoneonly.PhoneOnlyController;
import app.status.AppStatus;
import app.status.Dispatcher;
import app.tutorial.step.ScanUsageRepository;
import battery.mode.BatteryModeManager;
import app.feature.FeatureGate;

import java.util.Timer;

public final class PowerSaveTask extends ConnectivityTask {
    public Timer timer;
    public int delayMs;
    public ScanUsageRepository settings;

    public PowerSaveTask(Context context, Object extra, int delay) {
        super(context, extra, delay);
    }

    @Override
    public final int getTimeout() {
        return 500;
    }

    @Override
    public final void apply() {
        Context ctx = this.context;
        if (FeatureGate.isAllowed(5, ctx)) {
            ConnectivityUtils.initConnectivity(this.context);
            // Bluetooth is turned off only if its setting allows it (default true), it is on, and
            // no Bluetooth audio is connected.
            if (this.settings.getBooleanProperty("ITEM_TURN_OFF_BLUETOOTH", true)
                    && ConnectivityUtils.isBluetoothOn()
                    && !ConnectivityUtils.isBluetoothAudioOn(this.context)) {
                ConnectivityUtils.disableBluetooth();
            }
            if (this.settings.shouldTurnOffWifi()
                    && ConnectivityUtils.isWifiEnabled(this.context)
                    && WifiCloserSettings.getInstance().reminderEnabled) {
                // The closer mode is set before Wi-Fi is turned off.
                WifiCloserSettings.getInstance().setCloserMode(6);
                ConnectivityUtils.disableWifi(ctx);
            }
            if (this.settings.shouldStopApp()) {
                new AppMemoryCleaner(ctx, null, false, null, null).killBackgroundApps();
                return;
            }
            return;
        }
        // The update runs under the scheduler's monitor.
        PhoneOnlyController controller = BatteryModeManager.getInstance(ctx).scheduler;
        synchronized (controller) {
            controller.host.update();
        }
    }

    @Override
    public final void report() {
        ConnectivityUtils.initConnectivity(this.context);
        // Despite its name this holds the Bluetooth condition, the same one apply checks.
        boolean shouldCheckWifi = this.settings.getBooleanProperty("ITEM_TURN_OFF_BLUETOOTH", true)
                && ConnectivityUtils.isBluetoothOn()
                && !ConnectivityUtils.isBluetoothAudioOn(this.context);
        AppStatus exec = AppStatus.started;
        if (shouldCheckWifi) {
            Dispatcher.getInstance().saveStatus("bluetooth", exec);
        }
        if (this.settings.shouldTurnOffWifi()
                && ConnectivityUtils.isWifiEnabled(this.context)
                && WifiCloserSettings.getInstance().reminderEnabled) {
            Dispatcher.getInstance().saveStatus("wifi", exec);
        }
        // App stopping is recorded as executed, whereas Bluetooth and Wi-Fi are recorded as
        // started.
        if (this.settings.shouldStopApp()) {
            Dispatcher.getInstance().saveStatus("kill_app", AppStatus.executed);
        }
    }
}
