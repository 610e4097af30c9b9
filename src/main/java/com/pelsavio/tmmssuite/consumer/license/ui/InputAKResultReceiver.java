/*
 * A broadcast receiver drives InputAKActivity's activation-code flow from the results of
 * background jobs. Each action names a job and whether it succeeded or failed, and
 * JobResult.getJobResult carries a result object, a JSON string or an Integer error code. Success
 * of the code-info query chooses between extending the license, transferring it, switching account
 * and signing in. Later broadcasts for extend-license, credential query and auth key complete that
 * path. State passes through activity fields such as inputCode, accountName, isOverSeat,
 * lastFromPage and sessionToken, which earlier steps set and later ones read.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;


import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.log.AppGlobals;
import app.log.Logger2;
import app.onboarding.WelcomeIntroPrefs;
import app.util.AppUtils;
import app.guard.SecurityHelper;

import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

import common.CommonUtils;

import app.prefs.PrefsHolder;

import debug.DebugLog;

import support.SupportUrlResolver;

import strings.StringUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputAKResultReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields and views this receiver reads and writes; the receiver keeps no
     * state of its own.
     */
    public final InputAKActivity activity;

    public InputAKResultReceiver(InputAKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Later checks call action.equals, so this early return also keeps them from failing on a
        // null action.
        if (action == null) {
            return;
        } else if (action
                .equals("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ")) {
            Logger2.info(InputAKActivity.TAG, "get activate code info successfully.");
            // Clears any earlier error text before the new result is handled.
            activity.errorView.setText("");
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            // Without a payload, handling ends here and the progress dialog is left as it is.
            if (jobResult == null) {
                return;
            }
            NetworkJobManager.ActivateCodeInfo activateCodeInfo =
                    (NetworkJobManager.ActivateCodeInfo)jobResult.result;
            InputAKActivity targetActivity = activity;
            // A copy is stored on the activity so the extend-license success branch below can
            // report the code's type, channel and flags.
            targetActivity.activateCodeInfo = new NetworkJobManager.ActivateCodeInfo(
                    activateCodeInfo.IsUsed, activateCodeInfo.IsOverSeat,
                    activateCodeInfo.ActivateCodeAccount, activateCodeInfo.ActivateCodeType,
                    activateCodeInfo.ActivateCodeChannel);
            Logger2.info(InputAKActivity.TAG, "AcInfo.IsUsed:" + activateCodeInfo.IsUsed
                    + " ,AcInfo.IsOverSeat:" + activateCodeInfo.IsOverSeat
                    + " ,AcInfo.ActivateCodeAccount:" + activateCodeInfo.ActivateCodeAccount
                    + " ,AcInfo.ActivateCodeType:" + activateCodeInfo.ActivateCodeType
                    + " ,AcInfo.ActivateCodeChannel:" + activateCodeInfo.ActivateCodeChannel);
            activateCodeInfo.isChannelCessp();
            boolean isUsed = activateCodeInfo.IsUsed;
            // These fields drive later steps: isOverSeat and inputCode go to the Login screen, and
            // accountName is compared with the current account and used to sign in.
            activity.isOverSeat = activateCodeInfo.IsOverSeat;
            activity.accountName = activateCodeInfo.ActivateCodeAccount;
            activity.activateCodeType = activateCodeInfo.ActivateCodeType;
            targetActivity = activity;
            Logger2.info(InputAKActivity.TAG, "mFromPage is: " + targetActivity.fromPage
                    + " isLogin: " + targetActivity.jobManager.isLogin());
            TelemetryCollectionManager.inputKeySuccess();
            // First case: logged in and coming from page 111 or 110, or with isCesspEnabled. An
            // unused code extends the license directly, and a used one is checked against the
            // logged-in account.
            if ((activity.fromPage == 111 || activity.fromPage == 110
                    || SecurityHelper.isCesspEnabled())
                    && activity.jobManager.isLogin()) {
                if (!isUsed) {
                    Logger2.info(InputAKActivity.TAG, "the input AK is not used");
                    targetActivity = activity;
                    targetActivity.jobManager
                            .startExtendLicenseByAK(false, targetActivity.inputCode);
                } else {
                    Logger2.info(InputAKActivity.TAG, "the input AK has been used");
                    // A used code with no recorded account, or one bound to the account already
                    // logged in, goes to license transfer.
                    if (!TextUtils.isEmpty(activity.accountName)) {
                        if (!activity.accountName
                                .equals(activity.jobManager.getAccount())) {
                            Logger2.info(InputAKActivity.TAG, "is not same account");
                            // A different account needs the network: without it dialog 1016 is
                            // shown; with it the user switches account, or signs in with
                            // accountName prefilled when OIDC is enabled.
                            if (!AppUtils.isNetworkConnected(activity)) {
                                activity.dismissProgressDialog();
                                activity.showDialog(1016);
                            } else {
                                activity.dismissProgressDialog();
                                if (TextUtils.isEmpty(activity.accountName)) {
                                    activity.goToSwitchAccount();
                                }  else if (AppAuthManager.isOidcEnabled()) {
                                    WelcomeIntroPrefs.isMainUiShown();
                                    CommonUtils.startLoginWithInput(activity,
                                            activity.accountName);
                                } else {
                                    activity.goToSwitchAccount();
                                }
                            }
                        } else {
                            Logger2.info(InputAKActivity.TAG, "same account");
                            activity.goToTransferLicense();
                        }
                    } else {
                        Logger2.info(InputAKActivity.TAG, "the input AK has been used, but the account is empty");
                        activity.goToTransferLicense();
                    }
                }
            } else if (!isUsed) {
                // Second case: not in the first case and the code is unused, so the user is sent
                // to sign in by the first route available.
                Logger2.info(InputAKActivity.TAG, "AK is fresh, go to sign in page.");
                if (!AppUtils.isNetworkConnected(activity)) {
                    activity.dismissProgressDialog();
                    activity.showDialog(1016);
                } else {
                    // The client token and SSO accounts are both read from the application context
                    // before a route is chosen.
                    String clientToken = AccountUtils.getClientToken(activity.getApplicationContext());
                    ArrayList ssoAccounts;
                    ssoAccounts = AccountUtils.getSsoAccounts(activity.getApplicationContext());
                    // A stored client token is tried first, and lastFromPage 3 marks this route
                    // for the credential-query branch below. Otherwise an SSO account opens
                    // SsoLoginActivity with the code, and with neither the full license is handled
                    // as activated.
                    if (!clientToken.equals("")) {
                        activity.lastFromPage = 3;
                        activity.jobManager.startQueryCredentialWithClientToken(clientToken,
                                "com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ");
                    } else if (!ssoAccounts.isEmpty()) {
                        String inputCode = activity.inputCode;
                        Intent ssoIntent = new Intent(activity, SsoLoginActivity.class);
                        ssoIntent.putExtra("from_page", 103);
                        ssoIntent.putExtra("input_ak", inputCode);
                        activity.startActivity(ssoIntent);
                    } else {
                        activity.dismissProgressDialog();
                        activity.onFullLicenseActivated();
                    }
                }
            } else if (!TextUtils.isEmpty(activity.accountName)) {
                // Third case: a used code bound to an account needs sign-in to that account,
                // through OIDC with the name prefilled or through goToSignIn.
                Logger2.info(InputAKActivity.TAG, "AK is already used. show sign in pop up");
                if (!AppUtils.isNetworkConnected(activity)) {
                    activity.dismissProgressDialog();
                    activity.showDialog(1016);
                } else {
                    InputAKActivity targetActivity1 = activity;
                    targetActivity1.dismissProgressDialog();
                    InputAKActivity targetActivity3 = activity;
                    if (!TextUtils.isEmpty(targetActivity3.accountName)) {
                        if (AppAuthManager.isOidcEnabled()) {
                            targetActivity3 = activity;
                            WelcomeIntroPrefs.isMainUiShown();
                            CommonUtils.startLoginWithInput(targetActivity3,
                                    activity.accountName);
                        } else {
                            targetActivity3.goToSignIn();
                        }
                    } else {
                        targetActivity3.onFullLicenseActivated();
                    }
                }
            } else {
                // Last case: a used code with no recorded account. The user signs in through OIDC
                // auth or the Login screen, which receives the over-seat flag and the typed code.
                activity.dismissProgressDialog();
                Logger2.warning(InputAKActivity.TAG, "AK is already used but the account is empty. show login");
                if (!WelcomeIntroPrefs.isMainUiShown()) {
                    boolean resumed = WelcomeIntroActivity.isResumed;
                }
                boolean saveLoginNeedShowNotification = activity.isOverSeat;
                String saveAKeyWhenOverSeat = activity.inputCode;
                if (AppAuthManager.isOidcEnabled()) {
                    FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true);
                    AppAuthManager.startAuth(0, 254, activity,
                            null, null, null,
                            null, null);
                } else {
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                            .trackAuthMethodType(false);
                    Intent signInIntent = new Intent(activity, Login.class);
                    signInIntent.putExtra("from_page", 103);
                    signInIntent.putExtra("isOverSeat", saveLoginNeedShowNotification);
                    signInIntent.putExtra("input_ak", saveAKeyWhenOverSeat);
                    try {
                        activity.startActivity(signInIntent);
                    } catch (Throwable err) {
                        err.printStackTrace();
                        // If the first start throws, it is retried once with an added flag; a
                        // failure of the retry is not caught here.
                        signInIntent.addFlags(0x10000000);
                        activity.startActivity(signInIntent);
                    }
                }
            }
        } else if (action
                .equals("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro")) {
            // For code-info errors, the integer code picks the message under the input field.
            // Codes not listed leave the error view unchanged, but every code is still tracked
            // below.
            Logger2.error(InputAKActivity.TAG, "get activate code info error.");
            activity.dismissProgressDialog();
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult == null) {
                return;
            }
            // For error actions the result is cast to Integer and unboxed into an int.
            int errCode = (Integer)jobResult.result;
            Logger2.debug(InputAKActivity.TAG, "receive error code: " + errCode);
            if (errCode == 95000613) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886871);
            } else if (errCode == 95000620) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886127);
            } else if (errCode == 91000039 || errCode == 95000622) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886870);
            } else if (errCode == 91000038) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886869);
            } else if (errCode == 95000610 || errCode == 95000615 || errCode == 95000616 ||
                    errCode == 98000004 || errCode == 95000624 || errCode == 95000612 ||
                    errCode == 95000614) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886867);
            } else if (errCode == 95000630) {
                // Only this code shows the support link, labelled with a detail URL that carries
                // the error code as text.
                String weblink = SecurityHelper.buildMoreDetailUrl(context, "Full", "" + errCode);
                activity.supportLink.setLabel(2131887457, weblink);
                activity.supportLink.setHide(false);
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886735);
            }

            // The code is reported as a string to trackActivation and also wrapped in an exception
            // for crash reporting.
            String tempStr = String.valueOf(errCode);
            InputAKActivity.trackActivation(activity,
                    tempStr
            );

            FireBaseTracker.trackNonFetalException(new Exception(
                    "Activation Failure",
                    new Throwable(StringUtils2.prefixInt(errCode, "Check AC Error Code:"))));
        }

        // This chain is separate from the one above; each branch tests a different action string,
        // so one broadcast runs at most one branch overall.
        if (action.equals("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ")) {
            Logger2.info(InputAKActivity.TAG, "Check AK successfully.");
            activity.dismissProgressDialog();
            // A license fetch is started before moving to the main UI.
            activity.jobManager.startGetLicense(true, false);
            // Purchase success is reported only when PurchaseTracker is at step 3.
            if (PurchaseTracker.purchaseStep == 3) {
                PurchaseTracker.reportPurchaseSuccess(activity);
            }
            // activateCodeInfo is set by the code-info success branch; if that never ran, the
            // activation is tracked with null type and channel and false flags.
            if (activity.activateCodeInfo != null) {
                FireBaseTracker instance = FireBaseTracker.getInstance(activity);
                NetworkJobManager.ActivateCodeInfo activateCodeInfo2 = activity.activateCodeInfo;
                instance.trackKeyActivation(true, activateCodeInfo2.ActivateCodeType,
                        activateCodeInfo2.ActivateCodeChannel, activateCodeInfo2.IsUsed,
                        activateCodeInfo2.IsOverSeat, null);
            } else {
                FireBaseTracker.getInstance(activity).trackKeyActivation(
                        true, null, null, false, false, null
                );
            }
            activity.goToMainUI();
        } else if (action.equals("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro")) {
            Logger2.info(InputAKActivity.TAG, "Check AK error.");
            activity.dismissProgressDialog();
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult == null) {
                return;
            }
            int errCode3 = (Integer)jobResult.result;
            Logger2.info(InputAKActivity.TAG,
                    "errCode = " + errCode3);
            // The support link is hidden first and shown again only for the two codes that carry a
            // support URL.
            activity.supportLink.setHide(true);
            if (errCode3 == 95000613) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886871);
            } else if (errCode3 == 91000039) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886870);
            } else if (errCode3 == 91000038) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886869);
            } else if (errCode3 == 95000610 || errCode3 == 95000614 || errCode3 == 95000615 ||
                    errCode3 == 95000616 || errCode3 == 98000004 || errCode3 == 95000624 ||
                    errCode3 == 95000612) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886872);
            } else if (errCode3 == 95000625) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886866);
                String weblink = SupportUrlResolver.resolve(context, "ACError", "ACERROR1");
                activity.supportLink.setSupportURL(weblink);
                activity.supportLink.setHide(false);
            } else if (errCode3 == 95000623) {
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131886868);
                String weblink = SupportUrlResolver.resolve(context, "ACError", "ACERROR2");
                activity.supportLink.setSupportURL(weblink);
                activity.supportLink.setHide(false);
            } else {
                // Unlisted codes show a generic message, unlike the code-info error branch, which
                // leaves the view unchanged.
                activity.errorView.setVisibility(0);
                activity.errorView.setText(2131888304);
            }
            InputAKActivity.trackActivation(activity,
                    String.valueOf(errCode3));
            FireBaseTracker.trackNonFetalException(new Exception(
                    "Activation Failure",
                    new Throwable(StringUtils2.prefixInt(errCode3, "Extend License Error Code:"))));
        }

        if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ")) {
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult == null) {
                return;
            }
            // The result string is logged and, outside the client-token route, parsed as a JSON
            // array of credentials.
            String groupName = (String)jobResult.result;
            DebugLog.debug("", groupName, InputAKActivity.TAG);
            // lastFromPage 3 means the query came from the client-token route. The user then signs
            // in to accountName, or the full license is handled as activated when no account is
            // known.
            if (activity.lastFromPage == 3) {
                try {
                    activity.dismissProgressDialog();
                    InputAKActivity targetActivity = activity;
                    if (!TextUtils.isEmpty(activity.accountName)) {
                        if (AppAuthManager.isOidcEnabled()) {
                            targetActivity = activity;
                            if (!WelcomeIntroPrefs.isMainUiShown()) {
                                boolean tag1 = WelcomeIntroActivity.isResumed;
                            }
                            CommonUtils.startLoginWithInput(targetActivity,
                                    activity.accountName);
                        } else {
                            activity.goToSignIn();
                        }
                    } else {
                        activity.onFullLicenseActivated();
                    }
                } catch (Exception e) {
                    Log.d(InputAKActivity.TAG, "server returned wrong json format");
                }
                activity.dismissProgressDialog();
                activity.onFullLicenseActivated();
            } else {
                try {
                    // Each credential's account_info.email is compared with accountName. The first
                    // match with a non-empty credential_id is stored as sessionToken and ends
                    // handling.
                    JSONArray credentials = new JSONArray(groupName);
                    for (int i = 0; i < credentials.length(); ++i) {
                        JSONObject json = credentials.getJSONObject(i);
                        String accountInfo = json.getJSONObject("account_info").getString("email");
                        String credentialID = json.getString("credential_id");
                        if (accountInfo != null && !accountInfo.isEmpty() && accountInfo.equals(
                                activity.accountName) && credentialID != null
                                && !credentialID.isEmpty()) {
                            activity.sessionToken = credentialID;
                            // lastFromPage 1 closes the progress dialog and shows dialog 1101.
                            // lastFromPage 2 sets the credential and logs in with it, without
                            // closing the progress dialog here.
                            if (activity.lastFromPage == 1) {
                                activity.dismissProgressDialog();
                                activity.showDialog(1101);
                            } else if (activity.lastFromPage == 2) {
                                activity.jobManager
                                        .startSetCredentialByApplicationID(false, credentialID);
                                activity.jobManager.startLoginByCrendential(false,
                                        activity.sessionToken, false);
                            }
                            return;
                        }
                    }
                    // No credential matched. For lastFromPage 1 the user signs in from page 103 or
                    // switches account. For 2 the user signs in to accountName, or the full
                    // license is handled as activated when there is no account.
                    activity.dismissProgressDialog();
                    if (activity.lastFromPage == 1) {
                        if (AppAuthManager.isOidcEnabled()) {
                            if (!WelcomeIntroPrefs.isMainUiShown()) {
                                boolean tag2 = WelcomeIntroActivity.isResumed;
                            }
                            CommonUtils.startLoginFromPage(103, activity);
                        } else {
                            activity.goToSwitchAccount();
                        }
                    } else if (activity.lastFromPage == 2) {
                        if (!TextUtils.isEmpty(activity.accountName)) {
                            if (AppAuthManager.isOidcEnabled()) {
                                if (!WelcomeIntroPrefs.isMainUiShown()) {
                                    boolean tag3 = WelcomeIntroActivity.isResumed;
                                }
                                CommonUtils.startLoginWithInput(activity,
                                        activity.accountName);
                            } else {
                                activity.goToSignIn();
                            }
                        } else {
                            activity.onFullLicenseActivated();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
            // A token-generation error is tracked, and on the client-token route, lastFromPage 3,
            // the full license is handled as activated.
            activity.dismissProgressDialog();
            InputAKActivity.trackActivation(activity,
                    "generate_access_token_err");
            if (activity.lastFromPage == 3) {
                activity.onFullLicenseActivated();
            }
        }


        if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.succ")) {
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult == null) {
                // Here the progress dialog is dismissed even when there is no payload.
                activity.dismissProgressDialog();
                return;
            }
            // Login by credential succeeded and the result is license information. It is logged,
            // then password sync, login tracking and saving sign_in and Account to
            // PrefsHolder.editor follow.
            NetworkJobManager.LicenseInformation licenseInfo = (NetworkJobManager.LicenseInformation)jobResult.result;
            Logger2.debug(InputAKActivity.TAG, new StringBuilder("login sucess:status:").append(licenseInfo.licenseStatus)
                    .append(" ,expireDate:").append(licenseInfo.expireDate).append("")
                    .append(licenseInfo.bizType).append(" ,autoRenew:")
                    .append(licenseInfo.autoRenew).toString());
            activity.jobManager.startSyncPasword(true);
            MpaUtil.trackLoginSuccess(activity);
            PrefsHolder.editor.putBoolean("sign_in", true);
            // The stored Account value is accountName, which the code-info success branch
            // recorded.
            String licenseType = activity.accountName;
            PrefsHolder.editor.putString("Account", licenseType);
            Logger2.info(InputAKActivity.TAG, "go to transfer license flow");
            // A full-license account goes straight to the main UI; any other account goes to
            // license transfer.
            if (activity.jobManager.isFullLicense()) {
                Logger2.info(InputAKActivity.TAG, "this account is full license, go to main UI directly");
                activity.dismissProgressDialog();
                activity.goToMainUI();
            } else {
                Logger2.info(InputAKActivity.TAG, "this account is not full license");
                activity.goToTransferLicense();
            }
        } else if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.erro")) {
            Logger2.error(InputAKActivity.TAG, "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
            activity.dismissProgressDialog();
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                int errCode = (Integer)jobResult.result;
                Logger2.error(InputAKActivity.TAG, "err:" + errCode);
                String err = String.valueOf(errCode);
                InputAKActivity targetActivity = activity;
                InputAKActivity.trackActivation(
                        targetActivity,
                        err
                );
                // Error 1001 also shows dialog 1016, the same dialog shown above when the network
                // is not connected.
                if (errCode == 1001) {
                    activity.showDialog(1016);
                }
            }
        }
    }

}
