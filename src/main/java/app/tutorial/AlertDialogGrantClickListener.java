/*
 * Handles the grant button of the permission alert: it may record the choice, then opens the
 * permission tutorial with the fixed arguments 3 and 64.
 */
package app.tutorial;

import android.view.View;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;

import app.guard.SecurityHelper;

public final class AlertDialogGrantClickListener implements View.OnClickListener {

    public final PermissionAlertDialog dialog;

    public AlertDialogGrantClickListener(PermissionAlertDialog activity) {
        this.dialog = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionAlertDialog activity = this.dialog;
        // The flag is written only when showFromMain is set. A null settings store skips the
        // write, but the tutorial still starts.
        if (activity.showFromMain) {
            MMKV mmkv = SecurityHelper.settingsStore;
            if (mmkv != null) {
                mmkv.putBoolean("alert_window_and_usage_access", true);
            }
        }
        PermissionTutorialActivity.start(activity, 3, 64);
    }
}
