/*
 * Deletes one photo file when the delete dialog's confirm button is clicked. On success it hands
 * the deleted path back to the caller as the dialog's result. The dialog closes whether or not the
 * delete worked.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.DeletePhotoDialog;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

import java.io.File;

final public class DeletePhotoListener implements View.OnClickListener {
    final public DeletePhotoDialog dialog;
    final public String path;

    public DeletePhotoListener(DeletePhotoDialog deletePhotoDialog, String str) {
        dialog = deletePhotoDialog;
        path = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String str;
        File file;
        Intent intent;
        DeletePhotoDialog deletePhotoDialog;
        str = path;
        file = new File(str);
        deletePhotoDialog = dialog;
        // File.delete reports failure by returning false rather than throwing, so a missing or
        // undeletable file ends up in the toast branch.
        if (file.delete()) {
            intent = new Intent(deletePhotoDialog, PhotoActivity.class);
            intent.putExtra("delete_path", str);
            // -1 is RESULT_OK. The path under "delete_path" is returned only on success; a failed
            // delete finishes with no result data.
            deletePhotoDialog.setResult(-1, intent);
        } else {
            Toast.makeText(deletePhotoDialog, "Delete File Error!", 0).show();
        }
        deletePhotoDialog.finish();
    }
}
