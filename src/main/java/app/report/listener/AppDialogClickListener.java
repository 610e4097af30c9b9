/*
 * Shows the app report detail activity's choice dialog in mode 8 when the view is clicked. The
 * dialog is built once, kept in the activity's stateHolder and reused, and a click while it is
 * showing does nothing.
 */
package app.report.listener;

import android.view.View;

import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailAppActivity;

public final class AppDialogClickListener implements View.OnClickListener {
    public final ReportDetailAppActivity activity;

    public AppDialogClickListener(ReportDetailAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportDetailAppActivity a = this.activity;
        ChoiceDialog d = a.stateHolder;
        if(d == null || !d.isShowing()) {
            d = a.stateHolder;
            if(d == null) {
                // On the first click the dialog gets the activity as its callback, and storing it
                // in stateHolder lets later clicks reuse it.
                d = new ChoiceDialog(a, 8, a.buildWarningItems());
                a.stateHolder = d;
                d.callback = a;
                d.showDialog();
                return;
            }
            // A reused dialog gets a fresh warning list so each showing matches the current
            // warnings.
            d.setItems(a.buildWarningItems());
            d.showDialog();
        }
    }
}
