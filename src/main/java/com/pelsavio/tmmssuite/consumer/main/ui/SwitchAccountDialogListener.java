/*
 * Handles clicks on dialogs shown by SwitchAccountActivity, and the action code fixed at
 * construction picks a step of the account switch. Action 0 starts credential creation and shows a
 * progress dialog kept in the field LoginResultReceiver dismisses. Action 1 may open purchase, 2
 * opens TransferLicense with the entered key and 3 reopens key input. Any other code transfers the
 * license by access key and returns to main.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.guard.SecurityHelper;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;

public final class SwitchAccountDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SwitchAccountActivity activity;

    public SwitchAccountDialogListener(SwitchAccountActivity switchAccountActivity, int action) {
        this.action = action;
        this.activity = switchAccountActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                SwitchAccountActivity switchAccountActivity = activity;
                switchAccountActivity.jobManager.startCreateCredential(false, switchAccountActivity.linkedAccount, switchAccountActivity.accountKey);
                // The progress dialog is stored on the activity so other code can close it. If
                // showing it fails, the failure is ignored, and the job has already started.
                switchAccountActivity.progressDialog = new ProgressDialog(switchAccountActivity);
                switchAccountActivity.progressDialog.setMessage(switchAccountActivity.getResources().getString(R.string.signing));
                switchAccountActivity.progressDialog.setIndeterminate(true);
                switchAccountActivity.progressDialog.setCancelable(true);
                try {
                    switchAccountActivity.progressDialog.show();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                dialogInterface.dismiss();
                // The purchase screen is skipped when isCesspEnabled is true or
                // showStatusPopupIfNeeded returns true. The second call runs only when the first
                // is false.
                if (SecurityHelper.isCesspEnabled() || PaymentStatusManager.showStatusPopupIfNeeded(activity)) {
                    return;
                }
                Intent createPurchaseIntent = SssHelper.createPurchaseIntent(activity, "switch_account", false);
                createPurchaseIntent.putExtra("from", "switch_account_over_seat");
                activity.startActivity(createPurchaseIntent);
                return;
            case 2:
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.putExtra("GK_KEY", activity.inputAccessKey);
                intent.setClass(activity, TransferLicense.class);
                activity.startActivity(intent);
                return;
            case 3:
                // Action 3 breaks out of the switch and dismisses afterwards, while every other
                // branch dismisses first and returns.
                activity.openInputAccessKey();
                break;
            default:
                dialogInterface.dismiss();
                SwitchAccountActivity switchAccountActivity2 = activity;
                switchAccountActivity2.jobManager.startTransferLicenseByAK(true, switchAccountActivity2.inputAccessKey);
                activity.finishAndGoToMain();
                return;
        }
        dialogInterface.dismiss();
    }
}
