/*
 * Start button handler; it calls the package-private menuVPNStart, which runs the permission, GPS
 * and profile checks before starting the VPN.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.View;

final class StartVpnClickListener implements android.view.View.OnClickListener {
    StartVpnClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
        activity.menuVPNStart();
    }

    final CloudVpnActivity activity;
}
