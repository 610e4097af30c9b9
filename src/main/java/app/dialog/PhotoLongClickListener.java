/*
 * Starts or extends multi-selection when a photo is long-pressed. The photo's path joins
 * selectedPaths, the first selection opens a contextual action mode, and the action mode title
 * shows the current count.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;

final public class PhotoLongClickListener implements AdapterView.OnItemLongClickListener {
    final public PhotoActivity activity;

    public PhotoLongClickListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        PhotoViewHolder tag = (PhotoViewHolder) view.getTag();
        PhotoActivity photoActivity = activity;
        // Equivalent to: add when the row has no view-holder tag, or when its path is not selected
        // yet. A tagged row that is already selected is left alone.
        if ((tag != null && !photoActivity.selectedPaths.contains(photoActivity.photoPaths.get(i))) || tag == null) {
            photoActivity.selectedPaths.add((String) photoActivity.photoPaths.get(i));
            // A size of 1 means this press began the selection, so the action mode is created only
            // then. Later presses reuse actionMode and only refresh the count; the third photo,
            // for example, formats the title with "3".
            if (photoActivity.selectedPaths.size() == 1) {
                photoActivity.actionMode = photoActivity.startActionMode(new ActionModeCallback(photoActivity, 0));
                photoActivity.actionMode.setTitle(String.format(photoActivity.getString(2131888283), String.valueOf(photoActivity.selectedPaths.size())));
                photoActivity.inSelectionMode = true;
            }
            photoActivity.actionMode.setTitle(String.format(photoActivity.getString(2131888283), String.valueOf(photoActivity.selectedPaths.size())));
        }
        // Returning true consumes the long press, so no normal item click fires for it.
        return true;
    }
}
