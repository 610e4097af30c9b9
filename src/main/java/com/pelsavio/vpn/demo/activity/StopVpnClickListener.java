/*
 * Stop button handler that reads the activity's package-private fragment field, already set in
 * onCreate, and stops the VPN service just as onStopVpn does.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.View;

final class StopVpnClickListener implements android.view.View.OnClickListener {
    StopVpnClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
        activity.cloudVpnFrag.stopCharonVPNService();
    }

    final CloudVpnActivity activity;
}
