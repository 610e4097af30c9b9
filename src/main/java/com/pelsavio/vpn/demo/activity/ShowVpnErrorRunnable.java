/*
 * Runnable that shows a long toast when the VPN state callback reports state 4; it is run through
 * runOnUiThread, so it works whatever thread reported the state.
 */
package com.pelsavio.vpn.demo.activity;

import android.widget.Toast;

final class ShowVpnErrorRunnable implements Runnable {
    final CloudVpnActivity activity;

    ShowVpnErrorRunnable(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void run() {
        Toast.makeText(activity, "Can not established VPN !!!", Toast.LENGTH_LONG)
            .show();
    }
}
