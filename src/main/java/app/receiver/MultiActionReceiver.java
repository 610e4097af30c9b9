/*
 * Routes broadcasts for many unrelated screens, services and trackers through one
 * BroadcastReceiver: the kind fixed at construction picks a branch in onReceive, and that branch
 * casts the stored target to the one type it expects and acts on it. Several account-related kinds
 * share one pattern: parse a job result's string as a JSON array SSO list, and if it is non-empty
 * or the device already holds accounts, save the list and open SsoLoginActivity; otherwise fall
 * back to that screen's own sign-in path. Other kinds relay battery, Wi-Fi, connectivity, screen,
 * clock and VPN broadcasts to helper objects, and the default branch fills the license-transfer
 * list. Kinds 11 and 12 send broadcasts that other kinds handle, so one account creation drives
 * several receivers in turn.
 */
package app.receiver;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import app.account.listeners.RegisterAccountInfo;
import app.account.listeners.SetUpAccountDialogCallback;
import app.account.listeners.SetUpAccountPageCallback;
import app.teltebex.ui.ContentShieldController;
import app.melrolin.DetectionManager;
import app.callbacks2.VpnUtil;
import app.collections.ListUtils;
import app.connectivity.WifiCloserSettings;
import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import debug.DebugLog;
import app.dispatch.TaskRunner;
import intro.FeatureGate;
import app.log.AppGlobals;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.monitor.BillingCheckManager;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;
import androidx.work.impl.constraints.trackers.NetworkStateTrackerPre24;
import app.onboarding.EditionType;
import app.onboarding.WelcomeIntroPrefs;
import app.phoneonly.WifiWatcher;
import app.power.BatteryAction;
import app.power.ScheduleAction;
import app.report.list.ReportMainAdapter;
import app.resources2.LabelEntry;
import app.prefs.PrefsHolder;
import app.state.StateTypes;
import prefs.PrefStore;
import app.util.AppUtils;
import common.CommonUtils;
import report.ReportUtils;
import report2.ReportDataManager;

