/*
 * Runs one delayed smart-wifi check on a Timer thread and turns wifi off when conditions hold.
 * SmartWifiManager.startCheck schedules it with mode 0 and scheduleCheck with mode 1; each branch
 * re-reads the "fun_is_smart_wifi_check" setting, the wifi state and mobile data, then consults
 * the flags of the shared ChildRowListener. When it acts, it marks the manager active, sets
 * WifiCloserSettings closer mode 1 and records the wifi status, which SmartWifiManager.start and
 * stop later use to restore wifi.
 */
package app.wifi.check;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.connectivity.ConnectivityUtils;
import app.connectivity.WifiCloserSettings;
import app.settings.SettingsProvider;
import app.status.AppStatus;
import app.status.Dispatcher;

import com.tencent.mmkv.MMKV;

import java.util.TimerTask;

public final class SmartWifiCheckTask extends TimerTask {
    public final int mode;
    /**
     * Shared with SmartWifiManager, which locks on it while scheduling; run reads and clears its
     * flags without that lock.
     */
    public final app.wifi.check.ChildRowListener checker;

    public SmartWifiCheckTask(app.wifi.check.ChildRowListener checker, int mode) {
        this.mode = mode;
        this.checker = checker;
    }

    @Override
    public final void run() {
        AppStatus status = AppStatus.started;
        app.wifi.check.ChildRowListener checkState = this.checker;
        boolean wifiAvailable;
        boolean mobileDataOff;
        // Mode 0 is the first check from startCheck; any other value, including scheduleCheck's 1,
        // takes the default branch.
        switch (mode) {
            case 0:
                // With the setting off the task breaks out before the flag resets at the end of
                // this case, leaving firstCheckScheduled and checkDone as they were.
                if (!((MMKV) SettingsProvider.getInstance((Context) checkState.context).mmkv).getBoolean("fun_is_smart_wifi_check", false)) {
                    break;
                }
                int wifiState = ((WifiManager) ((Context) checkState.context).getSystemService("wifi")).getWifiState();
                // True for WIFI_STATE_ENABLING or WIFI_STATE_ENABLED, so a radio still turning on
                // counts; disabled, disabling and unknown states give false.
                wifiAvailable = (wifiState == WifiManager.WIFI_STATE_ENABLING ? true : wifiState == WifiManager.WIFI_STATE_ENABLED ? true : false) ? true : false;
                mobileDataOff = !ConnectivityUtils.isMobileDataConnected((Context) checkState.context);
                // Acts only while screenOffCheckScheduled is false and firstCheckScheduled is
                // still true, besides needing wifi, no mobile data and isCheckNeeded.
                if (wifiAvailable && mobileDataOff && ChildRowListener.isCheckNeeded(checkState) && !checkState.screenOffCheckScheduled && checkState.firstCheckScheduled) {
                    ((SmartWifiManager) checkState.manager).active = true;
                    // Closer mode 1 is the value start and stop test before re-enabling wifi.
                    WifiCloserSettings.getInstance().setCloserMode(1);
                    if (ConnectivityUtils.isWifiEnabled(((Context) checkState.context))) {
                        // Records "wifi" as started before wifi is turned off; start and stop
                        // record it as stopped when they turn wifi back on.
                        Dispatcher.getInstance().saveStatus("wifi", status);
                    }
                    if (ConnectivityUtils.isWifiEnabled((Context) checkState.context)) {
                        ConnectivityUtils.disableWifi((Context) checkState.context);
                    }
                }
                // Cleared whether or not wifi was turned off, so the next startCheck can schedule
                // again.
                checkState.firstCheckScheduled = false;
                checkState.checkDone = true;
                break;
            default:
                if (!((MMKV) SettingsProvider.getInstance((Context) checkState.context).mmkv).getBoolean("fun_is_smart_wifi_check", false)) {
                    break;
                }
                int laterWifiState = ((WifiManager) ((Context) checkState.context).getSystemService("wifi")).getWifiState();
                wifiAvailable = (laterWifiState == WifiManager.WIFI_STATE_ENABLING ? true : laterWifiState == WifiManager.WIFI_STATE_ENABLED ? true : false) ? true : false;
                mobileDataOff = !ConnectivityUtils.isMobileDataConnected((Context) checkState.context);
                // Unlike mode 0 this branch needs screenOffCheckScheduled set and ignores
                // firstCheckScheduled.
                if (wifiAvailable && mobileDataOff && checkState.screenOffCheckScheduled && ChildRowListener.isCheckNeeded(checkState)) {
                    ((SmartWifiManager) checkState.manager).active = true;
                    WifiCloserSettings.getInstance().setCloserMode(1);
                    if (ConnectivityUtils.isWifiEnabled(((Context) checkState.context))) {
                        Dispatcher.getInstance().saveStatus("wifi", status);
                    }
                    if (ConnectivityUtils.isWifiEnabled((Context) checkState.context)) {
                        ConnectivityUtils.disableWifi((Context) checkState.context);
                    }
                }
                // Cleared whether or not wifi was turned off, so scheduleCheck can arm a new check
                // afterwards.
                checkState.screenOffCheckScheduled = false;
                checkState.checkDone = true;
        }
    }
}
