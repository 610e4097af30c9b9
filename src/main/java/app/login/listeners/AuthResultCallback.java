/*
 * Handles the result of a net.openid.appauth token exchange for three different screens, chosen by
 * the mode given at construction. Mode 0 serves the welcome screen: on failure it works through a
 * fallback chain (a stored client token, then existing device accounts, then credentials from
 * signed claims or a referrer value), and on success it starts fetching an auth key. Mode 1 starts
 * the same fetch for the main entry screen and dismisses the dialog passed as data. Any other mode
 * serves the handle activity: success marks its intent as SSO and saves the auth state, and
 * failure restarts authorization with a credential built from the data string. The activity and
 * data fields must hold the types each mode casts them to.
 */
package app.login.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import app.appauth.webview.SignatureInfo;
import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.log.AppGlobals;
import app.log.Logger2;
import app.sss.FeatureFlags;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.TokenResponse;

public final class AuthResultCallback implements app.appauth.webview.AuthResultCallback {
    /**
     * Selects the branch in onResult; 0 and 1 have their own cases and every other value takes the
     * default branch.
     */
    public final int mode;
    public final TrackedActivity activity;
    /**
     * Per-mode payload: a signed-claims string for mode 0, an AlertDialog (may be null) for mode
     * 1, and a token input string otherwise.
     */
    public final Object data;

    public AuthResultCallback(TrackedActivity trackedActivity, Object data, int mode) {
        this.mode = mode;
        this.activity = trackedActivity;
        this.data = data;
    }

    @Override
    public final void onResult(TokenResponse authResponse, AuthorizationException ex) {
        // Credential built in the default branch; it stays null if building throws and is then
        // passed to startAuth as null.
        String str = null;
        switch (mode) {
            case 0:
                WelcomeActivity activity = (WelcomeActivity) this.activity;
                String data = (String) this.data;

                // Set before the outcome is checked, so it is recorded on both success and
                // failure; TransferDialogClickListener later forwards it to TransferLicense.
                activity.didAutoSignIn = true;
                if (ex != null) {
                    TelemetryCollectionManager.tokenFail();
                    boolean flag = FeatureFlags.isSssEnabled();


                    // With the flag off, the fallbacks are tried in order: client token, then
                    // existing accounts, then signed claims.
                    if (!flag) {
                        final String authCIAKey = AccountUtils.getClientToken(activity.getApplicationContext());

                        final ArrayList accounts = AccountUtils.getAccounts(activity.getApplicationContext());
                        // A non-empty stored client token takes priority, and the credential query
                        // reports back through the named success action.
                        if (!authCIAKey.equals("")) {

                            activity.pendingCredential = NetworkJobManager.getInstance(activity).startQueryCredentialWithClientToken(authCIAKey, "com.pelsavio.tmmssuite.QueryCredentialFromWelcomeActivity.succ");
                        } else if (!accounts.isEmpty()) {

                            // Lets WelcomeResultCallback's default mode open the intro when the
                            // SSO login signals it is done.
                            activity.signInAttempted = true;
                            SsoLoginActivity.start(125, activity);
                        } else {
                            String email = null;
                            String credential = null;

                            // Read the e-mail and "accountId.signature" from the signed claims
                            try {
                                // If any claim is missing, requireNonNull throws and the catch
                                // leaves credential null (email may already be set), so the
                                // referrer fallback below applies. Example: ConsumerAccountID 42
                                // and Signature abc give credential "42.abc".
                                final SignatureInfo info = SignatureInfo.parse(data);
                                final HashMap params = info.claims;

                                Object res = params.get("email");
                                Objects.requireNonNull(res);
                                email = res.toString();

                                res = params.get("ConsumerAccountID");
                                Objects.requireNonNull(res);

                                final String consumerAccountID = String.valueOf(res);

                                res = params.get("Signature");
                                Objects.requireNonNull(res);

                                credential = consumerAccountID + "." + res;

                            } catch (Throwable ex2) {
                                ex2.printStackTrace();
                            }

                            // Covers both a failed parse and an empty credential.
                            if (TextUtils.isEmpty(credential)) {
                                final PreferenceHelper helper = PreferenceHelper.getInstance(activity.getApplicationContext());
                                credential = helper.getCAIDByReferrer();
                                Logger2.info("OnBoardingLog", "try get CAID from referrer: " + credential);
                            }

                            // email and credential may both be null here if neither source
                            // produced them.
                            activity.signInWithCredentials(email, credential);
                        }
                    } else if (!TextUtils.isEmpty(PreferenceHelper.getInstance(activity.getApplicationContext()).getCAIDByReferrer())) {
                        PreferenceHelper.getInstance(AppGlobals.appContext).setShowSssLicenseFound(true);

                        if (!activity.jobManager.isLogin() && !activity.fakeSignInDone) {
                            activity.startFakeSignIn();
                        }
                        activity.launchMainEntry();
                    } else {
                        // No referrer value, so sign-in proceeds with no email and no credential.
                        activity.signInWithCredentials(null, null);
                    }
                } else {
                    // The returned value is kept in pendingEmail so WelcomeResultCallback can
                    // match it against the account-check result's requestId.
                    activity.pendingEmail = NetworkJobManager.getInstance(AppGlobals.appContext).startGetAuthKeyByAccessToken();
                }

                break;

            case 1:
                TmmsSuiteComMainEntry entry2 = (TmmsSuiteComMainEntry) this.activity;
                if (ex != null) {
                    entry2.getClass();
                } else {
                    final NetworkJobManager networkJobManager = NetworkJobManager.getInstance(entry2.getApplicationContext());
                    entry2.pendingTag = networkJobManager.startGetAuthKeyByAccessToken();
                    // The dialog is dismissed only after a successful exchange; a null data value
                    // is allowed.
                    final Dialog d = (AlertDialog) this.data;
                    if (d != null) {
                        d.dismiss();
                    }
                }
                break;

            default:

                final String tokenInput = (String) this.data;
                boolean sessionActive = AppAuthHandleActivity.sessionActive;

                final AppAuthHandleActivity authActivity = (AppAuthHandleActivity) this.activity;
                // Success needs both a response and no exception; a response that comes with an
                // exception counts as a failure.
                if (authResponse != null && ex == null) {
                    Logger2.log("signInWithAccessTokenSSO response : " + authResponse);
                    authActivity.getIntent().putExtra("k_is_sso", true);
                    authActivity.pendingJobId = NetworkJobManager.getInstance(authActivity).startGetAuthKeyByAccessToken();

                    // Persists the auth state loaded from AppAuthManager; the return skips the
                    // failure telemetry and the restart below.
                    AccountUtils.saveAuthState(AppGlobals.appContext,AppAuthManager.loadAuthState());
                    return;
                }
                TelemetryCollectionManager.ssoFail();

                try {
                    final Intent pending = AppAuthManager.pendingIntent;

                    // If building the credential throws, str stays null.
                    str = AppAuthManager.buildCredential(tokenInput);
                } catch (Throwable ex2) {
                    ex2.printStackTrace();
                }
                // The log separates a missing response from an error response.
                if (authResponse == null) {

                    Logger2.error("signInWithAccessTokenSSO null response");
                } else {
                    Logger2.error("signInWithAccessTokenSSO error " + ex);
                }

                // Starts authorization again, passing the credential built above, which may be
                // null.
                AppAuthManager.startAuth(0, 126, authActivity, null, null, null, null, str);
                break;
        }

    }
}
