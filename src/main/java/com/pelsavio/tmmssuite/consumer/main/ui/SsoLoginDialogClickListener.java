/*
 * Handles button presses on dialogs shown by SsoLoginActivity, with dialogAction alone choosing
 * the outcome, not the button pressed. Actions 0 and 2 finish the login screen and open the
 * license transfer screen, while 1 and any other value hand control to redirectByFromPage. Every
 * branch dismisses the dialog as its last step.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.content.Intent;

public final class SsoLoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int dialogAction;
    public final SsoLoginActivity activity;

    public SsoLoginDialogClickListener(SsoLoginActivity activity, int dialogAction) {
        this.dialogAction = dialogAction;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int noPage;
        SsoLoginActivity activity = this.activity;
        switch (dialogAction) {
            case 0: {
                noPage = SsoLoginActivity.NO_PAGE;

                Intent intent = new Intent();
                intent.setClass(activity, TransferLicense.class);
                // Clears telemetryPending before the login screen finishes, in the same order as
                // the full-license path of SsoResultReceiver.
                activity.telemetryPending = false;
                activity.finish();
                // The transfer screen starts after finish(), so the login screen does not stay
                // behind it on the back stack.
                activity.startActivity(intent);
                dialog.dismiss();
                return;
            }
            case 1: {
                noPage = SsoLoginActivity.NO_PAGE;

                // Return navigation is left to the activity, which uses its own fromPage.
                activity.redirectByFromPage();
                dialog.dismiss();
                return;
            }
            case 2: {
                noPage = SsoLoginActivity.NO_PAGE;

                Intent intent = new Intent();
                intent.setClass(activity, TransferLicense.class);
                activity.telemetryPending = false;
                activity.finish();
                activity.startActivity(intent);
                dialog.dismiss();
                return;
            }
            default: {
                noPage = SsoLoginActivity.NO_PAGE;

                activity.redirectByFromPage();
                dialog.dismiss();
                return;
            }
        }
    }
}
