/*
 * Dismisses the dialog on tap without calling its callback, so no selection is reported.
 */
package app.report2;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final ChoiceDialog dialog;

    public CancelClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        SelectionCallback callback = this.dialog.callback;
        this.dialog.dismiss();
    }
}
