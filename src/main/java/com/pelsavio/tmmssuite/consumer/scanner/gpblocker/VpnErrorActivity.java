/*
 * Has no layout of its own and serves as a host for VpnDisconnectDialog or VpnErrorDialog, chosen
 * by the intent action. The intent is handled both at creation and through onNewIntent, when an
 * intent reaches an existing instance.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.tracker.BaseFragmentActivity;
import com.pelsavio.tmmssuite.util.DeviceLocale;

public class VpnErrorActivity extends BaseFragmentActivity {

    /**
     * A null intent is ignored, and an unrecognised action shows nothing.
     */
    private void handleIntent(Intent data) {
        if (data == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String action = data.getAction();
        if (TextUtils.equals(action, "action.VPN_DISCONNECT")) {
            // The tag lookup keeps a repeated intent, for example one delivered through
            // onNewIntent, from stacking a second copy of the same dialog.
            Fragment fragment = fm.findFragmentByTag("DIALOG_DISCONNECT");
            if (fragment == null) {
                VpnDisconnectDialog dialog = new VpnDisconnectDialog();
                dialog.show(fm, "DIALOG_DISCONNECT");
            }
        } else if (TextUtils.equals(action, "action.VPN_ERROR.normal")) {
            // The static flag is set before the dialog is created so that onCreateView reads it.
            // If an error dialog already exists, the flag still changes, but that dialog keeps the
            // text it was built with until its view is rebuilt.
            VpnErrorDialog.setIncompatible(false);
            Fragment fragment = fm.findFragmentByTag("DIALOG_ERROR");
            if (fragment == null) {
                VpnErrorDialog dialog = new VpnErrorDialog();
                dialog.show(fm, "DIALOG_ERROR");
            }
        } else if (TextUtils.equals(action, "action.VPN_ERROR.incompatible")) {
            VpnErrorDialog.setIncompatible(true);
            Fragment fragment = fm.findFragmentByTag("DIALOG_ERROR");
            if (fragment == null) {
                VpnErrorDialog dialog = new VpnErrorDialog();
                dialog.show(fm, "DIALOG_ERROR");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceLocale.applyLocale(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }
}
