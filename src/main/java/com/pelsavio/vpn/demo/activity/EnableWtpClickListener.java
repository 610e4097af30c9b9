/*
 * Button handler that runs EnableWtpRunnable on a new thread, off the UI thread. Each click starts
 * its own thread, so repeated clicks may overlap.
 */
package com.pelsavio.vpn.demo.activity;

import android.view.View;

final class EnableWtpClickListener implements android.view.View.OnClickListener {

    EnableWtpClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
        (new Thread(new EnableWtpRunnable(this))).start();
    }

    final CloudVpnActivity activity;
}