import com.tencent.mmkv.MMKV;
import com.pelsavio.appreport.activity.ReportDetailWtpActivity;
import com.pelsavio.appreport.activity.ReportMainActivity;
import com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountPwdPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.GroupTag;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.AccountSettingsHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicenseAdapter;
import com.pelsavio.tmmssuite.consumer.main.ui.TrialCredentialHelper;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.TransferableDeviceInfo;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.wtp.accessibility.SettingsAccessibility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receiver shared by several screens and components: {@link #kind} selects the handler,
 * {@link #target} is the object that handler works on.
 */
public final class MultiActionReceiver extends BroadcastReceiver {
    /**
     * Set once in a constructor and never changed. onReceive switches on it, and any value without
     * its own case, including negatives and values above 28, falls to the default license-transfer
     * branch.
     */
    public final int kind;
    /**
     * Each branch casts this to the one type its kind expects, so pairing a kind with an object of
     * another type throws ClassCastException when that branch first casts it. Kinds 9 and 10
     * expect WorkManager constraint trackers; the others expect app screens, services and helpers.
     */
    public Object target;

    /**
     * The no-argument form uses kind 24 with no target, whose broadcasts are ignored.
     */
    public MultiActionReceiver() {
        super();
        this.kind = 24;
    }

    /**
     * Handles kind 21 for WelcomeActivity. A credential-query success or a token-generation
     * failure leads to SsoLoginActivity with request code 125 when possible and to
     * signInWithCredentials(null, null) otherwise. Auth-key-by-token results are matched against
     * the activity's pending job ID before telemetry is recorded.
     */
    private final void handleAuthResult(Context context, Intent intent) {
        String action = intent.getAction();
        // These three actions are dropped before any cast or branch, so they have no effect here
        // even when they arrive.
        if (!action.equals("com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ")
                && !action.equals("com.pelsavio.tmmssuite.GetLicenseRequest.erro")
                && !action.equals("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro")) {
            boolean credentialAction = action.equals("com.pelsavio.tmmssuite.QueryCredentialFromWelcomeActivity.succ");
            // The cast runs for every remaining action, so target must be a WelcomeActivity even
            // for actions that no branch below handles.
            WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
            if (credentialAction) {
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                if (jobResult != null) {
                    // The result is read as a JSON array string. Text that does not parse throws
                    // JSONException, which is printed and leads to the same fallback as an empty
                    // array with no accounts: "[]" with zero device accounts ends in
                    // signInWithCredentials(null, null).
                    String ssoList = (String) jobResult.result;
                    try {
                        JSONArray ssoArray = new JSONArray(ssoList);
                        ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                        // Either a non-empty server list or at least one account already on the
                        // device is enough to offer SSO. The list is saved and the progress dialog
                        // closed before SsoLoginActivity starts.
                        if (ssoArray.length() > 0 || accounts.size() != 0) {
                            PrefsHolder.saveSsoList(ssoList);
                            CommonUtils.dismissProgressDialog();
                            welcomeActivity.ssoLoginStarted = true;
                            SsoLoginActivity.start(125, welcomeActivity);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for an empty list with no accounts or after a parse failure; the
                    // progress dialog is closed on this path as well as on the SSO path above.
                    CommonUtils.dismissProgressDialog();
                    welcomeActivity.signInWithCredentials(null, null);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                // Only failures from this screen's own token job, or ones whose job ID is null,
                // are acted on; a failure belonging to another job ID is ignored here.
                String jobID = JobResult.getJobResult(intent.getExtras()).jobID;
                if (jobID == null || jobID.equals(welcomeActivity.accessTokenJobId)) {
                    CommonUtils.dismissProgressDialog();
                    // Same choice as the success path, but decided by the device accounts alone,
                    // since no SSO list is read for a token failure.
                    if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                        welcomeActivity.ssoLoginStarted = true;
                        SsoLoginActivity.start(125, welcomeActivity);
                        return;
                    }
                    welcomeActivity.signInWithCredentials(null, null);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.GetAuthKeyRequest.succ")) {
                welcomeActivity.onAuthKeyResult(true);
            } else if (action.equals("com.pelsavio.tmmssuite.GetAuthKeyRequest.erro")) {
                welcomeActivity.onAuthKeyResult(true);
            } else if (action.equals("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro")) {
                // The job ID comparison keeps auth-key results from other jobs from being counted.
                // When authKeyJobId is null, nothing is recorded.
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                String authKeyJobId = welcomeActivity.authKeyJobId;
                if (authKeyJobId != null && authKeyJobId.equals(jobResult.jobID)) {
                    TelemetryCollectionManager.tokenFail();
                }
            } else if (action.equals("com.pelsavio.GetAuthKeyByAccessTokenRequest.succ")) {
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                String authKeyJobId = welcomeActivity.authKeyJobId;
                if (authKeyJobId != null && authKeyJobId.equals(jobResult.jobID)) {
                    // On a matching success, telemetry is sent before AppAuthManager is told of
                    // the token sign-in.
                    TelemetryCollectionManager.tokenSuccess();
                    AppAuthManager.onTokenSignIn();
                }
            }
        }
    }

    /**
     * Handles kind 25 for the settings helper. A login or account-created broadcast finishes the
     * host activity unless it came from page 114. The credential query and the token failure each
     * choose between SsoLoginActivity and CommonUtils.startLogin, both with request code 105.
     */
    private final void handleSettingsResult(Context context, Intent intent) {
        Logger2.debug("CustomizedSettings", "receive action " + intent.getAction());
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // A missing extras bundle counts as page 0, which is not 114, so a login or
        // account-created broadcast without extras finishes the activity.
        int from_page = extras != null ? extras.getInt("from_page", 0) : 0;
        boolean loginAction = action.equals("com.tmmssuite.consumer.login.success");
        // The cast comes before the action is examined, so any action delivered to kind 25 needs
        // an AccountSettingsHelper target.
        AccountSettingsHelper settingsRefresher = (AccountSettingsHelper) this.target;
        if (loginAction && from_page != 114) {
            settingsRefresher.getActivity().finish();
        } else if (action.equals("com.tmmssuite.consumer.createaccount.success") && from_page != 114) {
            settingsRefresher.getActivity().finish();
        } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ")) {
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                String ssoList = (String) jobResult.result;
                DebugLog.printTagged("SSOList: ", ssoList, "CustomizedSettings");
                try {
                    JSONArray ssoArray = new JSONArray(ssoList);
                    ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                    // Same SSO test as the other credential handlers: a one-element array or any
                    // device account opens SsoLoginActivity, while "[]" with no accounts falls
                    // through to startLogin.
                    if (ssoArray.length() > 0 || accounts.size() != 0) {
                        PrefsHolder.saveSsoList(ssoList);
                        // The helper keeps its own progress dialog, read through
                        // getProgressDialog, instead of the one closed by
                        // CommonUtils.dismissProgressDialog. Setting it to null after dismissing
                        // makes any later null check skip it.
                        Dialog dialog = settingsRefresher.getProgressDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                            settingsRefresher.setProgressDialog(null);
                        }
                        SsoLoginActivity.start(105, settingsRefresher.getActivity());
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed list is only logged; control continues to the dismissal and
                    // normal login below.
                    Log.d("CustomizedSettings", "server returned wrong json format");
                }
                Dialog dialog = settingsRefresher.getProgressDialog();
                if (dialog != null) {
                    dialog.dismiss();
                    settingsRefresher.setProgressDialog(null);
                }
                CommonUtils.startLogin(105, settingsRefresher.getActivity());
            }
        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
            // A token failure never reads an SSO list; the dialog is closed before either login
            // screen starts.
            Dialog dialog = settingsRefresher.getProgressDialog();
            if (dialog != null) {
                dialog.dismiss();
                settingsRefresher.setProgressDialog(null);
            }
            if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                SsoLoginActivity.start(105, settingsRefresher.getActivity());
            } else {
                CommonUtils.startLogin(105, settingsRefresher.getActivity());
            }
        }
    }

    /**
     * Handles kind 26 for ExtendProtection, with selectedPlanIndex as a gate. The credential
     * success resets the value 4 to -1 as it arrives. The token failure acts only while the value
     * is still 4 and resets it afterwards, so a repeated failure broadcast only closes the dialog.
     */
    private final void handleExtendProtectionResult(Context context, Intent intent) {
        String action = intent.getAction();
        String tag = ExtendProtection.TAG;
        Logger2.debug(tag, "receive action " + action);
        if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ")) {
            ExtendProtection extendProtection = (ExtendProtection) this.target;
            // The reset happens before the job result is checked, so even a null result clears the
            // value 4.
            if (extendProtection.selectedPlanIndex == 4) {
                extendProtection.selectedPlanIndex = -1;
            }
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                String ssoList = (String) jobResult.result;
                DebugLog.printTagged("SSOList: ", ssoList, tag);
                try {
                    JSONArray ssoArray = new JSONArray(ssoList);
                    ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                    if (ssoArray.length() > 0 || accounts.size() != 0) {
                        PrefsHolder.saveSsoList(ssoList);
                        extendProtection.dismissProgressDialog();
                        // The activity itself is the launching context here, with request code
                        // 105.
                        SsoLoginActivity.start(105, extendProtection);
                        return;
                    }
                } catch (JSONException e) {
                    Logger2.debug(ExtendProtection.TAG, "server returned wrong json format");
                }
                // Fallback for an empty list with no accounts, or for JSON that does not parse.
                extendProtection.dismissProgressDialog();
                CommonUtils.startLoginWithIntent(extendProtection, 105, null);
            }
        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
            ExtendProtection extendProtection = (ExtendProtection) this.target;
            extendProtection.dismissProgressDialog();
            // Only a token failure that arrives while the index is still 4 opens a login screen.
            // After the reset to -1 below, a second failure only closes the dialog.
            if (extendProtection.selectedPlanIndex == 4) {
                if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                    SsoLoginActivity.start(105, extendProtection);
                } else {
                    CommonUtils.startLoginWithIntent(extendProtection, 105, null);
                }
                extendProtection.selectedPlanIndex = -1;
            }
        }
    }

    /**
     * Handles kind 27 for TrialCredentialHelper. It follows the extend-protection handler step for
     * step, but uses the helper's state field in place of selectedPlanIndex and the helper's
     * activity as the launching context.
     */
    private final void handleStartTrialResult(Context context, Intent intent) {
        String action = intent.getAction();
        String tag = TrialCredentialHelper.TAG;
        Logger2.debug(tag, "receive action " + action);
        if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ")) {
            TrialCredentialHelper trialCredentialHelper = (TrialCredentialHelper) this.target;
            // State 4 is cleared to -1 as soon as the credential result arrives, whatever that
            // result holds.
            if (trialCredentialHelper.state == 4) {
                trialCredentialHelper.state = -1;
            }
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                String ssoList = (String) jobResult.result;
                DebugLog.printTagged("SSOList: ", ssoList, tag);
                try {
                    JSONArray ssoArray = new JSONArray(ssoList);
                    ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                    if (ssoArray.length() > 0 || accounts.size() != 0) {
                        PrefsHolder.saveSsoList(ssoList);
                        trialCredentialHelper.dismissProgressDialog();
                        SsoLoginActivity.start(105, trialCredentialHelper.activity);
                        return;
                    }
                } catch (JSONException e) {
                    Log.d(TrialCredentialHelper.TAG, "server returned wrong json format");
                }
                trialCredentialHelper.dismissProgressDialog();
                CommonUtils.startLoginWithIntent(trialCredentialHelper.activity, 105, null);
            }
        } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
            TrialCredentialHelper trialCredentialHelper = (TrialCredentialHelper) this.target;
            trialCredentialHelper.dismissProgressDialog();
            // Gated like the extend-protection token failure. With state 4 the helper picks SSO or
            // normal login and then resets state, so later failures only dismiss the dialog.
            if (trialCredentialHelper.state == 4) {
                if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                    SsoLoginActivity.start(105, trialCredentialHelper.activity);
                } else {
                    CommonUtils.startLoginWithIntent(trialCredentialHelper.activity, 105, null);
                }
                trialCredentialHelper.state = -1;
            }
        }
    }

    /**
     * Dispatches on kind. Several branches call equals on intent.getAction() directly, so they
     * need an intent that carries an action. Kinds 6, 9, 10, 19 and the default branch check the
     * intent for null before reading it.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            // The progress dialog is closed for every action, success or failure, and set to null
            // so it is not dismissed a second time. Both try blocks swallow any exception from
            // this step.
            case 0: {
                EditDeviceNameActivity editDeviceNameActivity = (EditDeviceNameActivity) this.target;
                try {
                    Dialog dialog = editDeviceNameActivity.progressDialog;
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        editDeviceNameActivity.progressDialog = null;
                    }
                } catch (Exception ignored) {
                }
                // Only the update-success action saves the new name and finishes with result code
                // 200. Every other action shows dialog 10031 and leaves the activity open.
                if (intent.getAction().equals("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ")) {
                    editDeviceNameActivity.networkJobManager.setDeviceName(editDeviceNameActivity.deviceName);
                    editDeviceNameActivity.setResult(200);
                    editDeviceNameActivity.finish();
                    return;
                }
                editDeviceNameActivity.showDialog(10031);
                return;
            }
            // Kinds 1 and 2 show the same pair of strings for the super-key retrieval result. Any
            // action other than the success one, including a null action, counts as failure.
            case 1: {
                boolean succeeded = "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ".equals(intent.getAction());
                LockScreenActivity lockScreenActivity = (LockScreenActivity) this.target;
                if (succeeded) {
                    lockScreenActivity.showToast(lockScreenActivity.getString(2131888296));
                } else {
                    lockScreenActivity.showToast(lockScreenActivity.getString(2131887459));
                }
                return;
            }
            // Same outcome as kind 1, delivered through LockScreenUIService.showError instead of
            // an activity toast.
            case 2: {
                boolean succeeded = "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ".equals(intent.getAction());
                LockScreenUIService lockScreenUIService = (LockScreenUIService) this.target;
                if (succeeded) {
                    lockScreenUIService.showError(lockScreenUIService.getString(2131888296));
                } else {
                    lockScreenUIService.showError(lockScreenUIService.getString(2131887459));
                }
                return;
            }
            // Kind 3 serves Login4AntiThief with the same finish rules as the settings handler.
            // The SSO list comes from the QueryCredentialFromLdp job, and the fallback opens the
            // main entry instead of a login screen.
            case 3: {
                String action = intent.getAction();
                Bundle extras = intent.getExtras();
                int from_page = extras != null ? extras.getInt("from_page", 0) : 0;
                boolean loginAction = action.equals("com.tmmssuite.consumer.login.success");
                Login4AntiThief login4AntiThief = (Login4AntiThief) this.target;
                // Page 114 is excluded, so a login or account creation started from that page
                // leaves this screen open. Broadcasts with no from_page extra read as 0 and finish
                // it.
                if (loginAction && from_page != 114) {
                    login4AntiThief.finish();
                    return;
                } else if (action.equals("com.tmmssuite.consumer.createaccount.success") && from_page != 114) {
                    login4AntiThief.finish();
                    return;
                } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ")) {
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String ssoList = (String) jobResult.result;
                        DebugLog.printTagged("SSOList: ", ssoList, Login4AntiThief.LOG_TAG);
                        try {
                            JSONArray ssoArray = new JSONArray(ssoList);
                            ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                            if (ssoArray.length() > 0 || accounts.size() != 0) {
                                PrefsHolder.saveSsoList(ssoList);
                                CommonUtils.dismissProgressDialog();
                                // The request code comes from the activity's sourceCode field,
                                // unlike the fixed codes used for the other screens.
                                SsoLoginActivity.start(login4AntiThief.sourceCode, login4AntiThief);
                                return;
                            }
                        } catch (JSONException e) {
                            Logger2.debug(Login4AntiThief.LOG_TAG, "server returned wrong json format");
                        }
                        CommonUtils.dismissProgressDialog();
                        // An empty list with no accounts, or a parse failure, takes the user to
                        // the main entry instead of a login form.
                        login4AntiThief.startMainEntry();
                        return;
                    }
                    return;
                } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                    CommonUtils.dismissProgressDialog();
                    // A token failure chooses by device accounts alone: SSO when any exist,
                    // otherwise the main entry.
                    if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                        String logTag = Login4AntiThief.LOG_TAG;
                        SsoLoginActivity.start(login4AntiThief.sourceCode, login4AntiThief);
                        return;
                    }
                    String logTag = Login4AntiThief.LOG_TAG;
                    login4AntiThief.startMainEntry();
                    return;
                } else {
                    return;
                }
            }
            // Same flow as kind 3, for LostDeviceProtectionActivity. It uses the fixed request
            // code 102 and falls back to CommonUtils.startLogin instead of the main entry.
            case 4: {
                String action = intent.getAction();
                Bundle extras = intent.getExtras();
                int from_page = extras != null ? extras.getInt("from_page", 0) : 0;
                boolean loginAction = action.equals("com.tmmssuite.consumer.login.success");
                LostDeviceProtectionActivity lostDeviceProtectionActivity = (LostDeviceProtectionActivity) this.target;
                if (loginAction && from_page != 114) {
                    lostDeviceProtectionActivity.finish();
                    return;
                } else if (action.equals("com.tmmssuite.consumer.createaccount.success") && from_page != 114) {
                    lostDeviceProtectionActivity.finish();
                    return;
                } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ")) {
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String ssoList = (String) jobResult.result;
                        DebugLog.printTagged("SSOList: ", ssoList, LostDeviceProtectionActivity.TAG);
                        try {
                            JSONArray ssoArray = new JSONArray(ssoList);
                            ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                            if (ssoArray.length() > 0 || accounts.size() != 0) {
                                PrefsHolder.saveSsoList(ssoList);
                                CommonUtils.dismissProgressDialog();
                                SsoLoginActivity.start(102, lostDeviceProtectionActivity);
                                return;
                            }
                        } catch (JSONException e) {
                            Logger2.debug(LostDeviceProtectionActivity.TAG, "server returned wrong json format");
                        }
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.startLogin(102, lostDeviceProtectionActivity);
                        return;
                    }
                    return;
                } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                    CommonUtils.dismissProgressDialog();
                    if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                        String tag = LostDeviceProtectionActivity.TAG;
                        SsoLoginActivity.start(102, lostDeviceProtectionActivity);
                        return;
                    }
                    String tag = LostDeviceProtectionActivity.TAG;
                    CommonUtils.startLogin(102, lostDeviceProtectionActivity);
                    return;
                } else {
                    return;
                }
            }
            // Only the stop action finishes ScreamActivity; a null action fails the equals test
            // and is ignored.
            case 5:
                if ("tmms.action.SCREAM_STOP".equals(intent.getAction())) {
                    ((ScreamActivity) this.target).finish();
                    return;
                }
                return;
            // Battery stats are refreshed on every battery broadcast. The percentage and wake-up
            // logic run only while the screen is on, so with the screen off no waiting thread is
            // signalled.
            case 6:
                if (intent != null && "android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    AppUtils.updateBatteryStats(context);
                    if (DeviceUtil2.isScreenOn(context)) {
                        // Stays 0 when the intent has no extras, so such a broadcast reports 0
                        // percent.
                        int percent = 0;
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            int level = extras.getInt("level", 0);
                            int scale = extras.getInt("scale", 0);
                            if (scale != 0) {
                                // The level is scaled to a percentage and truncated: level 57 with
                                // scale 200 gives 5700 / 200 = 28.5, stored as 28.
                                percent = (int) ((((float) level) * 100.0f) / ((float) scale));
                            } else {
                                // A zero scale would mean dividing by zero, so the raw level is
                                // taken as the percentage instead: level 57 gives 57.
                                percent = (int) ((((float) level) * 100.0f) / 100.0f);
                            }
                        }
                        // onLevelChanged runs only when the whole-number percentage changes. The new
                        // value is stored under the object's monitor first.
                        if (percent != ((BatteryAction) this.target).level) {
                            BatteryAction batteryAction = (BatteryAction) this.target;
                            synchronized (batteryAction) {
                                batteryAction.level = percent;
                            }
                            ((BatteryAction) this.target).onLevelChanged(percent);
                        }
                        // listening, sleeping and the condition are read and changed only while
                        // the lock is held, and signal is called inside that section.
                        BatteryAction batteryAction = (BatteryAction) this.target;
                        batteryAction.lock.lock();
                        // Wake a waiting thread once a fresh battery level has arrived.
                        if (batteryAction.listening && batteryAction.sleeping) {
                            batteryAction.condition.signal();
                            batteryAction.sleeping = false;
                        }
                        // listening is cleared even when no thread was asleep, so a later
                        // broadcast wakes a thread only after listening is set again.
                        batteryAction.listening = false;
                        batteryAction.lock.unlock();
                        return;
                    }
                    return;
                }
                return;
            // Opens the reminder screen when the Wi-Fi state extra is 3 and both the watcher's
            // settings and the WifiCloserSettings reminder flag allow it. A missing wifi_state
            // extra reads as 4 and never matches. The activity is started from the application
            // context with the flags passed to setFlags.
            case 7: {
                Context applicationContext = context.getApplicationContext();
                if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")
                        && intent.getIntExtra("wifi_state", 4) == 3) {
                    WifiWatcher wifiWatcher = (WifiWatcher) this.target;
                    if (wifiWatcher.settings.shouldTurnOffWifi() && WifiCloserSettings.getInstance().reminderEnabled) {
                        Intent reminderIntent = new Intent(applicationContext, JAFScheduleWifiReminderActivity.class);
                        reminderIntent.setFlags(276824064);
                        applicationContext.startActivity(reminderIntent);
                    }
                }
                return;
            }
            // A schedule-change broadcast just rechecks the window. A clock change matters only
            // when the current time is now earlier than nextAlarmTime. In that case the pending
            // alarm is cancelled, the window rechecked, and the saved alarm_time reset to 0. When
            // store is null, only the in-memory steps run.
            case 8: {
                String action = intent.getAction();
                boolean scheduleChanged = "com.pelsavio.tmmssuite.optimizer.optimize.profile.action.SCHEDULE_CHANGE".equals(action);
                ScheduleAction scheduleAction = (ScheduleAction) this.target;
                if (scheduleChanged) {
                    scheduleAction.checkWindow();
                } else if ("android.intent.action.TIME_SET".equals(action)
                        && Calendar.getInstance().getTimeInMillis() < scheduleAction.nextAlarmTime) {
                    scheduleAction.cancelAlarm();
                    scheduleAction.checkWindow();
                    PrefStore mmkvHolder = scheduleAction.store;
                    if (mmkvHolder != null) {
                        ((MMKV) mmkvHolder.mmkv).putLong("alarm_time", 0L);
                    }
                }
                return;
            }
            // Forwards every non-null intent to the WorkManager tracker with no action check; the
            // filter the receiver was registered with decides which actions arrive.
            case 9:
                if (intent != null) {
                    ((BroadcastReceiverConstraintTracker) this.target).onBroadcastReceive(intent);
                }
                return;
            // Unlike kind 9, this branch checks for the connectivity action before forwarding to
            // NetworkStateTrackerPre24.
            case 10:
                if (intent != null && intent.getAction() != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ((NetworkStateTrackerPre24) this.target).onBroadcastReceive(intent);
                    return;
                }
                return;
            // Kind 11 drives the first account-creation page. The account-created broadcast that
            // kind 12 sends on success fans out further: first a login-success broadcast, then an
            // account-created broadcast with from_page, which kinds 3, 4, 20 and 25 handle. The
            // check-account reply chooses between the password page and an email error, and the
            // two error actions show dialogs for known codes.
            case 11: {
                String action = intent.getAction();
                String logTag = CreateAccountBaseInfoPageActivity.LOG_TAG;
                Logger2.debug(logTag, "receive action " + action);
                boolean equals = "com.pelsavio.tmmssuite.createaccount.success".equals(action);
                CreateAccountBaseInfoPageActivity createAccountBaseInfoPageActivity = (CreateAccountBaseInfoPageActivity) this.target;
                if (equals) {
                    Logger2.info("finish create account first page mFromPage=" + createAccountBaseInfoPageActivity.fromPage);
                    Logger2.sendAppBroadcast(context, new Intent("com.tmmssuite.consumer.login.success"));
                    createAccountBaseInfoPageActivity.njmInst.setFinishRegister(true);
                    // fromPage -1 launches TrackedLauncher with Trigger 1 and sends no
                    // account-created broadcast. Every other value broadcasts it with from_page
                    // and then routes by page.
                    if (createAccountBaseInfoPageActivity.fromPage == -1) {
                        Intent launcherIntent = new Intent(createAccountBaseInfoPageActivity, TrackedLauncher.class);
                        launcherIntent.putExtra("Trigger", 1);
                        createAccountBaseInfoPageActivity.startActivity(launcherIntent);
                    } else {
                        Intent successIntent = new Intent("com.tmmssuite.consumer.createaccount.success");
                        successIntent.putExtra("from_page", createAccountBaseInfoPageActivity.fromPage);
                        Logger2.sendAppBroadcast(createAccountBaseInfoPageActivity, successIntent);
                        int fromPage = createAccountBaseInfoPageActivity.fromPage;
                        // Page 103: when isOverSeat is set, dialog 1030 is shown instead of
                        // extending the license. Otherwise the license is extended with the
                        // entered key, a toast and telemetry follow, and the main entry opens.
                        if (fromPage == 103) {
                            if (createAccountBaseInfoPageActivity.isOverSeat) {
                                Logger2.debug(logTag, "CreateAccount -> CESSP and AK is overseat, show TRANSFER_LICENSE_POPUP");
                                createAccountBaseInfoPageActivity.showDialog(1030);
                            } else {
                                createAccountBaseInfoPageActivity.njmInst.startExtendLicenseByAK(true, createAccountBaseInfoPageActivity.inputAk);
                                Toast.makeText(createAccountBaseInfoPageActivity.getApplicationContext(), createAccountBaseInfoPageActivity.getString(2131888474), 1).show();
                                TelemetryCollectionManager.activationLogin();
                                createAccountBaseInfoPageActivity.goToMainEntry();
                            }
                        } else if (fromPage == 108) {
                            createAccountBaseInfoPageActivity.startActivity(new Intent(createAccountBaseInfoPageActivity, TmmsSuiteComMainEntry.class));
                        } else if (fromPage == 106) {
                            Intent extendIntent = new Intent();
                            extendIntent.setClass(createAccountBaseInfoPageActivity, LicenseExtend.class);
                            createAccountBaseInfoPageActivity.startActivity(extendIntent);
                        } else if (fromPage == 104) {
                            Intent mainIntent = new Intent(createAccountBaseInfoPageActivity, TmmsSuiteComMainEntry.class);
                            mainIntent.addFlags(4194304);
                            mainIntent.putExtra("from_page", 104);
                            createAccountBaseInfoPageActivity.startActivity(mainIntent);
                            // For page 104 the main entry starts first, and a TaskRunner of kind
                            // 10 is posted on the activity's handler 500 ms later.
                            createAccountBaseInfoPageActivity.handler.postDelayed(new TaskRunner(createAccountBaseInfoPageActivity, 10), 500L);
                        } else if (fromPage == 102) {
                            // Pages 102 and 105 send one more account-created broadcast, this time
                            // without from_page. Kinds 3, 4 and 25 read that as page 0 and so
                            // finish on it.
                            Logger2.sendAppBroadcast(createAccountBaseInfoPageActivity, new Intent("com.tmmssuite.consumer.createaccount.success"));
                            Intent ldpIntent = new Intent();
                            ldpIntent.setClass(createAccountBaseInfoPageActivity, LostDeviceProtectionActivity.class);
                            createAccountBaseInfoPageActivity.startActivity(ldpIntent);
                            createAccountBaseInfoPageActivity.showToastIfNeeded();
                        } else if (fromPage == 101) {
                            createAccountBaseInfoPageActivity.startActivity(new Intent(createAccountBaseInfoPageActivity, ParentalControlsActivity.class));
                            createAccountBaseInfoPageActivity.showToastIfNeeded();
                        } else if (fromPage == 105) {
                            Logger2.sendAppBroadcast(createAccountBaseInfoPageActivity, new Intent("com.tmmssuite.consumer.createaccount.success"));
                            createAccountBaseInfoPageActivity.startActivity(new Intent(createAccountBaseInfoPageActivity, SettingsActivity.class));
                            createAccountBaseInfoPageActivity.showToastIfNeeded();
                        } else if (fromPage == 107) {
                            PreferenceHelper.getInstance(createAccountBaseInfoPageActivity);
                            // Page 107 opens InputAKActivity only when the default locale's
                            // language is "ja"; for other languages nothing is opened before the
                            // page finishes.
                            if (Locale.getDefault().getLanguage().equals("ja")) {
                                Intent inputAkIntent = new Intent();
                                inputAkIntent.setClass(createAccountBaseInfoPageActivity, InputAKActivity.class);
                                createAccountBaseInfoPageActivity.startActivity(inputAkIntent);
                            }
                        }
                        createAccountBaseInfoPageActivity.finish();
                    }
                    // Reached for every page value, so the first page closes after any successful
                    // creation.
                    createAccountBaseInfoPageActivity.finish();
                } else if ("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ".equals(action)) {
                    CreateAccountBaseInfoPageActivity.dismissProgressDialog(createAccountBaseInfoPageActivity);
                    Logger2.info("Check account exists request success");
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String checkResult = (String) jobResult.result;
                        // A null or empty result is ignored and the page stays as it is. "N" is
                        // the only value that continues to the password page; any other text shows
                        // the email error and brings back the next button.
                        if (!TextUtils.isEmpty(checkResult)) {
                            if ("N".equals(checkResult)) {
                                RegisterAccountInfo registerAccountInfo = new RegisterAccountInfo();
                                // The registration info is filled from pendingInput and the form's
                                // edit fields, then handed to CreateAccountPwdPageActivity as the
                                // account_info extra.
                                registerAccountInfo.requestToken = createAccountBaseInfoPageActivity.pendingInput;
                                registerAccountInfo.countryCode = createAccountBaseInfoPageActivity.firstNameEdit.getText().toString();
                                registerAccountInfo.languageCode = createAccountBaseInfoPageActivity.lastNameEdit.getText().toString();
                                registerAccountInfo.optionalNameB = createAccountBaseInfoPageActivity.phoneEdit.getText().toString();
                                // Left-pad the region code to three digits.
                                String regionCode = createAccountBaseInfoPageActivity.regionCode;
                                // For example "7" becomes "007" and "44" becomes "044"; a
                                // three-character code is kept, and an empty or null code is left
                                // unchanged.
                                if (!TextUtils.isEmpty(regionCode)) {
                                    int length = regionCode.length();
                                    if (length != 3) {
                                        String padded = length == 2 ? "0".concat(regionCode) : "";
                                        if (length == 1) {
                                            regionCode = "00".concat(regionCode);
                                        } else {
                                            regionCode = padded;
                                        }
                                    }
                                }
                                registerAccountInfo.optionalNameA = regionCode;
                                Intent pwdIntent = new Intent(createAccountBaseInfoPageActivity, CreateAccountPwdPageActivity.class);
                                pwdIntent.putExtra("account_info", registerAccountInfo);
                                createAccountBaseInfoPageActivity.startActivity(pwdIntent);
                                // Set once the password page starts. The super-key error branch
                                // below checks it, so such errors arriving after this point are no
                                // longer shown on this page.
                                createAccountBaseInfoPageActivity.resumed = true;
                            } else {
                                createAccountBaseInfoPageActivity.emailErrorView.setText(2131886142);
                                createAccountBaseInfoPageActivity.nextButtonView.setVisibility(0);
                            }
                        }
                    }
                } else if ("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro".equals(action)) {
                    Logger2.info("Check account exists request failed");
                    CreateAccountBaseInfoPageActivity.dismissProgressDialog(createAccountBaseInfoPageActivity);
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        // The error result is an Integer. 1001 shows dialog 1016, codes in
                        // NEW_IAP_ERROR_CODE_SET get the error dialog, and any other code is only
                        // logged.
                        Integer errorCode = (Integer) jobResult.result;
                        int intValue = errorCode.intValue();
                        Logger2.error("err:" + intValue);
                        CreateAccountBaseInfoPageActivity.dismissProgressDialog(createAccountBaseInfoPageActivity);
                        if (intValue == 1001) {
                            createAccountBaseInfoPageActivity.showDialog(1016);
                        } else if (ServiceConfig.NEW_IAP_ERROR_CODE_SET.contains(errorCode)) {
                            Logger2.info("errorCode:" + intValue);
                            CreateAccountBaseInfoPageActivity.showErrorDialog(createAccountBaseInfoPageActivity, intValue);
                        }
                    }
                } else if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro".equals(action)) {
                    CreateAccountBaseInfoPageActivity.dismissProgressDialog(createAccountBaseInfoPageActivity);
                    if (!createAccountBaseInfoPageActivity.resumed) {
                        JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                        if (jobResult != null) {
                            Integer errorCode = (Integer) jobResult.result;
                            int intValue = errorCode.intValue();
                            if (intValue == 1001) {
                                createAccountBaseInfoPageActivity.showDialog(1016);
                            } else if (ServiceConfig.NEW_IAP_ERROR_CODE_SET.contains(errorCode)) {
                                Logger2.info("errorCode:" + intValue);
                                CreateAccountBaseInfoPageActivity.showErrorDialog(createAccountBaseInfoPageActivity, intValue);
                            }
                        }
                    }
                }
                return;
            }
            // Kind 12 handles registration on the password page, closing the progress dialog first
            // for every action. On success it cancels notification 8035, sends the account-created
            // broadcast that kind 11 reacts to, and finishes, so kind 11's page routing runs next
            // on the first page.
            case 12: {
                String action = intent.getAction();
                CreateAccountPwdPageActivity createAccountPwdPageActivity = (CreateAccountPwdPageActivity) this.target;
                Dialog dialog = createAccountPwdPageActivity.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    try {
                        createAccountPwdPageActivity.progressDialog.dismiss();
                        createAccountPwdPageActivity.progressDialog = null;
                    } catch (Exception ignored) {
                    }
                }
                if ("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ".equals(action)) {
                    Logger2.info("Create account succ");
                    ((NotificationManager) createAccountPwdPageActivity.getApplicationContext().getSystemService("notification")).cancel(8035);
                    Logger2.sendAppBroadcast(context, new Intent("com.pelsavio.tmmssuite.createaccount.success"));
                    createAccountPwdPageActivity.finish();
                } else if ("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro".equals(action)) {
                    Logger2.error("receive ServiceConfig.JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_ERROR_INTENT");
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        Integer errorCode = (Integer) jobResult.result;
                        int intValue = errorCode.intValue();
                        Logger2.error("err:" + intValue);
                        // Same error mapping as kind 11: 1001 maps to dialog 1016, listed codes
                        // map to the error dialog, and other codes are only logged.
                        if (intValue == 1001) {
                            createAccountPwdPageActivity.showDialog(1016);
                        } else if (ServiceConfig.NEW_IAP_ERROR_CODE_SET.contains(errorCode)) {
                            Logger2.info("errorCode:" + intValue);
                            CreateAccountPwdPageActivity.showErrorDialog(createAccountPwdPageActivity, intValue);
                        }
                    }
                } else if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro".equals(action)) {
                    // The super-key error is mapped the same way, but unlike kind 11 it is not
                    // gated by a resumed flag.
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        Integer errorCode = (Integer) jobResult.result;
                        int intValue = errorCode.intValue();
                        if (intValue == 1001) {
                            createAccountPwdPageActivity.showDialog(1016);
                        } else if (ServiceConfig.NEW_IAP_ERROR_CODE_SET.contains(errorCode)) {
                            Logger2.info("errorCode:" + intValue);
                            CreateAccountPwdPageActivity.showErrorDialog(createAccountPwdPageActivity, intValue);
                        }
                    }
                }
                return;
            }
            // Kind 13 serves SetUpAccountDialog. A finish broadcast closes it. The credential and
            // token results lead to SsoLoginActivity with request code 112, or, when there is no
            // list and no device account, to AppAuthManager.endSession with a
            // SetUpAccountDialogCallback.
            case 13: {
                String action = intent.getAction();
                Logger2.debug("SetUpAccountDialog", "receive action " + action);
                boolean finishAction = "com.pelsavio.tmmssuite.setupaccount.finish".equals(action);
                SetUpAccountDialog setUpAccountDialog = (SetUpAccountDialog) this.target;
                if (finishAction) {
                    Logger2.info("finish setup account dialog");
                    setUpAccountDialog.finish();
                } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ")) {
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String ssoList = (String) jobResult.result;
                        DebugLog.printTagged("SSOList: ", ssoList, SetUpAccountDialog.TAG);
                        try {
                            JSONArray ssoArray = new JSONArray(ssoList);
                            ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                            if (ssoArray.length() > 0 || accounts.size() != 0) {
                                PrefsHolder.saveSsoList(ssoList);
                                setUpAccountDialog.dismissProgressDialog();
                                SsoLoginActivity.start(112, setUpAccountDialog);
                                return;
                            }
                        } catch (JSONException e) {
                            Logger2.debug(SetUpAccountDialog.TAG, "server returned wrong json format");
                        }
                        setUpAccountDialog.dismissProgressDialog();
                        AppAuthManager.endSession(setUpAccountDialog, setUpAccountDialog.toString(), new SetUpAccountDialogCallback(setUpAccountDialog, 0));
                    }
                } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                    setUpAccountDialog.dismissProgressDialog();
                    if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                        SsoLoginActivity.start(112, setUpAccountDialog);
                    } else {
                        AppAuthManager.endSession(setUpAccountDialog, setUpAccountDialog.toString(), new SetUpAccountDialogCallback(setUpAccountDialog, 0));
                    }
                }
                return;
            }
            // Mirrors kind 13's credential and token branches for SetUpAccountPageActivity,
            // without the finish action and with SetUpAccountPageCallback.
            case 14: {
                String action = intent.getAction();
                boolean credentialAction = action.equals("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountActivity.succ");
                SetUpAccountPageActivity setUpAccountPageActivity = (SetUpAccountPageActivity) this.target;
                if (credentialAction) {
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String ssoList = (String) jobResult.result;
                        DebugLog.printTagged("SSOList: ", ssoList, SetUpAccountPageActivity.TAG);
                        try {
                            JSONArray ssoArray = new JSONArray(ssoList);
                            ArrayList accounts = AccountUtils.getAccounts(AppGlobals.appContext);
                            if (ssoArray.length() > 0 || accounts.size() != 0) {
                                PrefsHolder.saveSsoList(ssoList);
                                setUpAccountPageActivity.dismissProgressDialog();
                                SsoLoginActivity.start(112, setUpAccountPageActivity);
                                return;
                            }
                        } catch (JSONException e) {
                            Logger2.debug(SetUpAccountPageActivity.TAG, "server returned wrong json format");
                        }
                        setUpAccountPageActivity.dismissProgressDialog();
                        AppAuthManager.endSession(setUpAccountPageActivity, setUpAccountPageActivity.toString(), new SetUpAccountPageCallback(setUpAccountPageActivity, 0));
                    }
                } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                    setUpAccountPageActivity.dismissProgressDialog();
                    if (AccountUtils.getAccounts(AppGlobals.appContext).size() != 0) {
                        SsoLoginActivity.start(112, setUpAccountPageActivity);
                    } else {
                        AppAuthManager.endSession(setUpAccountPageActivity, setUpAccountPageActivity.toString(), new SetUpAccountPageCallback(setUpAccountPageActivity, 0));
                    }
                }
                return;
            }
            // Both VPN state extras default to 0 and index into StateTypes.values(4) for the log
            // line. The UI refresh and the EV_VPN_CHANGED event happen only when VpnUtil reports
            // no transition under way and the activity is in the foreground.
            case 15: {
                int state = StateTypes.values(4)[intent.getIntExtra("EXTRA_VPN_STATE", 0)];
                int previousState = StateTypes.values(4)[intent.getIntExtra("EXTRA_VPN_PREVIOUS_STATE", 0)];
                Logger2.debug(ContentShieldController.TAG,
                        "onReceive: " + intent.getAction() + ", State: " + DebugLog.stateName(previousState) + " --> " + DebugLog.stateName(state));
                if (!VpnUtil.isTransitioning()) {
                    ContentShieldController contentShieldController = (ContentShieldController) this.target;
                    if (contentShieldController.activity.isForeground()) {
                        contentShieldController.refreshUi(false);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelEntry("EV_VPN_CHANGED"));
                    }
                }
                return;
            }
            // Runs whatever Runnable DetectionManager holds, directly inside onReceive; a null
            // callback makes the broadcast a no-op.
            case 16: {
                Runnable runnable = (Runnable) ((DetectionManager) this.target).callback;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            }
            // Acts only while the VPN is connected. The report toast appears once, because
            // vpnStateChecked is cleared before it is shown. The list groups are reset from the
            // view model on every qualifying broadcast.
            case 17:
                if (VpnUtil.isVpnConnected()) {
                    ReportDetailWtpActivity reportDetailWtpActivity = (ReportDetailWtpActivity) this.target;
                    if (reportDetailWtpActivity.vpnStateChecked) {
                        reportDetailWtpActivity.vpnStateChecked = false;
                        ReportUtils.showReportToast(reportDetailWtpActivity.viewModel.total, reportDetailWtpActivity);
                    }
                    reportDetailWtpActivity.listAdapter.setGroups(reportDetailWtpActivity.viewModel.items);
                    reportDetailWtpActivity.listAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            // Skipped while the VPN is down or report data is still loading. After the list
            // refresh, a pending adapter refresh is closed out with a toast for selectedIndex,
            // after isVpnConnected is checked a second time.
            case 18:
                if (VpnUtil.isVpnConnected() && !ReportDataManager.INSTANCE.getLoading()) {
                    int zero = ReportMainActivity.ZERO_CONSTANT;
                    ReportMainActivity reportMainActivity = (ReportMainActivity) this.target;
                    reportMainActivity.refreshItemList(false);
                    ReportMainAdapter reportMainAdapter = reportMainActivity.mainAdapter;
                    if (reportMainAdapter.isRefreshing && VpnUtil.isVpnConnected()) {
                        reportMainAdapter.isRefreshing = false;
                        ReportMainActivity adapterActivity = reportMainAdapter.activity;
                        ReportUtils.showReportToast(reportMainAdapter.selectedIndex, adapterActivity);
                        return;
                    }
                    return;
                }
                return;
            // Screen off stops the force-stop task and calls reportProgress(false, 100). Unlocking
            // calls reportProgress(true, -1) only while SettingsAccessibility.isKilling() is true.
            case 19:
                if (context != null && intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    if ("android.intent.action.SCREEN_OFF".equals(action)) {
                        SettingsAccessibility.stopForceStopTask();
                        ((RunningAppsActivity) this.target).reportProgress(false, 100.0f, null);
                    } else if ("android.intent.action.USER_PRESENT".equals(action) && SettingsAccessibility.isKilling()) {
                        ((RunningAppsActivity) this.target).reportProgress(true, -1.0f, null);
                    }
                }
                return;
            // Finishes on either the login-success or the account-created broadcast, with no
            // from_page check, unlike kinds 3, 4 and 25.
            case 20: {
                String action = intent.getAction();
                if (action.equals("com.tmmssuite.consumer.login.success")) {
                    ((ActivatePremiumActivity) this.target).finish();
                    return;
                } else if (action.equals("com.tmmssuite.consumer.createaccount.success")) {
                    ((ActivatePremiumActivity) this.target).finish();
                    return;
                } else {
                    return;
                }
            }
            case 21:
                handleAuthResult(context, intent);
                return;
            // Only the recentapps and homekey reasons of CLOSE_SYSTEM_DIALOGS set targetName to
            // LAUNCHER; other reasons, or no reason, leave it unchanged.
            case 22:
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                    String reason = intent.getStringExtra("reason");
                    if ("recentapps".equals(reason) || "homekey".equals(reason)) {
                        ((BillingCheckManager) this.target).targetName = "LAUNCHER";
                        return;
                    }
                    return;
                }
                return;
            case 23:
            case 24:
                // Glide's and Firebase Messaging's connectivity receivers; both libraries register
                // their own, so nothing here is handed these kinds.
                return;
            case 25:
                handleSettingsResult(context, intent);
                return;
            case 26:
                handleExtendProtectionResult(context, intent);
                return;
            case 27:
                handleStartTrialResult(context, intent);
                return;
            // The negated test sends every action except a token failure during easy activation to
            // the deep-link branch. That branch reacts only to an auth-key-by-token failure whose
            // job ID matches pendingTag. A token failure while easyActivationStarted is set clears
            // the static token and prefilled email, closes the shared progress dialog and shows
            // the sign-in popup for fromPage.
            case 28: {
                String action = intent.getAction();
                if (!((TmmsSuiteComMainEntry) this.target).easyActivationStarted || !action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                    if (action.equals("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro")) {
                        JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                        String pendingTag = ((TmmsSuiteComMainEntry) this.target).pendingTag;
                        if (pendingTag != null && pendingTag.equals(jobResult.jobID)) {
                            Logger2.warn("SSS_DEEP_LINK", "auto sign-in with deep link token failed.");
                            ((TmmsSuiteComMainEntry) this.target).mainUiHelper.onSignInFailed();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // These fields are static, so clearing them affects every instance of the main
                // entry activity.
                TmmsSuiteComMainEntry.easyActivationToken = null;
                TmmsSuiteComMainEntry.prefilledEmail = null;
                CommonUtils.dismissProgressDialog();
                ((TmmsSuiteComMainEntry) this.target).showSignInPopup(((TmmsSuiteComMainEntry) this.target).fromPage);
                return;
            }
            // Reached for the license-transfer screen and for any kind without its own case. Every
            // broadcast first closes the progress dialog and cancels the timeout timer, so a reply
            // of any kind stops the timeout.
            default: {
                TransferLicense transferLicense = (TransferLicense) this.target;
                TransferLicense.dismissProgressDialog(transferLicense);
                try {
                    CountDownTimer countDownTimer = transferLicense.timeoutTimer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        transferLicense.timeoutTimer = null;
                    }
                } catch (Exception ignored) {
                }
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    Logger2.debug("TransferLicense", "Receive: " + action);
                    // On a list reply the devices are sorted and walked once. A GroupTag header is
                    // appended to licenseList whenever a new group starts, and each device goes
                    // into that group's child list in indexedItems.
                    if (action.equals("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ")) {
                        JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                        if (jobResult != null) {
                            TransferableDeviceInfo[] deviceInfos = (TransferableDeviceInfo[]) jobResult.result;
                            // A null or empty array finishes the screen only when finishWhenEmpty
                            // is set; otherwise nothing changes.
                            if (deviceInfos != null && deviceInfos.length != 0) {
                                // Arrays.asList is backed by the array, so sorting the list
                                // reorders deviceInfos in place. If the comparator throws, the
                                // error is printed and the order left behind is used.
                                List<TransferableDeviceInfo> infoList = Arrays.asList(deviceInfos);
                                if (infoList.size() > 0) {
                                    try {
                                        Collections.sort(infoList, new TransferableDeviceInfo.DisplayComparator());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With the expiration date starting as "" and the serial and
                                    // product as null, all three read as empty, so the first
                                    // device always opens a group.
                                    String lastExpirationDate = "";
                                    String lastSerial = null;
                                    String lastProductName = null;
                                    for (int index = 0; index < infoList.size(); index++) {
                                        TransferableDeviceInfo info = infoList.get(index);
                                        info.makeSureStringNotNull();
                                        ArrayList licenseList = transferLicense.licenseList;
                                        // A new group starts with the first item or whenever the serial changes.
                                        if ((TextUtils.isEmpty(lastSerial) && TextUtils.isEmpty(lastProductName) && TextUtils.isEmpty(lastExpirationDate))
                                                || (!info.Serial.equals(lastSerial)
                                                || (TextUtils.isEmpty(info.Serial) && !TextUtils.isEmpty(info.DisplaySerial) && !info.DisplaySerial.equals(lastSerial)))) {
                                            // Example: sorted serials A, A, B give headers for A
                                            // and B at indices 0 and 1, with two children under
                                            // key 0 and one under key 1.
                                            String serialText;
                                            // A license for which isTiLicense() is true shows
                                            // Serial, and any other license shows DisplaySerial,
                                            // each through its own string. lastSerial records
                                            // whichever was shown; when neither is available, the
                                            // header has no serial text.
                                            if (!TextUtils.isEmpty(info.Serial) && info.isTiLicense()) {
                                                serialText = transferLicense.getString(2131888300, info.Serial);
                                                lastSerial = info.Serial;
                                            } else if (!TextUtils.isEmpty(info.DisplaySerial) && !info.isTiLicense()) {
                                                serialText = transferLicense.getString(2131886200, info.DisplaySerial);
                                                lastSerial = info.DisplaySerial;
                                            } else {
                                                serialText = null;
                                            }
                                            String productName = info.ProductName;
                                            // The parsed date is cut to whole seconds. Values
                                            // below 32000000000 are formatted as a date; larger
                                            // ones use a fixed string resource instead.
                                            long expirySeconds = AppUtils.parseDateMillis(info.ExpirationDate) / 1000L;
                                            String expiryText;
                                            if (expirySeconds < 32000000000L) {
                                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
                                                long expiryMillis = expirySeconds * 1000L;
                                                try {
                                                    calendar.setTimeInMillis(expiryMillis);
                                                } catch (NumberFormatException e) {
                                                    calendar.setTimeInMillis(0L);
                                                }
                                                boolean telstra = PreferenceHelper.getInstance(transferLicense).isTelstra();
                                                String formattedDate = DateFormat.getDateFormat(transferLicense).format(calendar.getTime());
                                                // When this PreferenceHelper flag is true, the date
                                                // is written day first with a fixed pattern: dots
                                                // for a German default locale, dashes otherwise.
                                                // When it is false, the system date format for the
                                                // activity is used.
                                                if (telstra) {
                                                    Date date = new Date(calendar.getTimeInMillis());
                                                    expiryText = transferLicense.getString(2131886941,
                                                            (Locale.getDefault().getLanguage().equals("de")
                                                                    ? new SimpleDateFormat("dd.MM.yyyy")
                                                                    : new SimpleDateFormat("dd-MM-yyyy")).format(date));
                                                } else {
                                                    expiryText = transferLicense.getString(2131886940, formattedDate);
                                                }
                                            } else {
                                                expiryText = transferLicense.getString(2131886161);
                                            }
                                            // groupId holds the product name, groupName the serial
                                            // text and groupValue the expiry text; selected starts
                                            // false.
                                            GroupTag groupTag = new GroupTag();
                                            groupTag.selected = false;
                                            groupTag.groupId = productName;
                                            groupTag.groupName = serialText;
                                            groupTag.groupValue = expiryText;
                                            licenseList.add(groupTag);
                                            // Product and expiry are remembered only for the
                                            // all-empty test in the grouping condition.
                                            lastProductName = info.ProductName;
                                            lastExpirationDate = info.ExpirationDate;
                                            Logger2.debug("TransferLicense", "add group: " + groupTag);
                                        }
                                        // Children are keyed by the index of the last header in
                                        // licenseList, so a device that does not open a group
                                        // joins the one before it.
                                        SparseArray indexedItems = transferLicense.indexedItems;
                                        List children = (List) indexedItems.get(licenseList.size() - 1);
                                        if (children == null) {
                                            children = new ArrayList<>();
                                            indexedItems.put(licenseList.size() - 1, children);
                                        }
                                        if (info.IsAvailbleSeat) {
                                            ((GroupTag) ListUtils.getFromEnd(1, licenseList)).selected = true;
                                        }
                                        children.add(info);
                                        Logger2.debug("TransferLicense", "add children: " + info);
                                    }
                                    // rebuildItems runs before notifyDataSetChanged, so the view
                                    // is redrawn from the rebuilt items.
                                    TransferLicenseAdapter adapter = transferLicense.adapter;
                                    adapter.rebuildItems();
                                    adapter.notifyDataSetChanged();
                                    Logger2.debug("TransferLicense", "notifyDataSetChanged");
                                    return;
                                }
                                return;
                            } else if (transferLicense.finishWhenEmpty) {
                                transferLicense.finish();
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (action.equals("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro")) {
                        // List errors and transfer errors share showTransferError; the last
                        // argument is true for the list request and false for the transfer itself.
                        TransferLicense.showTransferError(TransferLicense.getErrorCode(transferLicense, intent), transferLicense, true);
                        return;
                    } else if (action.equals("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ")) {
                        // After a transfer, the main entry opens and this screen finishes if the
                        // user was not auto-signed-in and the main UI has been shown, or if
                        // ABTest.welcomeIntroMode() is neither FULL nor LITE. Otherwise
                        // FeatureGate.launch takes over with 239 and "license_transfer". The toast
                        // and both telemetry calls run either way.
                        boolean didAutoSignIn = transferLicense.getIntent().getBooleanExtra("key_did_auto_sign_in", false);
                        EditionType introMode = ABTest.welcomeIntroMode();
                        if ((!didAutoSignIn && WelcomeIntroPrefs.isMainUiShown()) || (introMode != EditionType.FULL && introMode != EditionType.LITE)) {
                            transferLicense.startActivity(new Intent(transferLicense, TmmsSuiteComMainEntry.class));
                            transferLicense.finish();
                        } else {
                            FeatureGate.launch(transferLicense, 239, "license_transfer", false);
                        }
                        Toast.makeText(transferLicense.getApplicationContext(), transferLicense.getString(2131888474), 1).show();
                        TelemetryCollectionManager.transferSuccess();
                        TelemetryCollectionManager.activationLogin();
                        return;
                    } else if (action.equals("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro")) {
                        TransferLicense.showTransferError(TransferLicense.getErrorCode(transferLicense, intent), transferLicense, false);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Pairs a kind with the object its branch casts target to; the caller must choose a kind whose
     * branch expects that object's type.
     */
    public MultiActionReceiver(Object obj, int kind) {
        super();
        this.kind = kind;
        this.target = obj;
    }
}
