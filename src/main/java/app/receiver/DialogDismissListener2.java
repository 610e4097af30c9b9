/*
 * Click listener that dismisses the SingleChoiceDialog it was given. LockScreenUnlockClickListener
 * wraps it in a debouncer and attaches it to its dialog's cancel layout.
 */
package app.receiver;

import android.view.View;

import app.dialog2.SingleChoiceDialog;

public final class DialogDismissListener2 implements View.OnClickListener {
    public final SingleChoiceDialog dialog;

    public DialogDismissListener2(SingleChoiceDialog singleChoiceDialog) {
        this.dialog = singleChoiceDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
