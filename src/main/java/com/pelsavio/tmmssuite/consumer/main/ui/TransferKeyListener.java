/*
 * Dialog key listener for TransferLicense. Key code 4 dismisses the dialog and, when
 * finishOnDismiss is set, finishes the activity. Both kinds behave the same.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class TransferKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final TransferLicense license;
    public final boolean finishOnDismiss;

    public TransferKeyListener(int i, TransferLicense transferLicense, boolean z) {
        this.kind = i;
        this.license = transferLicense;
        this.finishOnDismiss = z;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Stays false for every key but 4, so other keys are left to the dialog's own handling;
        // only key 4 is consumed.
        boolean z = false;
        switch (this.kind) {
            case 0:
                if (i == 4) {
                    // The dialog is dismissed before the optional finish, so it closes even when
                    // the activity stays open.
                    dialogInterface.dismiss();
                    if (this.finishOnDismiss) {
                        this.license.finish();
                    }
                    z = true;
                }
                return z;
            default:
                if (i == 4) {
                    dialogInterface.dismiss();
                    if (this.finishOnDismiss) {
                        this.license.finish();
                    }
                    z = true;
                }
                return z;
        }
    }
}
