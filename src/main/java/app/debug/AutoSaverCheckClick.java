/*
 * Handles the auto-saver check box. A new check opens dialog 4 instead of enabling anything at
 * once. An uncheck turns the saver off in settings right away, disables the options (isChecked is
 * false here) and sets pendingSave.
 */
package app.debug;

import android.view.View;
import android.widget.CheckBox;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class AutoSaverCheckClick implements android.view.View.OnClickListener {
    public final AutoSaverActivity activity;

    public AutoSaverCheckClick(AutoSaverActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            activity.showDialog(4);
        } else {
            activity.settings.setAutoSaverEnabled(false);
            activity.setOptionsEnabled(((CheckBox) v).isChecked());
            activity.pendingSave = true;
        }
    }
}
