/*
 * Handles dialog cancellation for MainUIHelper, choosing between two behaviors by kind. Kind 0
 * dismisses the dialog, builds a SupportLogManager on the main entry and calls backupCacheFile
 * with 102. Every other kind finishes the main entry activity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

import app.lock4.SupportLogManager;

public final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final MainUIHelper mainUIHelper;

    public ExitDialogCancelListener(MainUIHelper mainUIHelper, int i) {
        this.kind = i;
        this.mainUIHelper = mainUIHelper;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                TmmsSuiteComMainEntry tmmsSuiteComMainEntry = this.mainUIHelper.mainEntry;
                new SupportLogManager(tmmsSuiteComMainEntry);
                SupportLogManager.backupCacheFile(102);
                break;
            default:
                this.mainUIHelper.mainEntry.finish();
                break;
        }
    }
}
