/*
 * Shows the SymeNix report detail activity's choice dialog in mode 11 on click. The dialog is
 * created once, kept in the activity's choiceDialog field and reused, and a click while it is
 * visible has no effect.
 */
package app.report.listener;

import android.view.View;

import app.dispatch2.TaggedHolder;
import app.report2.ChoiceDialog;

import com.pelsavio.appreport.activity.ReportDetailSymeNixActivity;

public final class SymeNixDialogListener implements View.OnClickListener {
    public final ReportDetailSymeNixActivity activity;

    public SymeNixDialogListener(ReportDetailSymeNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportDetailSymeNixActivity a = this.activity;
        ChoiceDialog d = a.choiceDialog;
        if(d == null || !d.isShowing()) {
            d = a.choiceDialog;
            if(d == null) {
                d = new ChoiceDialog(a, 11, null);
                a.choiceDialog = d;
                // The callback is a TaggedHolder built from the activity and the tag 6.
                d.callback = new TaggedHolder((Object) a, 6);
                d.showDialog();
                return;
            }
            // The mode is reset to 11 before each reuse.
            d.setMode(11);
            d.showDialog();
        }
    }
}
