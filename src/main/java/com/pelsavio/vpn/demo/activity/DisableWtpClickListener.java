/*
 * Button handler that runs DisableWtpRunnable on a new thread, off the UI thread. Each click
 * starts its own thread, so quick repeated clicks can run at once.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.View;

final class DisableWtpClickListener implements android.view.View.OnClickListener {

    DisableWtpClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
        (new Thread(new DisableWtpRunnable(this))).start();
    }

    final CloudVpnActivity activity;
}
