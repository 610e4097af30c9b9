/*
 * Forwards a tap to the activity's mobile-data checkbox through performClick, so the checkbox
 * toggles and its own listener runs.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class ProxyClickListener implements View.OnClickListener {
    public final AutoSaverActivity activity;

    public ProxyClickListener(AutoSaverActivity autoSaverActivity) {
        this.activity = autoSaverActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.mobileDataCheckBox.performClick();
    }
}
