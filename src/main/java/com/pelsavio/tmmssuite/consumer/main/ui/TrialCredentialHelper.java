/*
 * Starts a trial sign-in by choosing one of three paths. With a stored client token it queries
 * credentials; with SSO accounts it hands off to SSO login; otherwise it opens the regular login
 * or sign-in flow. The constructor registers a local receiver on the given activity for the
 * credential-query success action and the access-token error action. The token path also shows a
 * progress dialog and records state, and dismissProgressDialog closes that dialog.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import common.CommonUtils;
import app.log.Logger2;
import app.debug.DialogDismissClick;
import app.dialog2.DialogBuilder;
import app.login.listeners.DialogBackKeyListener;
import app.receiver.MultiActionReceiver;
import app.util.AppUtils;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;

public final class TrialCredentialHelper {

    public final static String TAG = Logger2.tag(TrialCredentialHelper.class);

    public final Activity activity;
    public final NetworkJobManager jobManager;
    public final MultiActionReceiver receiver = new MultiActionReceiver(this, 27);

    public ProgressDialog progressDialog;

    /**
     * Starts at -1 and is set to 4 when a credential query is sent.
     */
    public int state = -1;

    public TrialCredentialHelper(final Activity activity) {
        this.activity = activity;
        jobManager = NetworkJobManager.getInstance(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ");
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        Logger2.registerLocalReceiver(activity, receiver, filter);
    }

    /**
     * Returns false after showing a no-network dialog when offline, and true for the token and SSO
     * paths. For the login path it returns whatever AppAuthManager.isOidcEnabled() reports.
     */
    public final boolean startTrialFlow(final Context context, final Intent pendingIntent, final String mpaSource) {
        if (!AppUtils.isNetworkAvailable(context)) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(2131888622);
            builder.setMessage(2131888620);
            builder.cancelable = true;
            builder.setPositiveButton(2131887572, new DialogDismissClick(18));
            builder.keyListener = new DialogBackKeyListener(4);
            builder.create().show();
            return false;
        }
        String cid = AccountUtils.getClientToken(context.getApplicationContext());
        ArrayList cidList = AccountUtils.getSsoAccounts(context.getApplicationContext());

        MpaUtil.recordLoginTrigger(context, mpaSource);

        // cid must not be null here, since equals is called on it.
        if (!cid.equals("")) {
            // Any earlier dialog is dismissed first so the field holds only one progress dialog.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(2131888845));
            progressDialog.show();
            state = 4;
            // The success action passed here is the same one the constructor's filter listens for.
            jobManager.startQueryCredentialWithClientToken(cid, "com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ");
            return true;
        } else {
            if (!cidList.isEmpty()) {
                // The pending intent is handed over through a static field of AppAuthManager
                // before SSO login starts with request code 105, using the stored activity rather
                // than context.
                AppAuthManager.pendingIntent = pendingIntent;
                SsoLoginActivity.start(105, this.activity);
                return true;
            }

            // A null pendingIntent takes the plain login; otherwise the sign-in flow carries it
            // along.
            if (pendingIntent == null) {
                CommonUtils.startLoginWithIntent(context, 105, null);
            } else {
                CommonUtils.startSignInFlow(context, 105, pendingIntent, -1, null, null, 240);
            }

            return AppAuthManager.isOidcEnabled();
        }
    }

    /**
     * Does nothing when no dialog is held; otherwise dismisses it and clears the field.
     */
    public final void dismissProgressDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

}
