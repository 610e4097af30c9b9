/*
 * Forwards a click to autoSaverCheckBox through performClick, so the box toggles and its own
 * listener decides what follows.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class AutoSaverRowClick implements android.view.View.OnClickListener {
    public final AutoSaverActivity activity;

    public AutoSaverRowClick(AutoSaverActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.autoSaverCheckBox.performClick();
    }
}
