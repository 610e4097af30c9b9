/*
 * Keeps the schedule option of the advanced screen in step with its checkbox and marks the screen
 * as updating. The box drives autoActivateSchedule and whether startTimeLayout is enabled.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class JafCheckBoxClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafCheckBoxClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        AdvancedJAFActivity target = this.activity;
        // updating is set on every click, whichever way the box turned.
        target.updating = true;
        // The option is usable and its label dark only while the box is checked
        if (target.scheduleCheckBox.isChecked()) {
            target.autoActivateSchedule = true;
            target.startTimeLayout.setEnabled(true);
            target.scheduleLabel.setTextColor(-16777216);
            return;
        }
        target.autoActivateSchedule = false;
        target.startTimeLayout.setEnabled(false);
        target.scheduleLabel.setTextColor(-7829368);
    }
}
