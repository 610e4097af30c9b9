/*
 * On tap, hands the adapter's current selection set to the dialog's callback if one is set, then
 * dismisses the dialog either way. The set passed is the adapter's own set, not a copy.
 */
package app.report2;

import android.view.View;

import java.util.HashSet;

public final class ConfirmClickListener implements View.OnClickListener {
    public final ChoiceDialog dialog;

    public ConfirmClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onSelectionChanged(this.dialog.adapter == null ? null : (HashSet) this.dialog.adapter.host);
        }
        this.dialog.dismiss();
    }
}
