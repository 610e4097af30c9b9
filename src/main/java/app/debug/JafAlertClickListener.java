/*
 * Handles the two buttons of the alert whose opt-out is stored under if_show_turn_on_jaf_alert.
 * Action 0 unchecks the mode switch. Any other number starts ModeRunnable on a new thread with the
 * controller's handler and activity. Both paths dismiss the dialog and store the inverse of the
 * checkbox.
 */
package app.debug;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.report.listener.ActivityMessageHandler;
import app.settings.PreferenceHelper2;
import app.connectivity.ModeRunnable;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;

public final class JafAlertClickListener implements DialogInterface.OnClickListener {

    public final int actionId;

    public final CheckBox checkBox;

    public final AdvancedJafController controller;

    public JafAlertClickListener(AdvancedJafController advancedJafController, CheckBox checkBox, int i) {
        this.actionId = i;
        this.controller = advancedJafController;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0: {
                this.controller.modeSwitcher.setChecked(false);
                dialogInterface.dismiss();
                // A ticked box stores false, and an unticked one stores true.
                boolean showAgain = !this.checkBox.isChecked();
                PreferenceHelper2.prefs.putBoolean("if_show_turn_on_jaf_alert", showAgain);
                return;
            }
            default: {
                AdvancedJafController target = this.controller;
                OptimizerMainEntry entry = target.entryActivity;
                ActivityMessageHandler handler = target.manager;
                // ModeRunnable gets action 0 and runs on its own thread, so the dialog closes
                // without waiting for it.
                new Thread(new ModeRunnable(handler, entry, 0)).start();
                dialogInterface.dismiss();
                boolean showAgain = !this.checkBox.isChecked();
                PreferenceHelper2.prefs.putBoolean("if_show_turn_on_jaf_alert", showAgain);
                return;
            }
        }
    }
}
