/*
 * Reacts to a switch toggle according to the type given at construction. Type 0 does nothing. Any
 * other type stores the new checked state under the fingerprint-unlock preference key and logs it
 * together with PrefsHolder.fingerprintState().
 */
package app.dialog2;

import android.widget.CompoundButton;

import app.log.Logger2;

import app.prefs.PrefsHolder;

public final class FingerprintSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;

    public FingerprintSwitchListener(int type) {
        this.type = type;
    }

    private final void handleToggle(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (this.type) {
            case 0: {
                break;
            }
            default: {
                // Written on every toggle, even if the stored value is already the same.
                PrefsHolder.prefs.putBoolean("use_fingerprint_for_unlock", isChecked);
                Logger2.info("TMMS Fingerprint Settings: " + isChecked + " , " + PrefsHolder.fingerprintState());
            }
        }
    }
}
