/*
 * Persists the check box state as check_risks_without_evrivo on every change, programmatic ones
 * included, and sets the status text to the protect or not-protect string.
 */
package app.evrivo.ui;

import android.widget.CompoundButton;

import com.pelsavio.tmmssuite.consumer.R;

import app.prefs.PrefsHolder;

public final class RiskCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EvriVoFragment fragment;

    public RiskCheckChangeListener(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // EvriVoFragment.onResume reads this key back and treats a missing value as true.
        PrefsHolder.prefs.putBoolean("check_risks_without_evrivo", isChecked);
        EvriVoFragment fragment = this.fragment;
        if (isChecked) {
            fragment.statusText.setText(fragment.getString(R.string.evrivo_setting_protect_app));
            return;
        }
        fragment.statusText.setText(fragment.getString(R.string.evrivo_setting_not_protect_app));
    }
}
