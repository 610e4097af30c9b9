/*
 * Registers a connectivity receiver in onCreate and removes it in onDestroy. Each time the active
 * network reports connected, it sends an app-only reload broadcast; disconnects send nothing. It
 * is only a started service, so onBind returns null.
 */
package com.pelsavio.vpn.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

/**
 * Watches connectivity while the VPN runs and asks the VPN service to reload nginx each time a
 * network comes up, so the proxy resolves names on the new network.
 */
public class TmNetworkStateService extends Service {
    private static final String TAG = "TmNetworkStateService";
    static final String ACTION_NGINX_RELOAD = "com.pelsavio.vpn.nginx.RELOAD";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering delivers the last sticky connectivity broadcast at once. Skipping it
            // means only changes after the service starts trigger a reload.
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no active network, or it is not yet connected, nothing is sent.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                Log.d(TAG, "network up: " + info.getTypeName() + ", reload nginx");
                Intent reload = new Intent(ACTION_NGINX_RELOAD);
                // Keeps the reload broadcast inside this app.
                reload.setPackage(context.getPackageName());
                context.sendBroadcast(reload);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
