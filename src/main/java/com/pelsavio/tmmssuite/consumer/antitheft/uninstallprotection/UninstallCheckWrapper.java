/*
 * Puts a password check in front of device-admin removal. onCreate finishes at once when admin is
 * not active, and removes admin and finishes when protection is disabled. Otherwise it launches
 * PasswordCheckActivity and records itself in the static instance. The result decides the next
 * step: 100 removes admin, 101 repeats the check, and anything else just finishes.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection;

import app.log.Logger2;

import category.CategorySelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;

import app.util.AppUtils;

import app.sss.SssHelper;

public class UninstallCheckWrapper extends Activity {

    public static UninstallCheckWrapper instance = null;

    public final void startPasswordCheck() {
        Intent intent = new Intent(this, PasswordCheckActivity.class);
        Bundle bundle = new Bundle();
        // The value 2 under the "uninstall" key is passed to PasswordCheckActivity; the request
        // code is 1.
        bundle.putInt("uninstall", 2);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logInfo("onActivityResult", "check resultCode" + String.valueOf(resultCode));
        switch(resultCode) {
        case 100:
            SssHelper.removeDeviceAdmin(this);
            finish();
            break;
        case 101:
            startPasswordCheck();
            break;
        default:
            finish();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        AppUtils.setupWindow(this);

        if (!SssHelper.isAdminActive(this)) {
            finish();
            return;
        }
        if (!CategorySelection.isProtectionEnabled()) {
            SssHelper.removeDeviceAdmin(this);
            finish();
            return;
        }
        startPasswordCheck();
        // Set only when the password check starts; the early-finish paths leave the field
        // unchanged. onDestroy clears it.
        this.instance = this;
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        this.instance = null;
    }
}
