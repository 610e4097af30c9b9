/*
 * Runnable that asks a new server helper to set the WTP flag to true, with the argument 8 and the
 * application context, reached through the listener's activity.
 */
package com.pelsavio.vpn.demo.activity;

import com.pelsavio.vpn.cloud.utils.YamatoServerHelper;

final class EnableWtpRunnable implements Runnable {
    final EnableWtpClickListener listener;

    EnableWtpRunnable(EnableWtpClickListener enablewtpclicklistener) {
        listener = enablewtpclicklistener;
    }

    public void run() {
        (new YamatoServerHelper()).setEnableWTP(listener.activity.getApplicationContext(), 8, true);
    }
}
