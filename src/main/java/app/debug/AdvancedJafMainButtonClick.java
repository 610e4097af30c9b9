/*
 * Forwards a click to thresholdCheckBox through performClick, so the box toggles and its own
 * listener runs just as for a direct tap on it.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafMainButtonClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafMainButtonClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.thresholdCheckBox.performClick();
    }
}
