package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

/**
 * Keeps checkBoxEnabled and the option view in step with checkBox. Every click marks the settings
 * changed, even with no net change.
 */
public final class JafCheckBoxClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafCheckBoxClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        AdvancedJAFActivity target = this.activity;
        target.settingsChanged = true;
        // The option is usable and its label dark only while the box is checked
        if (target.checkBox.isChecked()) {
            target.checkBoxEnabled = true;
            target.checkBoxOptionView.setEnabled(true);
            target.checkBoxLabel.setTextColor(-16777216);
            return;
        }
        target.checkBoxEnabled = false;
        target.checkBoxOptionView.setEnabled(false);
        target.checkBoxLabel.setTextColor(-7829368);
    }
}
