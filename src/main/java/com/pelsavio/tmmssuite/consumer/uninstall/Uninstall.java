/*
 * Starts uninstalling the app, first asking for a password check or showing a dialog when device
 * admin is active and the feature flag is on. onCreate picks one of three paths: a dialog when no
 * hashed password is stored and traditional auth is not forced; PasswordCheckActivity for a
 * result; or, when protection is off, device admin removal followed at once by the system
 * uninstall screen. The password path resumes in onActivityResult, which repeats that
 * removal-then-uninstall pair only for result code 100. Every path ends by finishing this
 * activity.
 */
package com.pelsavio.tmmssuite.consumer.uninstall;

import uninstall.CancelAction;
import uninstall.DialogClickListener;

import app.crash2.AppAuthManager;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import app.log.AppGlobals;
import app.log.Logger2;
import app.sss.SssHelper;
import app.util.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class Uninstall extends BaseActivity {
    public static final int INITIAL_STATE = 0;

    /**
     * Builds a "package:" URI from this app's own package name (for example "package:" +
     * getPackageName()) and sends ACTION_DELETE, which opens the system uninstall confirmation for
     * this app.
     */
    public final void startUninstallIntent() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("onActivityResult", "check resultCode" + resultCode);
        // Only this result code continues the uninstall; any other result just closes the screen.
        if (resultCode == 100) {
            // Device admin is removed before the uninstall request because Android does not let an
            // app with an active device administrator be uninstalled.
            SssHelper.removeDeviceAdmin(this);
            startUninstallIntent();
        }

        finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        AppUtils.setupActivity(this);

        if (SssHelper.isAdminActive(this) && SecurityHelper.isUpFeatureEnabled()) {
            Intent pendingIntent = AppAuthManager.pendingIntent;
            boolean forceAuth = ABTest.forceTraditionalAuth();
            // The dialog is shown only when traditional auth is not forced and no hashed password
            // is stored; otherwise the password check screen runs.
            if (!forceAuth && TextUtils.isEmpty(NetworkJobManager.getInstance(AppGlobals.appContext).getHashedPassword())) {
                DialogBuilder builder = new DialogBuilder(this, 0);
                builder.setTitle(2131886371);
                builder.setMessage(2131886372);
                builder.setNegativeButton(2131886368, new DialogClickListener(this, 0));
                builder.setPositiveButton(2131886631, new DialogClickListener(this, 1));
                builder.cancelListener = new CancelAction(this, 0);
                builder.create().show();
            } else {
                Intent intent = new Intent(this, PasswordCheckActivity.class);
                Bundle bundle = new Bundle();
                // The "uninstall" extra set to 1 is passed to PasswordCheckActivity, whose result
                // returns to onActivityResult with request code 1.
                bundle.putInt("uninstall", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else {
            SssHelper.removeDeviceAdmin(this);
            startUninstallIntent();
            finish();
        }
    }
}
