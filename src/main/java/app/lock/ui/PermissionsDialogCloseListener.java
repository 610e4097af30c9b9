/*
 * Click listener that finishes the PermissionsDialogActivity passed to its constructor, closing
 * that screen whenever the attached view is clicked.
 */
package app.lock.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.parentalControls.page.PermissionsDialogActivity;

public final class PermissionsDialogCloseListener implements View.OnClickListener {
    public final PermissionsDialogActivity activity;

    public PermissionsDialogCloseListener(PermissionsDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
