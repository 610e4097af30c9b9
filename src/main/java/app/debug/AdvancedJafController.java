/*
 * Holds the views, handler and progress dialog behind the advanced section of the main entry, and
 * tears them down. showProgress builds and shows a new indeterminate dialog on each call, and
 * dismissProgress hides it. release unregisters listenerRef from the battery scheduler, hides the
 * dialog and drops the handler's pending messages.
 */
package app.debug;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import app.phoneonly.PhoneOnlyController;
import app.report.listener.ActivityMessageHandler;
import app.util.AppUtils;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

public final class AdvancedJafController {
    public Switcher autoSwitcher;
    public TextView autoStatusText;
    public View emptyView;
    public OptimizerMainEntry entryActivity;
    /**
     * This must be the very object added to the scheduler's listeners. ControllerRef keeps the
     * default identity equality, so release finds it only by reference.
     */
    public ControllerRef listenerRef;
    public ActivityMessageHandler manager;
    public Switcher modeSwitcher;
    public ProgressDialog progressDialog;
    public TextView modeStatusText;
    public TextView summaryText;
    public TextView titleText;
    public View contentView;

    public static void showProgress(AdvancedJafController controller, int i) {
        controller.progressDialog = new ProgressDialog(controller.entryActivity);
        controller.progressDialog.setIndeterminate(true);
        controller.progressDialog.setCancelable(true);
        controller.progressDialog.setMessage(controller.entryActivity.getString(i));
        // Action 0 of CancelListener takes no step of its own on cancel.
        controller.progressDialog.setOnCancelListener(new CancelListener(0));
        // A failed show is ignored, and the field still holds the dialog that never appeared.
        try {
            controller.progressDialog.show();
        } catch (Exception e) {
        }
    }

    public final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppUtils.dismissDialog(this.progressDialog);
    }

    public final void release() {
        PhoneOnlyController controller = this.entryActivity.batteryManager.scheduler;
        ControllerRef ref = this.listenerRef;
        // The lock is the listener list itself, so the removal cannot overlap other code that
        // synchronizes on that list.
        synchronized (controller.listeners) {
            controller.listeners.remove(ref);
        }
        dismissProgress();
        this.manager.removeCallbacksAndMessages(null);
    }
}
