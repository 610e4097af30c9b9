/*
 * Turns broadcast results of license, auth-key and credential-query requests into navigation and
 * refreshes on the main entry screen. Each action string is matched in turn, and a success result
 * carries a JobResult whose payload type depends on the action. The receiver acts through the
 * helper it is built with: field b is cast to TmmsSuiteComMainEntry and field d to
 * NetworkJobManager on every use. The activity's fromPage and loginSource fields choose the
 * sub-branch, so the activity must set them before the matching broadcast arrives. Most credential
 * branches reset loginSource to -1 once they have used it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.CommonUtils;
import app.crash2.AccountUtils;
import debug.DebugLog;
import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.util.AppUtils;

public final class ActionReceiver extends BroadcastReceiver {
    /**
     * Supplies the activity (field b) and the job manager (field d) to every branch; if either
     * cast fails, onReceive throws ClassCastException.
     */
    public final MainLicenseHelper mainEntryHolder;

    public ActionReceiver(MainLicenseHelper holder) {
        this.mainEntryHolder = holder;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.log("MainLicenseHelper", "onReceive: " + action);
        // Any of the three success actions takes this branch, and its JobResult payload is cast to
        // NetworkJobManager.LicenseInformation.
        if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action)
                || "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ".equals(action)
                || "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ".equals(action)) {
            JobResult result = JobResult.getJobResult(intent.getExtras());
            // A missing JobResult skips the whole branch, including the full refresh and the
            // license expiry check that otherwise run after every success result.
            if(result != null) {
                NetworkJobManager.LicenseInformation lcInfo = (NetworkJobManager.LicenseInformation) result.result;
                String expireDate2;

                // The expiry comes as a millisecond string. It is set on a GMT calendar and
                // formatted in the device's date format, but only the log line below uses the
                // formatted text.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
                try {
                    long expireMillis = AppUtils.parseLong(lcInfo.expireDate);
                    calendar.setTimeInMillis(expireMillis);
                } catch (NumberFormatException e) {
                    // If parsing throws NumberFormatException, the calendar is set to epoch zero,
                    // so the log shows the epoch start date instead of failing.
                    calendar.setTimeInMillis(0);
                }
                expireDate2 = DateFormat.getDateFormat(((TmmsSuiteComMainEntry) mainEntryHolder.b).getApplicationContext()).format(calendar.getTime());
                Date now = new Date();
                String nowDate = DateFormat.getDateFormat(((TmmsSuiteComMainEntry) mainEntryHolder.b).getApplicationContext()).format(now);
                StringBuilder sb1 = new StringBuilder();
                sb1.append("licenseChangeReceiver :status:");
                sb1.append(lcInfo.licenseStatus);
                sb1.append(" ,expireDate:");
                sb1.append(lcInfo.expireDate).append(", expireDate:").append(expireDate2).append(", now Date:");
                sb1.append(nowDate);
                sb1.append(" ,bizType:");
                sb1.append(lcInfo.bizType);
                sb1.append(" ,autoRenew:");
                sb1.append(lcInfo.autoRenew);
                Logger2.log("MainLicenseHelper", sb1.toString());
                // Closes the progress dialog for every success result, before the block below may
                // start another activity.
                CommonUtils.dismissProgressDialog();
                // Java precedence reads this as (GetLicenseRequest.succ and fromPage 115) or
                // fromPage 4. With fromPage 4, any of the three success actions enters the block;
                // with 115, only GetLicenseRequest.succ does.
                if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action)
                        && ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).fromPage == 115
                        || ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).fromPage == 4) {
                    if (((TmmsSuiteComMainEntry) this.mainEntryHolder.b).fromPage == 4) { //easy activation
                        // In the fromPage 4 case, the easy_activation preference and both prefill
                        // email copies (manager and PreferenceHelper) are set to empty once the
                        // license arrives.
                        PrefsHolder.editor.putString("easy_activation", "");
                        NetworkJobManager.getInstance(AppGlobals.appContext).setPrefillEmail("");
                        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(AppGlobals.appContext);
                        preferenceHelper.setPreEmail("");
                    }
                    // A full license goes straight to handleFirstLaunch. A license that is not
                    // full goes further only when isTranserable is true; otherwise nothing more
                    // happens here.
                    if(!((NetworkJobManager) this.mainEntryHolder.d).isFullLicense()){
                        if(((NetworkJobManager) this.mainEntryHolder.d).isTranserable()){
                            StringBuilder sb = new StringBuilder();
                            String ti_aviable = ((NetworkJobManager) this.mainEntryHolder.d).aviableTiLicense();
                            String dcn_aviable = ((NetworkJobManager) this.mainEntryHolder.d).availableTMMSLicense();
                            sb.append("AvailableTiLicense: ");
                            sb.append(ti_aviable);
                            sb.append("AvailableTMMSLicense: ");
                            sb.append(dcn_aviable);
                            Logger2.log("MainLicenseHelper", sb.toString());
                            // With no TI and no TMMS license available, TransferLicense opens with
                            // an empty GK_KEY. Otherwise the existing license is registered, with
                            // the last flag true exactly when a TI license is available.
                            if(TextUtils.isEmpty(ti_aviable) && TextUtils.isEmpty(dcn_aviable)){
                                Intent licenseTransferLogin = new Intent();
                                licenseTransferLogin.putExtra("GK_KEY", "");
                                licenseTransferLogin.setClass(((TmmsSuiteComMainEntry)this.mainEntryHolder.b).getApplicationContext(), TransferLicense.class);
                                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startActivity(licenseTransferLogin);
                            } else {
                                ((NetworkJobManager) this.mainEntryHolder.d).startRegisterWithExistLicense(true, false, !TextUtils.isEmpty(ti_aviable));
                                // The toast uses the same TI condition as the flag passed to
                                // startRegisterWithExistLicense, so it shows only in that case.
                                if (!TextUtils.isEmpty(ti_aviable)) {
                                    Toast.makeText(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).getApplicationContext(), ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).getString(2131888392), Toast.LENGTH_LONG).show();
                                }
                                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).handleFirstLaunch();
                                TelemetryCollectionManager.activationLogin();
                            }
                        }
                    } else {
                        ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).handleFirstLaunch();
                    }
                }
                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).requestFullRefresh(action);
                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).checkLicenseExpiry();
            }
        } else if ("com.pelsavio.tmmssuite.GetLicenseRequest.erro".equals(action)
                || "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro".equals(action)
                || "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro".equals(action)) {
            // Failure results for the same three requests; beyond this log line, only two specific
            // error codes cause any action.
            Logger2.error("MainLicenseHelper", "get License request failed");
            JobResult result2 = JobResult.getJobResult(intent.getExtras());
            if(result2 != null) {
                // The failure payload must be an Integer error code, or the cast throws.
                int errCode = (Integer) result2.result;
                // Either of these two codes runs the call below with the receiver's context and
                // shows dialog 1009, then returns; any other code is only logged.
                if (errCode == 95000518 || errCode == 95000519) {
                    com.bumptech.glide.c_2.l(context);
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showDialog(1009);
                    return;
                }
            }
        } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ")) {
            // The payload is the credential list as a JSON array string. loginSource then decides
            // whether to open the account list, log in automatically or fall back to a sign-in
            // screen.
            JobResult result = JobResult.getJobResult(intent.getExtras());
            if (result != null) {
                String credentialList = (String) result.result;
                DebugLog.logConcat("SSOList: ", credentialList, "MainLicenseHelper");
                // Source 3 resets loginSource, then opens the SSO account list if the server list
                // or the locally saved accounts are non-empty.
                if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 3) {
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
                    try {
                        JSONArray jsonArray = new JSONArray(credentialList);
                        ArrayList list = AccountUtils.getSavedAccounts(AppGlobals.appContext);
                        // The credential list is saved before SsoLoginActivity starts, and this
                        // activity finishes after starting it.
                        if (jsonArray.length() > 0 || list.size() != 0) {
                            PrefsHolder.saveCredentialList(credentialList);
                            CommonUtils.dismissProgressDialog();
                            Intent ssoLogin = new Intent(((TmmsSuiteComMainEntry)this.mainEntryHolder.b), SsoLoginActivity.class);
                            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startActivity(ssoLogin);
                            ((TmmsSuiteComMainEntry)this.mainEntryHolder.b).finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when both lists are empty or the JSON fails to parse; the user falls
                    // back to the default sign-in.
                    CommonUtils.dismissProgressDialog();
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startDefaultSignIn();
                }else if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 2){
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
                    try {
                        // Source 2 picks the first entry whose account_info email equals the
                        // manager's prefill email. It sets and logs in with that entry's
                        // credential_id. Because loginSource is already -1 here, every
                        // showSignInPopup call in this branch receives -1.
                        JSONArray jsonArray = new JSONArray(credentialList);
                        // Auto SSO
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws for a non-object entry, so the catch below
                            // shows the sign-in popup.
                            JSONObject account = jsonArray.getJSONObject(i);
                            JSONObject accountInfo = account.optJSONObject("account_info");
                            // Entries without account_info, an email or a credential_id are
                            // skipped rather than failing the loop.
                            if (accountInfo != null) {
                                String email = accountInfo.optString("email");
                                String credentialId = account.optString("credential_id");
                                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(credentialId)) {
                                    if (email.equals(((NetworkJobManager) this.mainEntryHolder.d).prefillEmail())) {
                                        ((NetworkJobManager) this.mainEntryHolder.d).startSetCredentialByApplicationID(false, credentialId);
                                        ((NetworkJobManager) this.mainEntryHolder.d).startLoginByCrendential(false, credentialId, true);
                                        CommonUtils.dismissProgressDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showSignInPopup(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showSignInPopup(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource);
                    }
                }else if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 4) {
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
                    // Source 4 first copies the static prefilled email into the manager when it is
                    // non-empty. It then stores the static token as the access token, so the
                    // prefill email is set before matching.
                    if (!TextUtils.isEmpty(TmmsSuiteComMainEntry.prefilledEmail )) {
                        ((NetworkJobManager) this.mainEntryHolder.d).setPrefillEmail(TmmsSuiteComMainEntry.prefilledEmail);
                    }
                    AccountUtils.setAccessToken(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).getApplicationContext(), TmmsSuiteComMainEntry.easyActivationToken);

                    try {
                        // An empty array shows the sign-in popup (with loginSource already -1) and
                        // returns.
                        JSONArray jsonArray = new JSONArray(credentialList);
                        // Auto SSO
                        if(jsonArray.length() <= 0) {
                            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showSignInPopup(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource);
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Matching works as for source 2, but uses optJSONObject. If no entry
                            // matches, the method returns without showing the popup.
                            JSONObject account = jsonArray.optJSONObject(i);
                            JSONObject accountInfo = account.optJSONObject("account_info");
                            if (accountInfo != null) {
                                String email1 = accountInfo.optString("email");
                                String credentialId = account.optString("credential_id");
                                if (!TextUtils.isEmpty(email1) && !TextUtils.isEmpty(credentialId)) {

                                    if (email1.equals(((NetworkJobManager) this.mainEntryHolder.d).prefillEmail())) {
                                        ((NetworkJobManager) this.mainEntryHolder.d).startSetCredentialByApplicationID(false, credentialId);
                                        ((NetworkJobManager) this.mainEntryHolder.d).startLoginByCrendential(false, credentialId, true);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showSignInPopup(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource);
                    }
                }else if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 5) {
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
                    try{
                        // Source 5 saves a non-empty list and opens SsoLoginActivity with
                        // from_page 105. An empty list or malformed JSON only closes the progress
                        // dialog.
                        JSONArray jsonArray = new JSONArray(credentialList);
                        if(jsonArray.length() > 0) {
                            PrefsHolder.saveCredentialList(credentialList);
                            CommonUtils.dismissProgressDialog();
                            Intent ssoLogin = new Intent(((TmmsSuiteComMainEntry)this.mainEntryHolder.b), SsoLoginActivity.class);
                            ssoLogin.putExtra("from_page", 105);
                            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startActivity(ssoLogin);
                            ((TmmsSuiteComMainEntry)this.mainEntryHolder.b).finish();
                            return;
                        }
                    }catch (JSONException e){
                        Logger2.log("MainLicenseHelper", "server returned wrong json format");
                    }
                    CommonUtils.dismissProgressDialog();
                }
            }
        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) { //Generate access token request failed
            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).mainUiHelper.dismiss();
            // After an access-token failure, source 3 opens the saved-account list when accounts
            // exist and leaves loginSource at 3. With none saved, it starts default sign-in and
            // resets to -1. Source 2 shows the popup before the reset, so the popup receives 2.
            if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 3) {
                ArrayList list = AccountUtils.getSavedAccounts(AppGlobals.appContext);
                if(list.isEmpty()) {
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startDefaultSignIn();
                    ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
                    return;
                }
                Intent ssoLogin = new Intent(((TmmsSuiteComMainEntry)this.mainEntryHolder.b), SsoLoginActivity.class);
                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).startActivity(ssoLogin);
                ((TmmsSuiteComMainEntry)this.mainEntryHolder.b).finish();
                return;
            }else if(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource == 2){
                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showSignInPopup(((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource);
                ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).loginSource = -1;
            }
        } else if ("com.tmmssuite.consumer.enterak.net.error".equals(action)) {
            // show network error dialog
            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).showDialog(1010);
        } else if ("com.tmmssuite.consumer.login.pidchanged".equals(action)) {
            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).initActionBar();
        } else if ("com.pelsavio.tmmssuite.SetLicenseRequest.succ".equals(action)) {
            // The view refresh is requested while holding the activity's monitor, so it cannot
            // interleave with other code that synchronizes on the same activity instance.
            MainActivity mainActivity = (TmmsSuiteComMainEntry) this.mainEntryHolder.b;
            synchronized (mainActivity) {
                mainActivity.requestViewRefresh(255, action);
            }
        } else if ("cancel_uninstall".equals(action)) {
            ((TmmsSuiteComMainEntry) this.mainEntryHolder.b).finish();
        }
    }
}
