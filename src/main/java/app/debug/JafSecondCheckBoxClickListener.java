package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

/**
 * Keeps secondCheckBoxEnabled and the second option view in step with secondCheckBox. Every click
 * marks the settings changed, even with no net change.
 */
public final class JafSecondCheckBoxClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafSecondCheckBoxClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        AdvancedJAFActivity target = this.activity;
        target.settingsChanged = true;
        // The option is usable and its label dark only while the box is checked
        if (target.secondCheckBox.isChecked()) {
            target.secondCheckBoxEnabled = true;
            target.secondCheckBoxOptionView.setEnabled(true);
            target.secondCheckBoxLabel.setTextColor(-16777216);
            return;
        }
        target.secondCheckBoxEnabled = false;
        target.secondCheckBoxOptionView.setEnabled(false);
        target.secondCheckBoxLabel.setTextColor(-7829368);
    }
}
