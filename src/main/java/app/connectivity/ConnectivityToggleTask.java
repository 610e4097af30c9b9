/*
 * One task that, by type, turns Bluetooth off (0), turns Wi-Fi off (1), or kills background apps
 * for any other type. report saves a status to Dispatcher, and apply then acts, sets level and
 * flags the SettingsHolder's config. isReady tells whether the radio has reached its off state,
 * and getTimeout gives 800 for both radio types.
 */
package app.connectivity;

import app.debug.AppMemoryCleaner;
import app.status.AppStatus;
import app.status.Dispatcher;

import android.content.Context;

public final class ConnectivityToggleTask extends ConnectivityTask {

    public final int type;

    public ConnectivityToggleTask(Context context, SettingsHolder holder, int kind) {
        // The base kind is always 0, so the base class's switches take their default paths. The
        // constructor's kind argument selects behavior through type.
        super(context, holder, 0);
        type = kind;
    }

    @Override
    public final void apply() {
        // The cast needs target to be the SettingsHolder given to the constructor; config must be
        // set on it before apply runs.
        SettingsHolder holder = (SettingsHolder) target;
        switch (type) {
            case 0: {
                // Acts only when Bluetooth is on; otherwise level stays 0 and config is untouched.
                if (ConnectivityUtils.isBluetoothOn()) {
                    ConnectivityUtils.disableBluetooth();
                    level = 1;
                    holder.config.setActive(true);
                }
                break;
            }

            case 1: {
                // Closer mode 6 is set and stored before the Wi-Fi check, so it is written even
                // when Wi-Fi is already off.
                WifiCloserSettings.getInstance().setCloserMode(6);
                Context ctx = context;
                if (ConnectivityUtils.isWifiEnabled(ctx)) {
                    ConnectivityUtils.disableWifi(ctx);
                    level = 1;
                    holder.config.setAlerting(true);
                }
                break;
            }

            default:
                String prefix = ConnectivityUtils.brandPrefix;
                AppMemoryCleaner cleaner = new AppMemoryCleaner(context, null, false, null, null);
                final int result;
                result = cleaner.killBackgroundApps();
                holder.config.getClass();
                // Maps the kill count to a level capped at 2: killing 3 apps gives 0.5, and 12 or
                // more gives 2.
                level = Math.min(2, result / 6.0f);
                break;
        }
    }

    @Override
    public final void report() {
        switch (type) {

            case 0:
                // Saves the started status only while the radio is still on, that is, before apply
                // switches it off.
                if (ConnectivityUtils.isBluetoothOn()) {
                    Dispatcher dpr = Dispatcher.getInstance();
                    dpr.saveStatus("bluetooth", AppStatus.started);
                }
                break;
            case 1:
                if (ConnectivityUtils.isWifiEnabled(context)) {
                    Dispatcher dpr = Dispatcher.getInstance();
                    dpr.saveStatus("wifi", AppStatus.started);
                }
                break;
            default:
                Dispatcher dpr = Dispatcher.getInstance();
                // The kill branch records its status on every call, with no state check.
                dpr.saveStatus("kill_app", AppStatus.executed);
                break;
        }
    }

    @Override
    public int getTimeout() {
        switch (type) {
            case 0:
                return 800;
            case 1:
                return 800;
            default:
                return super.getTimeout();
        }
    }

    @Override
    public boolean isReady() {
        switch (type) {
            case 0:
                // True only at STATE_OFF. With no adapter this is false, so a Bluetooth task then
                // never becomes ready.
                return ConnectivityUtils.isBluetoothOff();
            case 1:
                return ConnectivityUtils.isWifiDisabled(context);
            default:
                return super.isReady();
        }
    }
}
