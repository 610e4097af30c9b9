/*
 * Shows the notification report detail activity's choice dialog in mode 13 on click. The dialog is
 * created once, stored in the activity's choiceDialog field and reused on later clicks, and a
 * click while it is visible is ignored.
 */
package app.report.listener;

import android.view.View;

import app.common.callback.ForwardingHandler;
import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailNotificationActivity;

public final class NotificationDialogListener implements View.OnClickListener {
    public final ReportDetailNotificationActivity activity;

    public NotificationDialogListener(ReportDetailNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportDetailNotificationActivity a = this.activity;
        ChoiceDialog d = a.choiceDialog;
        if(d == null || !d.isShowing()) {
            d = a.choiceDialog;
            if(d == null) {
                d = new ChoiceDialog(a, 13, null);
                a.choiceDialog = d;
                // A ForwardingHandler wrapping the activity receives the dialog's callbacks.
                d.callback = new ForwardingHandler(a);
                d.showDialog();
                return;
            }
            // The mode is set again before each reuse so the dialog shows in mode 13.
            d.setMode(13);
            d.showDialog();
        }
    }
}
