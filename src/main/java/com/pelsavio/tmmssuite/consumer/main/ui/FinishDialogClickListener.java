/*
 * Dialog button listener for SendLogsActivity: a click dismisses the dialog that was clicked and
 * then finishes the activity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class FinishDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SendLogsActivity activity;

    public FinishDialogClickListener(SendLogsActivity sendLogsActivity, int i) {
        this.action = i;
        this.activity = sendLogsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The action code selects a case, but cases 0, 1 and default run the same steps. Any value
        // therefore dismisses the dialog and finishes the activity.
        switch (this.action) {
            case 0:
                int i2 = SendLogsActivity.DEFAULT_VALUE;
                SendLogsActivity sendLogsActivity = this.activity;
                dialogInterface.dismiss();
                sendLogsActivity.finish();
                return;
            case 1:
                int i3 = SendLogsActivity.DEFAULT_VALUE;
                SendLogsActivity sendLogsActivity2 = this.activity;
                dialogInterface.dismiss();
                sendLogsActivity2.finish();
                return;
            default:
                int i4 = SendLogsActivity.DEFAULT_VALUE;
                SendLogsActivity sendLogsActivity3 = this.activity;
                dialogInterface.dismiss();
                sendLogsActivity3.finish();
                return;
        }
    }
}
