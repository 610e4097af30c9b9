/*
 * Forwards a click to turnOff3gCheckBox through performClick, so the box toggles and its own
 * listener runs just as for a direct tap on it.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafMobileDataButtonClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafMobileDataButtonClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.turnOff3gCheckBox.performClick();
    }
}
