/*
 * Handles the two buttons of the license-transfer dialog built by WelcomeResultCallback. Mode 0,
 * attached as the negative button, logs "next", dismisses the dialog and opens TransferLicense. It
 * passes whether auto sign-in ran and whether the UTM source is one of two partner values. Any
 * other mode logs "cancel", dismisses the dialog and calls openIntroIfNeeded(false).
 */
package app.login.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppGlobals;
import app.prefs.PrefsHolder;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class TransferDialogClickListener implements DialogInterface.OnClickListener {

    public final WelcomeActivity activity;
    public final int mode;

    public TransferDialogClickListener(WelcomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        WelcomeActivity activity = (WelcomeActivity) this.activity;
        switch (mode) {
            case 0:
                i = WelcomeActivity.DEFAULT_CODE;
                FireBaseTracker.getInstance(AppGlobals.appContext).trackWelcomeLicenseTransferPopupAction("next");
                dialog.dismiss();
                Intent intent = new Intent(activity, TransferLicense.class);
                // didAutoSignIn is set by AuthResultCallback mode 0.
                intent.putExtra("key_did_auto_sign_in", activity.didAutoSignIn);
                // True only when getUtmSource() equals "partner_onboard" or "cht" exactly; the
                // match is case-sensitive.
                intent.putExtra("key_is_utm_partner", PrefsHolder.getUtmSource().equals("partner_onboard") || PrefsHolder.getUtmSource().equals("cht"));
                activity.startActivity(intent);

                return;
            default:
                i = WelcomeActivity.DEFAULT_CODE;
                activity.getClass();
                FireBaseTracker.getInstance(AppGlobals.appContext).trackWelcomeLicenseTransferPopupAction("cancel");
                dialog.dismiss();
                // false is passed here, while WelcomeFinishRunnable and WelcomeResultCallback pass
                // true.
                activity.openIntroIfNeeded(false);
                return;
        }
    }
}
