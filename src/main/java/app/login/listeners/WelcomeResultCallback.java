/*
 * Kotlin function callback that reacts to account events on the welcome screen and does nothing
 * once the intro is shown. Mode 0 takes an AccountCheckResult. If the result matches the value
 * kept in pendingEmail, or the auto sign-in preference is set, it blanks the stored referrer and
 * account access tokens and sets AppAuthManager.pendingSignIn. It then opens the intro after a
 * second, shows a license-transfer dialog, or registers with the existing license. Any other mode
 * takes a DoneSignal, opens the intro only if a sign-in was attempted, and then clears that flag.
 */
package app.login.listeners;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;

import app.crash2.AccountCheckResult;
import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.crash2.DoneSignal;
import app.dialog2.DialogBuilder;
import app.log.AppGlobals;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WelcomeResultCallback implements Function1 {
    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeResultCallback(WelcomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Written to both token stores below, so a matching result blanks them.
        String str = "";

        switch (mode) {
            case 0:
                final AccountCheckResult result = (AccountCheckResult) obj;
                WelcomeActivity activity = (WelcomeActivity) this.activity;
                if (activity.introShown) {
                    break;
                }
                // AuthResultCallback mode 0 sets pendingEmail; when it is null, the result is
                // still handled if the preference flag is set.
                if ((activity.pendingEmail != null && activity.pendingEmail.equals(result.requestId)) || activity.preferenceHelper.getShouldSafetynetAutoSignIn()) {
                    activity.preferenceHelper.setSafetynetAccessTokenByReferrer(str);
                    AccountUtils.setAccessToken(AppGlobals.appContext, str);
                    boolean flagB = result.activated;
                    NetworkJobManager instance = NetworkJobManager.getInstance(activity);
                    AppAuthManager.pendingSignIn = true;
                    // Activated accounts, and accounts with no existing license, go to the intro
                    // after 1000 ms.
                    if (flagB || !result.hasExistingLicense) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        activity.getClass();
                        handler.postDelayed(new WelcomeFinishRunnable(activity, 1), 1000);
                    } else {
                        String primary = result.primaryKey;
                        // Both keys empty leads to the transfer dialog instead of registration.
                        // Example: primaryKey "" and secondaryKey null take this branch.
                        if (TextUtils.isEmpty(primary) && TextUtils.isEmpty(result.secondaryKey)) {
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                            }
                            activity.forcedOotShown = true;

                            // Offer to transfer the existing license to this device
                            final DialogBuilder builder = new DialogBuilder(activity);
                            builder.setTitle(2131886386);
                            builder.setMessage(2131886385);
                            builder.canceledOnTouchOutside = false;
                            // The negative button gets mode 0 (next, opens TransferLicense) and
                            // the positive button gets mode 1 (cancel, opens the intro).
                            builder.setNegativeButton(2131887461, new TransferDialogClickListener(activity, 0));
                            builder.setPositiveButton(2131886631, new TransferDialogClickListener(activity, 1));

                            final Dialog dialog = builder.create();
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.addFlags(2);
                                window.setDimAmount(0.5f);
                            }
                            dialog.show();
                            final FireBaseTracker instance2 = FireBaseTracker.getInstance(AppGlobals.appContext);
                            instance2.trackWelcomeLicenseTransferPopupShown();
                        } else {
                            // At least one key is present here, and the last argument is true only
                            // when the primary key is empty and the secondary key is set.
                            AppAuthManager.initialized.set(true);
                            instance.startRegisterWithExistLicense(true, true, TextUtils.isEmpty(primary));
                        }
                    }
                }
                break;
            default:
                DoneSignal signal = (DoneSignal) obj;
                WelcomeActivity activity2 = (WelcomeActivity) this.activity;
                if (activity2.introShown) {
                    break;
                }
                // AuthResultCallback mode 0 sets this flag before starting SsoLoginActivity.
                if (activity2.signInAttempted) {
                    AppAuthManager.pendingSignIn = true;
                    activity2.openIntroIfNeeded(true);
                }
                // Reset so that a later signal without a new attempt has no effect.
                activity2.signInAttempted = false;
                break;
        }
        return Unit.INSTANCE;
    }
}
