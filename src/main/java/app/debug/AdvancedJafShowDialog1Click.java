/*
 * Sets updating so that a later save will write, then opens the activity's managed dialog with id
 * 1 through Activity.showDialog, which builds it through onCreateDialog.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafShowDialog1Click implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafShowDialog1Click(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.updating = true;
        activity.showDialog(1);
    }
}
