/*
 * Handles a tap on one stored credential row. After a connectivity check, it shows a progress
 * dialog and starts login on the owning SsoLoginActivity. Login goes either through two network
 * jobs keyed by credential_id or through a sign-in that uses the stored access token.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash2.AppAuthManager;
import app.prefs.PrefsHolder;
import app.log.Logger2;

public final class CredentialLoginListener implements View.OnClickListener {
    public final CredentialAdapter adapter;
    public final JSONObject credential;
    public final boolean useAccessToken;

    public CredentialLoginListener(CredentialAdapter adapter, JSONObject credential, boolean useAccessToken) {
        this.adapter = adapter;
        this.credential = credential;
        this.useAccessToken = useAccessToken;
    }

    public final void onClick(View v) {
        JSONObject cred = credential;
        SsoLoginActivity activity = adapter.activity;
        try {
            PrefsHolder.prepare();
            // getString throws JSONException when credential_id is absent, so such a row stops
            // here before any dialog appears. The catch below only prints the trace.
            Logger2.debug("SsoLoginUI", "credential_id:" + cred.getString("credential_id"));
            if (!activity.isNetworkConnected(activity)) {
                activity.showDialog(10031);
            } else {
                activity.showProgressDialog();
                if (!useAccessToken) {
                    // The credential is set first, then the login job is started with the same id.
                    activity.networkJobManager.startSetCredentialByApplicationID(false, cred.getString("credential_id"));
                    activity.networkJobManager.startLoginByCrendential(false, cred.getString("credential_id"), false);
                } else {
                    AppAuthManager.startSsoSignIn(activity, activity.toString(), cred.optString("access_token"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
