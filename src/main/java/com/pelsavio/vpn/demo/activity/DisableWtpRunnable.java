/*
 * Runnable that asks a new server helper to set the WTP flag to false, with the argument 8 and the
 * application context, which it reaches through the listener's activity field.
 */
package com.pelsavio.vpn.demo.activity;

import com.pelsavio.vpn.cloud.utils.YamatoServerHelper;

final class DisableWtpRunnable implements Runnable {
    final DisableWtpClickListener listener;

    DisableWtpRunnable(DisableWtpClickListener disablewtpclicklistener) {
        listener = disablewtpclicklistener;
    }

    public void run() {
        (new YamatoServerHelper()).setEnableWTP(listener.activity.getApplicationContext(), 8, false);
    }
}
