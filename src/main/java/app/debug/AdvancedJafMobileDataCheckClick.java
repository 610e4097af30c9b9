/*
 * Marks the activity as changed and copies the 3G check box state into turnOff3gEnabled. The save
 * handler compares that field with the stored ITEM_TURN_OFF_3G value.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafMobileDataCheckClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafMobileDataCheckClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.updating = true;
        activity.turnOff3gEnabled = activity.turnOff3gCheckBox.isChecked();
    }
}
