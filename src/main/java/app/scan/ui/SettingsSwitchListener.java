/*
 * Persists three scan-setting switches to ScanSettings.store and updates the matching status text.
 * Mode 0 stores is_auto_update, mode 1 stores is_auto_scan_by_valid_update, and any other mode
 * stores is_auto_update_needs_wifi. The value is written before any view is touched, so it is
 * saved even if a later view update throws.
 */
package app.scan.ui;

import android.widget.CompoundButton;

import app.scan7.ScanSettings;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ScanSettingsFragment settingsFragment;

    public SettingsSwitchListener(ScanSettingsFragment scanSettingsFragment, int i) {
        this.mode = i;
        this.settingsFragment = scanSettingsFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                ScanSettingsFragment scanSettingsFragment = this.settingsFragment;
                ScanSettings.store.putBoolean("is_auto_update", z);
                // Turning auto-update off sets updateLayout, uriPrivacy and realtimeLayout to
                // visibility 8, and turning it on sets them back to 0. All three views always
                // change together with the switch.
                if (!z) {
                    scanSettingsFragment.privacyStatus.setText(2131886816);
                    scanSettingsFragment.updateLayout.setVisibility(8);
                    scanSettingsFragment.uriPrivacy.setVisibility(8);
                    scanSettingsFragment.realtimeLayout.setVisibility(8);
                } else {
                    scanSettingsFragment.privacyStatus.setText(2131888644);
                    scanSettingsFragment.updateLayout.setVisibility(0);
                    scanSettingsFragment.uriPrivacy.setVisibility(0);
                    scanSettingsFragment.realtimeLayout.setVisibility(0);
                }
                break;
            case 1:
                ScanSettingsFragment scanSettingsFragment2 = this.settingsFragment;
                ScanSettings.store.putBoolean("is_auto_scan_by_valid_update", z);
                // The false case here, and in the default mode, uses the same string resource as
                // the false case of mode 0.
                scanSettingsFragment2.scanStatus.setText(z ? 2131886384 : 2131886816);
                return;
            default:
                ScanSettingsFragment scanSettingsFragment3 = this.settingsFragment;
                ScanSettings.store.putBoolean("is_auto_update_needs_wifi", z);
                scanSettingsFragment3.realtimeStatus.setText(z ? 2131887580 : 2131886816);
                break;
        }
    }
}
