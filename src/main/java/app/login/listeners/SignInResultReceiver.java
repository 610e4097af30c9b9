/*
 * Receives the broadcast that reports the outcome of an access-token request and updates the
 * sign-in popup. Every broadcast that has an action first dismisses any progress dialog that is
 * showing. On the success action it stores a SHA-256 hash of the typed password joined with the
 * account ID, marks the user as signed in in preferences, returns 103 or 100 depending on whether
 * the license is full, and finishes. On the error action it maps a few numeric codes to a dialog
 * or an inline error message; other codes change nothing.
 */
package app.login.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import app.log.DigestUtil;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

public final class SignInResultReceiver extends BroadcastReceiver {
    public final SignInPopupActivity activity;

    public SignInResultReceiver(SignInPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action is ignored and leaves the progress dialog up.
        if (action == null) {
            return;
        }

        SignInPopupActivity activity = this.activity;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            // If dismiss throws, the exception is swallowed and the field keeps its reference
            // because the null assignment is skipped.
            try {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            } catch (Exception ex) {

            }
        }
        if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ".equals(action)) {
            final JobResult result = JobResult.getJobResult(intent.getExtras());
            // A missing job result leaves the popup open, with the progress dialog already
            // dismissed.
            if (result != null) {
                NetworkJobManager.LicenseInformation info = (NetworkJobManager.LicenseInformation) result.result;

                Logger2.debug(SignInPopupActivity.TAG, "login sucess:status:" + info.licenseStatus + " ,expireDate:" + info.expireDate + " ,bizType:" + info.bizType + " ,autoRenew:" + info.autoRenew);

                final String accessID = activity.networkJobManager.getAccountID();

                // The hash input is the raw password followed by the account ID. Example: password
                // "pw" and ID "A1" hash the string "pwA1".
                final String hashPwd = DigestUtil.digestString(activity.passwordInput.getText().toString() + accessID, "SHA-256");
                activity.networkJobManager.setHashedPassword(hashPwd);

                MpaUtil.trackLoginSuccess(activity);

                PrefsHolder.editor.putBoolean("sign_in", true);

                String accountName = activity.accountName;
                PrefsHolder.editor.putString("Account", accountName);

                PrefsHolder.setHashedPassword(hashPwd);

                // Result 103 is returned for a full license and 100 for any other.
                if (activity.networkJobManager.isFullLicense()) {
                    activity.setResult(103);
                } else {
                    activity.setResult(100);
                }

                activity.finish();
                Logger2.debug(SignInPopupActivity.TAG, "in sign in pop up, after sign in successfully, then check the input AK has availale seat? the AK type is AC or GK?");
            }
        } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro".equals(action)) {
            String str = SignInPopupActivity.TAG;
            Logger2.info(str, "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
            JobResult result = JobResult.getJobResult(intent.getExtras());
            if (result != null) {
                int err = (Integer) result.result;
                Logger2.debug(str, "err:" + err);
                // Codes other than the ones tested below are only logged.
                if (1001 == err) {
                    activity.showDialog(1016);
                } else if (95000505 == err) {
                    activity.errorText.setVisibility(View.VISIBLE);
                    activity.errorText.setText(2131887218);
                } else if (95000606 == err || 95000518 == err || 95000519 == err) {
                    // The three codes share dialog 274, and errorCode is set first so the activity
                    // keeps which one occurred.
                    activity.errorCode = err;
                    activity.showDialog(274);
                }
            }
        }
    }
}
