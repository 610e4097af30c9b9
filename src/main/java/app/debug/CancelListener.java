/*
 * Handles the cancelling of a dialog by an action number fixed at construction.
 */
package app.debug;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final int actionId;

    public CancelListener(int i) {
        this.actionId = i;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Every number except 0 dismisses the dialog. Case 1 breaks and the others return, which
        // has the same effect.
        switch (this.actionId) {
            case 0:
                // The dialog is left as it is
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
