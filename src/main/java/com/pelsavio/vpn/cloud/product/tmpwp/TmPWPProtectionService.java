/*
 * Runs as a started, unbound Android service whose lifetime brackets one broadcast receiver:
 * onCreate registers it for the VPN state action and onDestroy unregisters it. Each matching
 * broadcast reaches the receiver, which overwrites the static mContext field shared within the
 * package. Two static helpers drive YamatoCloudVpnService through startService with a bundle whose
 * command extra selects the operation: 2 together with gateway, certificate-password and name
 * extras, or 3 alone.
 */
package com.pelsavio.vpn.cloud.product.tmpwp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.pelsavio.vpn.cloud.service.YamatoCloudVpnService;
import com.pelsavio.vpn.demo.interfaces.impl.DrYamatoTaskImpl;

public class TmPWPProtectionService extends Service {

    private static final String TAG = "TmPWPRecv";
    /**
     * Package-private and static so the receiver class can write it; it holds whichever context
     * the latest broadcast delivered.
     */
    static Context mContext;
    private static int wifiState;
    private static int networkState;
    private static int vpnState;
    private static int vpnErrorCode;

    TmPWPProtectionService$YamatoModuleStateReceiver broadcastReceiver;

    private static void startVPN(Context context) {
        Intent intent = new Intent(context, YamatoCloudVpnService.class);
        Bundle bundle = new Bundle();
        // The service reads this command int to pick the operation; startVPN sends 2 and stopVPN
        // sends 3 under the same key.
        bundle.putInt("com.pelsavio.cloud.vpn.command.INTENT", 2);
        bundle.putString("KEY_VPN_GATEWAY", "gateway.example");
        bundle.putString("KEY_VPN_CERT_P12_PWD", DrYamatoTaskImpl.p12Pwd);
        bundle.putString("KEY_VPN_NAME", "testing");

        intent.putExtras(bundle);
        // startService delivers the bundle to the running service, starting it first if it is not
        // running.
        context.startService(intent);
    }

    private static void stopVPN(Context context) {
        Intent intent = new Intent(context, YamatoCloudVpnService.class);
        Bundle bundle = new Bundle();

        bundle.putInt("com.pelsavio.cloud.vpn.command.INTENT", 3);

        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastReceiver = new TmPWPProtectionService$YamatoModuleStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelsavio.vpn.cloud.VPN_STATE_ACTION");
        // The receiver must exist before registration, and the same instance is needed later to
        // unregister it.
        registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate, since unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
    }


}
