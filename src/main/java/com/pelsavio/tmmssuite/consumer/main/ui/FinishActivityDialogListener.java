/*
 * Dialog button listener that closes the dialog and then finishes the SsoLoginActivity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class FinishActivityDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SsoLoginActivity activity;

    public FinishActivityDialogListener(SsoLoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Both branches do the same thing, so every action value, 0 or any other, dismisses and
        // finishes.
        switch (action) {
            case 0:
                dialog.dismiss();
                activity.finish();
                break;
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }
}
