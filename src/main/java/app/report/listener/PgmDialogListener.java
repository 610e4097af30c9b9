/*
 * Shows the PGM report detail activity's choice dialog in mode 2 on click. The dialog is created
 * lazily, cached in the activity's choiceDialog field and reused, and a click while it is visible
 * does nothing.
 */
package app.report.listener;

import android.view.View;

import app.compat2.AppCallbackAdapter;
import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailPGMActivity;

public final class PgmDialogListener implements View.OnClickListener {
    public final ReportDetailPGMActivity activity;

    public PgmDialogListener(ReportDetailPGMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportDetailPGMActivity target = this.activity;
        ChoiceDialog dialog = target.choiceDialog;
        if(dialog == null || !dialog.isShowing()) {
            dialog = target.choiceDialog;
            if(dialog == null) {
                dialog = new ChoiceDialog(target, 2, null);
                target.choiceDialog = dialog;
                // The callback is an AppCallbackAdapter built from the activity and the tag 12.
                dialog.callback = new AppCallbackAdapter(target, 12);
                dialog.showDialog();
                return;
            }
            // The mode is reset to 2 before each reuse.
            dialog.setMode(2);
            dialog.showDialog();
        }
    }
}
