/*
 * Handles a dialog button click by a code fixed at construction. The clicked button's index is
 * ignored.
 */
package app.dialog;

import android.content.DialogInterface;

final public class DialogButtonListener implements DialogInterface.OnClickListener {
    final public int which;

    public DialogButtonListener(int i) {
        which = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Codes 0, 1, 2, 7, 27 and 28 do nothing. 15 cancels the dialog, which also fires any
        // cancel listener. Every other code just dismisses it.
        switch (which) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 27:
            case 28:
                return;
            case 15:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
