/*
 * Dismisses the dialog on any button or item click, whatever index is passed in.
 */
package app.debug;

import android.content.DialogInterface;

public final class DialogDismissClick implements android.content.DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissClick(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
