/*
 * Closes the permission alert dialog through finish() when its dismiss control is tapped. It saves
 * no setting and starts no tutorial.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;

public final class AlertDialogDismissClickListener implements View.OnClickListener {

    public final PermissionAlertDialog dialog;

    public AlertDialogDismissClickListener(PermissionAlertDialog activity) {
        this.dialog = activity;
    }

    @Override
    public void onClick(View v) {
        this.dialog.finish();
    }
}
