/*
 * Chooses between two choice dialogs on the Wi-Fi report detail activity depending on location
 * access. When access is granted the activity's secondDialog is shown in mode 7, and otherwise its
 * firstDialog is shown in mode 1. Each dialog is created lazily, cached on the activity and
 * reused, and a click while the chosen dialog is visible does nothing.
 */
package app.report.listener;

import android.os.Build;
import android.view.View;

import app.dispatch2.InstanceIdStore;
import app.dispatch4.MultiRoleHandler;
import app.renvedor.LocationHelper;
import app.permission.util.SystemUtils;
import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailWifiActivity;

public final class WifiPermissionListener implements View.OnClickListener {
    public final ReportDetailWifiActivity activity;

    public WifiPermissionListener(ReportDetailWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ChoiceDialog dialog;
        // Because && binds tighter than ||, below API 23 this branch is taken without checking
        // whether location is enabled. On API 23 and above it needs either location permission and
        // location turned on, so fine permission with location off goes to the firstDialog branch.
        if(Build.VERSION.SDK_INT < 23 || (SystemUtils.hasPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION")
                || SystemUtils.hasPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION")) && LocationHelper.isLocationEnabled()) {
            ReportDetailWifiActivity target = this.activity;
            dialog = target.secondDialog;
            if(dialog != null && dialog.isShowing()) {
                return;
            }

            dialog = target.secondDialog;
            if(dialog == null) {
                dialog = new ChoiceDialog(target, 7, null);
                target.secondDialog = dialog;
                // The callback of the mode 7 dialog is an InstanceIdStore wrapping the activity.
                dialog.callback = new InstanceIdStore((Object) target);
                dialog.showDialog();
                return;
            }
            // A reused dialog gets its mode set back to 7 before being shown.
            dialog.setMode(7);
            dialog.showDialog();
            return;
        }
        ReportDetailWifiActivity target = this.activity;
        dialog = target.firstDialog;
        if(dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = target.firstDialog;
        if(dialog == null) {
            // The mode 1 dialog handles missing permission, missing location services, or both.
            dialog = new ChoiceDialog(target, 1, null);
            target.firstDialog = dialog;
            // The callback of the mode 1 dialog is a MultiRoleHandler built from the activity and
            // the tag 6.
            dialog.callback = new MultiRoleHandler(target, 6);
            dialog.showDialog();
            return;
        }
        dialog.setMode(1);
        dialog.showDialog();
    }
}
