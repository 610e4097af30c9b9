/*
 * Handles clicks on dialogs shown by ExtendProtection, and the action code given at construction
 * picks the branch. Action 0 starts a fake sign-in if needed, dismisses the dialog and finishes
 * the activity. Any other code dismisses the dialog and calls startMainEntry(false).
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class ExtendProtectionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ExtendProtection protection;

    public ExtendProtectionDialogListener(ExtendProtection extendProtection, int action) {
        this.action = action;
        this.protection = extendProtection;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ExtendProtection extendProtection = protection;
        switch (action) {
            case 0:
                // The fake sign-in starts only when both checks fail, so an existing real or fake
                // login is left as it is.
                if (!extendProtection.networkJobManager.isLogin() && !extendProtection.networkJobManager.isLoginWithFakeAccount()) {
                    extendProtection.networkJobManager.startFakeSignIn(false);
                }
                dialogInterface.dismiss();
                extendProtection.finish();
                return;
            default:
                String str = ExtendProtection.TAG;
                dialogInterface.dismiss();
                extendProtection.startMainEntry(false);
                return;
        }
    }
}
