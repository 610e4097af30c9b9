/*
 * Closes the delete-photo dialog on click without deleting anything or setting a result, so the
 * caller gets the default canceled result.
 */
package app.dialog;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.DeletePhotoDialog;

final public class FinishDialogListener implements View.OnClickListener {
    final public DeletePhotoDialog dialog;

    public FinishDialogListener(DeletePhotoDialog deletePhotoDialog) {
        dialog = deletePhotoDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        dialog.finish();
    }
}
