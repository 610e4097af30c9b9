/*
 * Forwards a click to lowPowerCheckBox. The box toggles and runs its own click listener, just as a
 * direct tap on it would.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class JafSwitchProxyClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafSwitchProxyClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.lowPowerCheckBox.performClick();
    }
}
