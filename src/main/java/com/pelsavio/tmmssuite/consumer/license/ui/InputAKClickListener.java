/*
 * One dialog click listener serves several InputAKActivity dialogs, and the kind given at
 * construction picks the action. The actions are: open purchase, move to license transfer with the
 * pending key, transfer the license by the typed code, log in with the stored session token, or
 * sign in with a placeholder account and close. Every branch dismisses the dialog first. Most
 * branches then start another screen or a background job through the activity's jobManager.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;

import app.guard.SecurityHelper;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;

public final class InputAKClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 3 have their own action and any other value takes
     * the default branch.
     */
    public final int kind;
    public final InputAKActivity activity;

    public InputAKClickListener(InputAKActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String str;
        switch (kind) {
            case 0:
                dialog.dismiss();
                // The purchase screen opens only when both isCesspEnabled and
                // showStatusPopupIfNeeded return false; otherwise the click just closes the
                // dialog.
                if (!SecurityHelper.isCesspEnabled()
                        && !PaymentStatusManager.showStatusPopupIfNeeded(activity)) {
                    Intent intent = SssHelper.createPurchaseIntent(activity, "input_ak", false);
                    intent.putExtra("from", "gk_over_seat");
                    activity.startActivity(intent);
                    return;
                }
                return;
            case 1:
                dialog.dismiss();
                Intent intent2 = new Intent();
                str = InputAKActivity.TAG;
                Logger2.debug(str, "GKWhenOverSeat is " + InputAKActivity.pendingInputKey);
                // The static pending key is handed to TransferLicense and then reset to an empty
                // string, so a later click does not send the same key again.
                intent2.putExtra("GK_KEY", InputAKActivity.pendingInputKey);
                InputAKActivity.pendingInputKey = "";
                intent2.setClass(activity, TransferLicense.class);
                activity.startActivity(intent2);
                return;
            case 2:
                dialog.dismiss();
                activity.jobManager.startTransferLicenseByAK(true, activity.inputCode);
                activity.goToMainUI();
                return;
            case 3:
                dialog.dismiss();
                // The credential is set from sessionToken before login by that same token is
                // started, and dialog 263 is shown after both jobs are queued.
                activity.jobManager.startSetCredentialByApplicationID(false, activity.sessionToken);
                activity.jobManager.startLoginByCrendential(false, activity.sessionToken, false);
                activity.showDialog(263);
                return;
            default:
                // A fake sign-in starts only when the user is neither logged in nor already on a
                // fake account; the activity finishes in either case.
                if (!activity.jobManager.isLogin() && !activity.jobManager
                        .isLoginWithFakeAccount()) {
                    activity.jobManager.startFakeSignIn(false);
                }
                dialog.dismiss();
                activity.finish();
                return;
        }
    }
}
