/*
 * Receives the broadcasts that end each sign-in step and moves Login to its next screen or error
 * dialog. An access-token success either extends the license by access key or, for other callers,
 * inspects the account's licenses and may start registration with an existing license, setting
 * loginInProgress. The later license-request result is acted on only while that flag is set. Token
 * errors map codes to dialogs, and account-creation broadcasts show a dialog or close Login.
 * Unmatched actions are only logged.
 */
package app.login.listeners;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.log.DigestUtil;
import app.log.Logger2;
import app.license.LicenseUtils;
import app.prefs.PrefsHolder;

import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.Calendar;

public final class LoginResultReceiver extends BroadcastReceiver {

    public final Login login;

    public LoginResultReceiver(Login login) {
        this.login = login;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String TAG = Login.logTag;
        Logger2.debug(TAG, "Login receive: " + action);
        final Login a = this.login;
        // A missing JobResult makes the whole success branch a no-op, including the preference
        // writes at its end.
        if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ".equals(action)) {
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                // The result must be a LicenseInformation, or this cast throws ClassCastException.
                NetworkJobManager.LicenseInformation info = (NetworkJobManager.LicenseInformation) jobResult.result;
                Logger2.debug(TAG, "login sucess:status:" + info.licenseStatus + " ,expireDate:" + info.expireDate + " ,bizType:" + info.bizType + " ,autoRenew:" + info.autoRenew);
                Logger2.debug(TAG, "from page is " + a.fromPage);
                // These three caller values take the access-key route. 107 is the from_page that
                // ActivatePremiumInputClickListener sends. Every other value goes through the
                // license checks below.
                if (a.fromPage == 107 || a.fromPage == 103 || a.fromPage == -1) {
                    Login.dismissProgress(a);
                    // With the over-seat flag set, dialog 1030 is shown and no license extension
                    // starts.
                    if (a.isOverSeat) {
                        Logger2.debug(TAG, "Login -> CESSP and AK is overseat, show DIALOG_OVER_SEAT");
                        a.showDialog(1030);
                    } else {
                        Logger2.debug(TAG, "Login -> startExtendLicenseByAK");
                        a.jobManager.startExtendLicenseByAK(true, a.accessKey);
                        Toast.makeText(a.getApplicationContext(), a.getString(2131888474), 1).show();
                        TelemetryCollectionManager.activationLogin();
                        Logger2.debug(TAG, "Login -> goToMainUI");
                        a.openMainScreen(true);
                    }
                } else {
                    boolean isTranserable = a.jobManager.isTranserable();
                    String availableTMMS = a.jobManager.availableTMMSLicense();
                    String availableTiLicense = a.jobManager.aviableTiLicense();
                    Logger2.info(TAG, "isTransferable: " + isTranserable + ", " +
                            "AvailableTMMSLicense: " + availableTMMS + ", " +
                            "AvailableTiLicense: " + availableTiLicense);
                    // dismiss IAP expiration progress.
                    Logger2.info(TAG, "Dismiss IAP notification now");
                    // Notification 8035 is cancelled for every caller outside the access-key
                    // route, whichever license case follows.
                    NotificationManager notificationManager = (NotificationManager) a.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(8035);

                    // The cases are checked in order. A full license goes straight to the main
                    // entry, and a non-transferable account goes on through navigateAfterLogin.
                    // For a transferable account, the outcome depends on whether any license
                    // string is available.
                    if (a.jobManager.isFullLicense()) {
                        Login.dismissProgress(a);
                        Logger2.info(TAG, "this account has full license, go to main UI direclty");
                        Toast.makeText(a.getApplicationContext(), a.getString(2131888474), 1).
                                show();
                        TelemetryCollectionManager.activationLogin();
                        a.startActivity(new Intent(a, TmmsSuiteComMainEntry.class));
                        a.finish();
                    } else if (!isTranserable) {
                        Login.dismissProgress(a);
                        Logger2.info(TAG, "is not transferable , goBackToOriginalPage" + a.fromPage);
                        Login.navigateAfterLogin(a);
                    } else if (isTranserable) {
                        // When both available-license strings are empty, dialog 1020 is shown
                        // instead of registering.
                        if (TextUtils.isEmpty(availableTMMS) && TextUtils.isEmpty(availableTiLicense)) {
                            Login.dismissProgress(a);
                            Logger2.debug(TAG, "Login -> show AVAILABLE_LICENSE_POPUP");
                            a.showDialog(1020);
                        } else {
                            // Only the TMMS string's emptiness is passed on. For example, an empty
                            // TMMS string with a non-empty Ti string passes true as the third
                            // argument.
                            boolean isTMMSEmpty = TextUtils.isEmpty(availableTMMS);
                            Logger2.debug(TAG, "Login: have AvailableTMMSLicense");
                            a.jobManager.startRegisterWithExistLicense(true, false, isTMMSEmpty);
                            // The progress indicator stays up here. The GetLicenseRequest branches
                            // at the end dismiss it and clear this flag.
                            a.loginInProgress = true;
                        }
                    }
                }
                // This step runs after every branch above, including branches that have already
                // finished Login or opened another screen.
                String acc = a.jobManager.getAccountID();
                if (acc == null || acc.length() == 0) {
                    Logger2.error(TAG, "login account is null");
                }
                // An empty account ID or password is only logged, and the steps below still run
                // with it.
                if (Login.password == null || Login.password.length() == 0) {
                    Logger2.error(TAG, "login password is null");
                }
                String hashedPassword = DigestUtil.digestString(Login.password + acc, "SHA-256");
                a.jobManager.setHashedPassword(hashedPassword);
                if (hashedPassword == null || hashedPassword.length() == 0) {
                    Logger2.error(TAG, "login hashPassword is null");
                    String newPass = "12345678";
                    hashedPassword = DigestUtil.digestString(newPass + acc, "SHA-256");
                    a.jobManager.setHashedPassword(hashedPassword);
                    a.jobManager.startSyncPasword(true);
                }
                // The sign-in flag and Login.email are written through PrefsHolder.editor for
                // every token success that has a JobResult.
                MpaUtil.trackLoginSuccess(a);
                PrefsHolder.editor.putBoolean("sign_in", true);
                PrefsHolder.editor.putString("Account", Login.email);
                PrefsHolder.saveHashedPassword(hashedPassword);
            }
        } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro".equals(action)) {
            Logger2.error(TAG, "receive ServiceConfig.JOB_GET_AUTHJOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENTKEY_REQUEST_ERRO_INTENT");
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (jobResult != null) {
                // The error result is unboxed from Integer, so a null or non-integer result would
                // throw.
                int err = (Integer) jobResult.result;
                Logger2.error(TAG, "err:" + err);
                Login.dismissProgress(a);
                if (err == 1001) {
                    a.showDialog(1016);
                } else if (err == 95000505) {
                    a.showDialog(1015);
                }
                else if (err == 95000630) {
                    a.showDialog(1040);
                } else if (err == 95000606
                        || err == 95000518
                        || err == 95000519) {
                    // These three codes share dialog 101, and errorCode keeps which of them
                    // occurred.
                    a.errorCode = err;
                    a.showDialog(101);
                } else {
                    // Codes not listed above get a generic toast instead of a dialog.
                    Toast.makeText(a.getApplicationContext(), a.getString(2131887475), 1).show();
                }
                // Every error result, mapped or not, is reported with its code in the exception
                // message.
                FireBaseTracker.trackNonFetalException(new Exception("Login Failure", new Throwable("Login Error Code:" + err)));
            }
        } else if ("com.tmmssuite.consumer.createaccount.net.error".equals(action)) {
            a.showDialog(1016);
        } else if ("com.tmmssuite.consumer.createaccount.success".equals(action)) {
            long now = Calendar.getInstance().getTimeInMillis();

            // ignore repeated broadcasts within one second
            if (now - a.lastActionTime >= 1000L) {
                // lastActionTime moves only when a broadcast is accepted. For example, with
                // broadcasts at 10000, 10400 and 11000 ms, the second is skipped (400 < 1000) and
                // the third passes (exactly 1000).
                a.lastActionTime = now;
                // Preferences are reset only while the license has not expired.
                if (!LicenseUtils.isLicenseExpired(context)) {
                    PrefsHolder.reset();
                }

                MpaUtil.trackLoginSuccess(a);
                if (a.isOverSeat) {
                    Logger2.debug(TAG, "Login -> CREATE_ACCOUNT_SUCCESS, CESSP and AK is overseat, show DIALOG_OVER_SEAT");
                    a.showDialog(1030);
                } else {
                    a.finish();
                }
            }
        } else if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action) && a.loginInProgress) {
            // Clearing the flag first means only the first license result after registration is
            // handled. Later results fall through unmatched.
            a.loginInProgress = false;
            Login.dismissProgress(a);
            Logger2.debug(TAG, "Login -> goToMainUI");
            a.openMainScreen(false);
            Toast.makeText(a.getApplicationContext(), a.getString(2131888474), 1).show();
            TelemetryCollectionManager.activationLogin();
        } else if ("com.pelsavio.tmmssuite.GetLicenseRequest.erro".equals(action) && a.loginInProgress) {
            // A license error still leads to the main screen, only without the success toast and
            // telemetry.
            a.loginInProgress = false;
            Login.dismissProgress(a);
            Logger2.debug(TAG, "Login -> goToMainUI");
            a.openMainScreen(false);
        }

    }
}
