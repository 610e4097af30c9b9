/*
 * Closes the dialog it was given when clicked. Modes 0 through 4 and any other value all end in
 * the same dismiss call.
 */
package app.callblock.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import kotlin.Unit;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final int mode;

    /**
     * The mode is stored, but it only selects between branches that behave identically.
     */
    public DialogDismissClickListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        switch (mode) {
            case 0:
                Unit unit = Unit.INSTANCE;
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
