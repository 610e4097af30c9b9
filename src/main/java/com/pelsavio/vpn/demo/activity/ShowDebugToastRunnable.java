/*
 * Runnable that shows a long toast saying debug log collection has started; sendDebug passes it to
 * runOnUiThread, because toasts need a looper thread.
 */
package com.pelsavio.vpn.demo.activity;

import android.widget.Toast;

final class ShowDebugToastRunnable implements Runnable {
    final CloudVpnActivity activity;

    ShowDebugToastRunnable(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void run() {
        Toast.makeText(activity, "collecting debug log...", Toast.LENGTH_LONG).show();
    }
}
