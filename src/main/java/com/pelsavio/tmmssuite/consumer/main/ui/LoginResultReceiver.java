/*
 * Handles the success and error broadcasts of an access-token request, reading and writing
 * SwitchAccountActivity's fields directly. On success it stores a SHA-256 digest and the sign-in
 * state, then goes to the main screen, extends the license or shows a dialog. On error, the code
 * in the job result picks a dialog or an inline message.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.DigestUtil;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

public final class LoginResultReceiver extends BroadcastReceiver {
    public final SwitchAccountActivity activity;

    public LoginResultReceiver(SwitchAccountActivity switchAccountActivity) {
        this.activity = switchAccountActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored entirely, including the dialog cleanup below.
        if (action != null) {
            SwitchAccountActivity switchAccountActivity = this.activity;
            // The progress dialog closes before the action is examined, so it closes for any
            // action this receiver gets. If dismiss throws, the exception is swallowed and the
            // field keeps its old value, because the null assignment is skipped.
            if (switchAccountActivity.progressDialog != null && switchAccountActivity.progressDialog.isShowing()) {
                try {
                    switchAccountActivity.progressDialog.dismiss();
                    switchAccountActivity.progressDialog = null;
                } catch (Exception unused) {
                }
            }
            if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ".equals(action)) {
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                // A missing job result leaves the activity unchanged, with no navigation or
                // dialog.
                if (jobResult != null) {
                    // The success result must be a LicenseInformation, or this cast throws
                    // ClassCastException.
                    NetworkJobManager.LicenseInformation licenseInformation = (NetworkJobManager.LicenseInformation) jobResult.result;
                    String str = SwitchAccountActivity.LOG_TAG;
                    StringBuilder sb = new StringBuilder("login sucess:status:");
                    sb.append(licenseInformation.licenseStatus);
                    sb.append(" ,expireDate:");
                    sb.append(licenseInformation.expireDate);
                    sb.append(" ,bizType:");
                    sb.append(licenseInformation.bizType);
                    sb.append(" ,autoRenew:");
                    Logger2.debug(str, sb.append(licenseInformation.autoRenew).toString());
                    String accountID = switchAccountActivity.jobManager.getAccountID();
                    // The digest input is accountKey followed directly by the account ID with no
                    // separator. The same digest goes to the job manager and to PrefsHolder.
                    String digestString = DigestUtil.digestString(switchAccountActivity.accountKey + accountID, "SHA-256");
                    switchAccountActivity.jobManager.setHashedPassword(digestString);
                    MpaUtil.trackLoginSuccess(switchAccountActivity);
                    PrefsHolder.prefs.putBoolean("sign_in", true);
                    PrefsHolder.prefs.putString("Account", switchAccountActivity.linkedAccount);
                    PrefsHolder.saveHashedPassword(digestString);
                    Logger2.info(str, "go to transfer license flow");
                    if (switchAccountActivity.jobManager.isFullLicense()) {
                        Logger2.info(str, "this account is full license, go to main UI directly");
                        switchAccountActivity.finishAndGoToMain();
                        return;
                    }
                    Logger2.info(str, "this account is not full license");
                    // For a non-full license, overSeat false extends by inputAccessKey and opens
                    // main. Otherwise, activateCodeType exactly "AK" shows dialog 1106 and any
                    // other value shows 1105. activateCodeType must be non-null here.
                    if (!switchAccountActivity.overSeat) {
                        switchAccountActivity.jobManager.startExtendLicenseByAK(true, switchAccountActivity.inputAccessKey);
                        switchAccountActivity.finishAndGoToMain();
                    } else if (switchAccountActivity.activateCodeType.equals("AK")) {
                        switchAccountActivity.showDialog(1106);
                    } else {
                        switchAccountActivity.showDialog(1105);
                    }
                }
            } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro".equals(action)) {
                String str2 = SwitchAccountActivity.LOG_TAG;
                Logger2.warn(str2, "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
                JobResult jobResult2 = JobResult.getJobResult(intent.getExtras());
                if (jobResult2 != null) {
                    // The error result must be an Integer. Code 1001 shows dialog 1102, and
                    // 95000505 sets statusView's visibility and its switch_account_error_occurred
                    // text. Any other code is only logged.
                    int intValue = ((Integer) jobResult2.result).intValue();
                    Logger2.error(str2, "err:" + intValue);
                    switch (intValue) {
                        case 1001:
                            switchAccountActivity.showDialog(1102);
                            return;
                        case 95000505:
                            switchAccountActivity.statusView.setVisibility(0);
                            switchAccountActivity.statusView.setText(R.string.switch_account_error_occurred);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
