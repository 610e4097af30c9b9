/*
 * Toggles an ImproveCheckboxPreference when its checkbox view is clicked, then reports the new
 * value to the preference's change listener. If no change listener is set, the click does nothing,
 * not even the toggle.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.preference.Preference;
import android.view.View;

public final class CheckboxClickListener implements View.OnClickListener {
    public final ImproveCheckboxPreference preference;

    public CheckboxClickListener(ImproveCheckboxPreference improveCheckboxPreference) {
        this.preference = improveCheckboxPreference;
    }

    @Override
    public void onClick(View v) {
        ImproveCheckboxPreference improveCheckboxPreference = this.preference;
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = improveCheckboxPreference.getOnPreferenceChangeListener();
        if (onPreferenceChangeListener != null) {
            // The flipped state is applied before the listener runs, so the listener sees the
            // preference already updated. The listener's boolean return value is ignored.
            boolean z = !improveCheckboxPreference.isChecked();
            improveCheckboxPreference.setChecked(z);
            onPreferenceChangeListener.onPreferenceChange(improveCheckboxPreference, Boolean.valueOf(z));
        }
    }
}
