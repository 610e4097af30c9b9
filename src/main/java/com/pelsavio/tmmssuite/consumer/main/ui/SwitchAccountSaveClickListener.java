/*
 * Checks the access key typed on SwitchAccountActivity before the screen continues. The text is
 * stored in accountKey and then checked in turn for emptiness, for a length of 4 to 50 characters,
 * and for a connected active network. Each failure shows a status message or dialog 1107 and stops
 * there, and success hides the status line and shows dialog 1101.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.log.Logger2;

import java.util.regex.Pattern;

public final class SwitchAccountSaveClickListener implements View.OnClickListener {
    public final SwitchAccountActivity activity;

    public SwitchAccountSaveClickListener(SwitchAccountActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        SwitchAccountActivity activity = this.activity;
        activity.accountKey = activity.accessKeyInput.getText().toString();
        if (activity.accountKey.equals("")) {
            activity.statusView.setVisibility(0);
            activity.statusView.setText(2131887465);
            return;
        }
        String str = activity.accountKey;
        // '.' does not match line terminators, so a key containing a newline fails. For example,
        // "abc" fails at 3 characters, while "abcd" passes.
        if (!Pattern.compile("^.{4,50}$").matcher(str).matches()) {
            activity.statusView.setVisibility(0);
            activity.statusView.setText(2131887238);
            return;
        }
        boolean z = false;
        // If the service is missing or there is no active network, z stays false and the user gets
        // dialog 1107.
        ConnectivityManager systemService = (ConnectivityManager) activity.getSystemService("connectivity");
        if (systemService != null) {
            NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                z = activeNetworkInfo.isConnected();
                String str2 = SwitchAccountActivity.LOG_TAG;
                Logger2.info(str2, "Netowrk status is " + z);
            }
        }
        if (!z) {
            activity.showDialog(1107);
            return;
        }
        activity.statusView.setVisibility(4);
        activity.showDialog(1101);
    }
}
