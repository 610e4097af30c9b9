/*
 * Registers a receiver for Wi-Fi network state changes when the service is created and removes it
 * when the service is destroyed. On each change it reads the current connection. It checks the
 * BSSID against the untrusted list first and then the trusted list. It then sends an app-only
 * broadcast carrying the start or stop action, and does not touch the VPN itself.
 */
package com.pelsavio.vpn.cloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.SSIDManager;

/**
 * Follows Wi-Fi connections for the cloud VPN: joining a network on the untrusted list starts the
 * VPN silently, joining one on the trusted list stops it.
 */
public class WiFiStateService extends Service {
    private static final String TAG = "WiFiStateService";
    static final String ACTION_SILENCE_START = "com.trendmciro.vpn.SILENCE_START_VPN";
    static final String ACTION_SILENCE_STOP = "com.pelsavio.vpn.SILENCE_STOP_VPN";

    /**
     * Created in onCreate before the receiver is registered, because onReceive uses it; closed in
     * onDestroy.
     */
    private SSIDManager ssidManager;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // With no connection info or no BSSID there is no joined network to match, so nothing
            // is sent.
            if (info == null || info.getBSSID() == null) {
                return;
            }
            SSIDManager.WiFiInfoObject wifi = new SSIDManager.WiFiInfoObject(info.getSSID(), info.getBSSID(), 0);
            String action = null;
            // The untrusted list is checked first, so a network on both lists starts the VPN. A
            // network on neither list sends nothing.
            if (ssidManager.isBSSIDExistInUntrustList(wifi)) {
                action = ACTION_SILENCE_START;
            } else if (ssidManager.isBSSIDExistInTrustList(wifi)) {
                action = ACTION_SILENCE_STOP;
            }
            if (action != null) {
                Log.d(TAG, "wifi " + info.getSSID() + " -> " + action);
                Intent command = new Intent(action);
                // Limits delivery to this app's own receivers.
                command.setPackage(context.getPackageName());
                context.sendBroadcast(command);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ssidManager = new SSIDManager(getApplicationContext());
        registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        // Unregistering before close keeps a late broadcast from reaching a closed manager.
        unregisterReceiver(receiver);
        ssidManager.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
