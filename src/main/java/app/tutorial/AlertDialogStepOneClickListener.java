/*
 * Opens the permission tutorial from the alert dialog with the fixed arguments 0 and 7. Unlike the
 * grant and step-two handlers, it writes no setting.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

public final class AlertDialogStepOneClickListener implements View.OnClickListener {

    public final PermissionAlertDialog dialog;

    public AlertDialogStepOneClickListener(PermissionAlertDialog activity) {
        this.dialog = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionTutorialActivity.start(this.dialog, 0, 7);
    }
}
