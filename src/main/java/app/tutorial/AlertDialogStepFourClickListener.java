/*
 * Opens the permission tutorial from the alert dialog with the fixed arguments 4 and 71. Unlike
 * the grant and step-two handlers, it writes no setting.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

public final class AlertDialogStepFourClickListener implements View.OnClickListener {

    public final PermissionAlertDialog dialog;

    public AlertDialogStepFourClickListener(PermissionAlertDialog activity) {
        this.dialog = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionTutorialActivity.start(this.dialog, 4, 71);
    }
}
