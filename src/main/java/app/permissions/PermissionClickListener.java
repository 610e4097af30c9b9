/*
 * Handles clicks on the combo permissions screen, with the action code given at construction
 * choosing the behaviour. Action 0 ends the screen with result code 0. Any other action records
 * telemetry and a tracking event, then clears the controller's pending request. Unless every
 * permission is already granted, it then asks the controller to request permissions, passing 200
 * as the argument.
 */
package app.permissions;

import android.view.View;

import app.log.AppGlobals;
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class PermissionClickListener implements View.OnClickListener {
    public final int action;
    public final ComboPermissionsActivity activity;

    public PermissionClickListener(ComboPermissionsActivity comboPermissionsActivity, int i) {
        this.action = i;
        this.activity = comboPermissionsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ComboPermissionsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Close the screen without requesting permissions
                activity.setResult(0);
                activity.finish();
                return;
            default:
                TelemetryCollectionManager.firstPermissionAllowNow();
                PermissionController controller = activity.getPermissionController();
                FireBaseTracker.getInstance(AppGlobals.appContext).trackMOBPermissionRequestBtnClicked();
                controller.pendingRequest = null;
                // When every permission is already granted, the request is skipped so the user is
                // not prompted again.
                if (!controller.isAllGranted()) {
                    controller.requestPermissions(200L);
                }
                return;
        }
    }
}
