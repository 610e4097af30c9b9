/*
 * Reverses one part of phone-only mode when it is switched off. PhoneOnlyController.disable queues
 * one step per origin flag, then calls execute and getLevel on each step and polls isReady. The
 * mode picks the part: 0 gives back the level of the stop-app task recorded on the WifiWatcher, 1
 * turns automatic sync back on, 2 turns Bluetooth back on, and any other value (disable passes 3)
 * turns Wi-Fi back on. A radio step clears its origin flag and sets a level of -1 only when it
 * actually re-enabled something.
 */
package app.phoneonly;

import app.compat2.AppCallbackAdapter;
import app.connectivity.ConnectivityTask;
import app.connectivity.ConnectivityUtils;
import app.alert.handler.DefaultAppHandler;
import app.settings.PreferenceHelper2;
import app.status.Dispatcher;
import app.status.AppStatus;
import battery.mode.BatteryModeManager;

import android.content.Context;

public final class ModeStep extends ConnectivityTask {

    /**
     * Selects the branch in apply, report and isReady; every value other than 0, 1 and 2 means
     * Wi-Fi.
     */
    public final int mode;

    public ModeStep(Context context, AppCallbackAdapter compatibilityAdapter, int mode) {
        super(context, compatibilityAdapter, 1);
        this.mode = mode;
    }

    private final void reset() {
    }

    @Override
    public final void apply() {
        Context stepContext;
        DefaultAppHandler defaultAppHandler;
        switch (this.mode) {
            case 0:
                // Any missing link in the chain of manager, controller, watcher and stop-app task
                // leaves level unchanged, for instance when no stop-app task was recorded.
                BatteryModeManager batteryModeManager = null;
                stepContext = context;
                if (stepContext != null) {
                    batteryModeManager = BatteryModeManager.getInstance(stepContext);
                }
                if (batteryModeManager != null) {
                    PhoneOnlyController phoneOnlyController = batteryModeManager.scheduler;
                    if (phoneOnlyController != null) {
                        WifiWatcher wifiWatcher = phoneOnlyController.wifi;
                        if (wifiWatcher != null && wifiWatcher.wifiTask != null) {
                            // Give back the level the stop-app task took when phone-only mode started
                            level = -(wifiWatcher.wifiTask.level);
                            return;
                        }
                    }
                }
                break;
            case 1:
                // Acts only when sync is off; if sync is already automatic, the flag and level are
                // left as they are.
                if (!ConnectivityUtils.isSyncAutomatic()) {
                    ConnectivityUtils.enableSync();
                    defaultAppHandler = (DefaultAppHandler) ((AppCallbackAdapter) this.target).target;
                    defaultAppHandler.getClass();
                    // Clearing the origin flag keeps a later disable from queuing this step again.
                    PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_AUTOSYNC", false);
                    this.level = -1.0f;
                    return;
                }
                break;
            case 2:
                if (ConnectivityUtils.isBluetoothOff()) {
                    ConnectivityUtils.enableBluetooth();
                    defaultAppHandler = (DefaultAppHandler) ((AppCallbackAdapter) this.target).target;
                    defaultAppHandler.getClass();
                    PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_BLUETOOTH", false);
                    this.level = -1.0f;
                    return;
                }
                break;
            default:
                stepContext = context;
                if (ConnectivityUtils.isWifiDisabled(stepContext)) {
                    ConnectivityUtils.enableWifi(stepContext);
                    defaultAppHandler = (DefaultAppHandler) ((AppCallbackAdapter) this.target).target;
                    defaultAppHandler.getClass();
                    PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_WIFI", false);
                    this.level = -1.0f;
                    return;
                }
        }
    }

    @Override
    public final void report() {
        // Records the restored radio as stopped in the Dispatcher under its own key; mode 0
        // records nothing.
        switch (this.mode) {
            case 0:
                return;
            case 1:
                Dispatcher.getInstance().saveStatus("autosync", AppStatus.stopped);
                return;
            case 2:
                Dispatcher.getInstance().saveStatus("bluetooth", AppStatus.stopped);
                return;
            default:
                Dispatcher.getInstance().saveStatus("wifi", AppStatus.stopped);
        }
    }

    @Override
    public final boolean isReady() {
        // Polled by disable after execute, up to ten times. Mode 0 has nothing to wait for, and
        // the others report ready once the radio or sync is back on.
        switch (this.mode) {
            case 0:
                return true;
            case 1:
                return ConnectivityUtils.isSyncAutomatic();
            case 2:
                return ConnectivityUtils.isBluetoothOn();
            default:
                return ConnectivityUtils.isWifiEnabled(this.context);
        }
    }
}
