/*
 * Dialog button listener for TransferLicense; finishOnDismiss decides whether a click also
 * finishes that activity. Kind 0 does not dismiss the dialog itself, while every other kind
 * dismisses it first.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class TransferClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TransferLicense license;
    public final boolean finishOnDismiss;

    public TransferClickListener(int i, TransferLicense transferLicense, boolean z) {
        this.kind = i;
        this.license = transferLicense;
        this.finishOnDismiss = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                if (this.finishOnDismiss) {
                    // With finishOnDismiss false, a kind 0 click does nothing at all.
                    this.license.finish();
                    return;
                }
                return;
            default:
                // The dialog is dismissed even when finishOnDismiss is false, and it is dismissed
                // before the activity finishes.
                dialogInterface.dismiss();
                if (this.finishOnDismiss) {
                    this.license.finish();
                    return;
                }
                return;
        }
    }
}
