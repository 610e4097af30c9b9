/*
 * Forwards a click to the schedule checkbox. Tapping the surrounding view then toggles the box and
 * runs its own listener, just as a direct tap would.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class JafCheckBoxProxyClickListener implements View.OnClickListener {

    public final AdvancedJAFActivity activity;

    public JafCheckBoxProxyClickListener(AdvancedJAFActivity advancedJAFActivity) {
        this.activity = advancedJAFActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.scheduleCheckBox.performClick();
    }
}
