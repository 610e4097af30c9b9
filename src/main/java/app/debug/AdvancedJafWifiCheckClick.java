/*
 * Marks the activity as changed and copies adaptiveModeCheckBox's state into adaptiveModeEnabled,
 * which save stores under the ITEM_TURN_OFF_WIFI key.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafWifiCheckClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafWifiCheckClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.updating = true;
        activity.adaptiveModeEnabled = activity.adaptiveModeCheckBox.isChecked();
    }
}
