/*
 * Keeps the threshold option of the advanced screen in step with its checkbox and marks the screen
 * as updating. The box drives autoActivateThreshold and whether endTimeLayout is enabled.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class JafSecondCheckBoxClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafSecondCheckBoxClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        AdvancedJAFActivity target = this.activity;
        target.updating = true;
        // The option is usable and its label dark only while the box is checked
        if (target.thresholdCheckBox.isChecked()) {
            target.autoActivateThreshold = true;
            target.endTimeLayout.setEnabled(true);
            target.thresholdLabel.setTextColor(-16777216);
            return;
        }
        target.autoActivateThreshold = false;
        target.endTimeLayout.setEnabled(false);
        target.thresholdLabel.setTextColor(-7829368);
    }
}
