/*
 * Click handler for the SIM watch setting of a LostDeviceProtectionFragment. A click on one
 * particular view flips the switch first; any other clicked view uses the switch state as it
 * stands. When that state differs from simWatchEnabled, the handler stores it under SIMWATCH in
 * SecurityHelper's MMKV store and updates the status text. When turning on, it also saves the
 * current SIM IMSI if that differs from the saved one.
 */
package app.receiver;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import app.guard.SecurityHelper;
import app.util.SimUtils;

import com.tencent.mmkv.MMKV;

public final class SimWatchToggleListener implements View.OnClickListener {
    public final LostDeviceProtectionFragment fragment;

    public SimWatchToggleListener(LostDeviceProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        LostDeviceProtectionFragment fragment = this.fragment;
        if (id == 2131363009) {
            CompoundButton simWatchSwitch = fragment.simWatchSwitch;
            simWatchSwitch.setChecked(!simWatchSwitch.isChecked());
        }
        boolean checked = fragment.simWatchSwitch.isChecked();
        fragment.simWatchSwitch.setChecked(checked);
        // Comparing with simWatchEnabled means clicks that leave the state unchanged do nothing.
        // Storage, text and IMSI are touched only on a real change.
        if (fragment.simWatchEnabled != checked) {
            fragment.simWatchEnabled = checked;
            MMKV mmkv = SecurityHelper.mmkv;
            // A null MMKV store skips persistence, but the fragment state and status text still
            // change.
            if (mmkv != null) {
                mmkv.putBoolean("SIMWATCH", checked);
            }
            fragment.simWatchStatusText.setText(checked ? 2131888353 : 2131886816);
            Context applicationContext = fragment.getActivity().getApplicationContext();
            if (checked) {
                MMKV storedPrefs = SecurityHelper.mmkv;
                String savedImsi = null;
                if (storedPrefs != null) {
                    savedImsi = storedPrefs.getString("SimIMSI", null);
                }
                String currentImsi = SimUtils.getImsi(applicationContext);
                // Store the current SIM identity when it differs from the saved one
                if (savedImsi == null ? currentImsi != null : !savedImsi.equals(currentImsi)) {
                    SecurityHelper.saveSimImsi(currentImsi);
                }
            }
        }
    }
}
