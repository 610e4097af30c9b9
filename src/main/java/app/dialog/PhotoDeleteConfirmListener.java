/*
 * Handles the confirm button of the photo deletion prompts, by a mode fixed at construction. Mode
 * 0, and any mode other than 1, shows dialog 263 and starts a DeletePhotosTask with argument 0 or
 * 1 respectively. Mode 1 deletes the single file at pendingPath right inside the click callback.
 */
package app.dialog;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

import java.io.File;

final public class PhotoDeleteConfirmListener implements DialogInterface.OnClickListener {
    final public int mode;
    final public PhotoActivity activity;

    public PhotoDeleteConfirmListener(PhotoActivity photoActivity, int i) {
        mode = i;
        activity = photoActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PhotoActivity photoActivity;
        switch (this.mode) {
            case 0:
                photoActivity = activity;
                photoActivity.showDialog(263);
                new DeletePhotosTask(photoActivity, 0).execute(new Void[0]);
                return;
            case 1:
                photoActivity = activity;
                // When the file cannot be deleted, the list is left as is and no message appears.
                if (new File(photoActivity.pendingPath).delete()) {
                    // Only the first entry equal to pendingPath is removed, and the method returns
                    // at once, so no index shifts during the loop. The adapter is refreshed before
                    // updateEmptyState runs.
                    for (int i2 = 0; i2 < photoActivity.photoPaths.size(); i2++) {
                        if (((String) photoActivity.photoPaths.get(i2)).equals(photoActivity.pendingPath)) {
                            photoActivity.photoPaths.remove(i2);
                            photoActivity.adapter.notifyDataSetChanged();
                            photoActivity.updateEmptyState();
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                photoActivity = activity;
                photoActivity.showDialog(263);
                new DeletePhotosTask(photoActivity, 1).execute(new Void[0]);
                return;
        }
    }
}
