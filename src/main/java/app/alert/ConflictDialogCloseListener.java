/*
 * Click handler that closes the ConflictDialog activity it was built with; any click on the
 * attached view just finishes it.
 */
package app.alert;

import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog;

public final class ConflictDialogCloseListener implements View.OnClickListener {
    public final ConflictDialog dialog;

    public ConflictDialogCloseListener(ConflictDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.finish();
    }
}
