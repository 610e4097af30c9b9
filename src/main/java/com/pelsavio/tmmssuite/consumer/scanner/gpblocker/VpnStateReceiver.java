/*
 * Turns broadcasts from the VPN component into screens or stored flags for this app. After it
 * rejects null input, an expired license and missing VPN components, it acts only when the
 * KEY_PRODUCT_PKG extra equals this app's package name. A disconnect opens VpnErrorActivity with
 * the disconnect dialog if the disconnect-alert preference is on, a proxy or hotspot notice opens
 * it with the normal error dialog, and a state change carrying the value 8 marks the VPN as
 * interrupted.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.antimalware.prefs.AntiMalwarePreferences;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.license.LicenseUtil;
import com.pelsavio.vpn.error.PackageChecker;

public class VpnStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        if (LicenseUtil.isExpired(context.getApplicationContext())) {
            return;
        }

        if (!PackageChecker.isVPNComponentsExist(context.getApplicationContext())) {
        	return;
        }
        String action = intent.getAction();
        if (action != null) {
            Log.d("PLUG_TMMS", "VpnStateReceiver receive action:" + action);
        }
        String packageName = intent.getStringExtra("KEY_PRODUCT_PKG");
        if (packageName != null) {
            Log.d("PLUG_TMMS", "VpnStateReceiver package name: " + packageName);
        }

        // A missing extra yields null, which never equals the package name, so broadcasts without
        // it are ignored.
        if (TextUtils.equals(context.getPackageName(), packageName)) {
            if (TextUtils.equals(action, "com.pelsavio.vpn.ui.VPN_DISCONNECTED")) {
                // The preference is read as a Boolean, and the alert opens only when it is true.
                if ((Boolean) AntiMalwarePreferences.getInstance()
                        .get(AntiMalwarePreferences.KEY_VPN_DISCONNECT_ALERT)) {
                    Intent disc = new Intent(context, VpnErrorActivity.class);
                    disc.setAction("action.VPN_DISCONNECT");
                    // NEW_TASK is needed because the receiver's context is not an activity.
                    disc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(disc);
                }
            } else if (TextUtils.equals(action, "com.pelsavio.vpn.PROXY_USED")
                    || TextUtils.equals(action, "com.pelsavio.vpn.HOTSPOT_USED")) {
                Intent disc = new Intent(context, VpnErrorActivity.class);
                disc.setAction("action.VPN_ERROR.normal");
                disc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(disc);
            } else if ( TextUtils.equals(action, "com.pelsavio.vpn.vpn.state.change")) {
                // A missing state extra defaults to -1, which never matches and so changes
                // nothing.
                int state = intent.getIntExtra("KEY_VPN_STATE", -1);
                if(state == 8) {
                    // init runs before the setter, the same order the activity uses before it
                    // reads these settings.
                    AntiTheftSettings.init(context.getApplicationContext());
                    AntiTheftSettings.setVpnInterrupted(true);
                }
            }
        }
    }

}
