/*
 * Checkbox listener for the scan settings screen whose mode picks the setting: 0 app privacy scan,
 * 1 PUA cleaner scan, 2 SD card scan, any other value realtime scan. Each branch saves the new
 * value, then updates the view model's MutableStateFlow in a compareAndSet retry loop so a
 * concurrent update is not lost. Modes 0, 1 and the default also report a click event to
 * FireBaseTracker; mode 2 may additionally post a storage permission request through the state.
 */
package app.scan.ui;

import android.widget.CompoundButton;

import app.log.AppGlobals;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.license.LicenseUtils;
import app.prefs.PrefsHolder;
import app.permission.util.SystemUtils;
import app.scan7.ScanSettings;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ScanToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ScanSettingsFragment2 owner;

    public ScanToggleListener(ScanSettingsFragment2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: /* Privacy Scan Toggle */
                ScanSettingsViewModel vm0 = owner.getViewModel();
                // A null view model throws a NullPointerException; every branch checks the same
                // way before using it.
                if (vm0 == null) throw null;
                // With an expired license the change is neither saved, put into the state, logged
                // nor tracked.
                if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    ScanSettings.store.encode("is_app_privacy_scan", isChecked);
                    MutableStateFlow state0;
                    Object value0;
                    // Reads the current value and retries compareAndSet until no other writer
                    // replaced it in between.
                    do {
                        state0 = vm0.state;
                        value0 = state0.getValue();
                    } while (!state0.compareAndSet(value0, UiState.copy((UiState) value0, 0, false, false, 0, isChecked, false, 0, false, 0, 0, false, 2031)));
                    Logger2.info("ScanSettings", "app privacy scan status changed to " + (isChecked ? "ON" : "OFF"));
                    FireBaseTracker.getInstance(AppGlobals.appContext).trackClickEvent((!isChecked) ? "EV_AppPrivacyScan_Off_Click" : "EV_AppPrivacyScan_On_Click");
                }
                return;
            case 1: /* PUA Cleaner Toggle */
                ScanSettingsViewModel vm1 = owner.getViewModel();
                if (vm1 == null) throw null;
                // Unlike mode 0, this setting is saved whatever the license state.
                ScanSettings.store.encode("is_pua_cleaner_scan", isChecked);
                MutableStateFlow state1;
                Object value1;
                do {
                    state1 = vm1.state;
                    value1 = state1.getValue();
                } while (!state1.compareAndSet(value1, UiState.copy((UiState) value1, 0, false, false, 0, false, false, 0, false, 0, 0, isChecked, 1023)));
                Logger2.info("ScanSettings", "pua cleaner scan status changed to " + (isChecked ? "ON" : "OFF"));
                FireBaseTracker.getInstance(AppGlobals.appContext).trackClickEvent((!isChecked) ? "EV_PuaCleanerScan_Off_Click" : "EV_PuaCleanerScan_On_Click");
                return;
            case 2: /* SD Card Scan Toggle */
                ScanSettingsViewModel vm2 = owner.getViewModel();
                if (vm2 == null) throw null;
                // 1. Persist the toggle state
                vm2.repository.setSdCardScanEnabled(isChecked);
                Logger2.info("ScanSettings", "storage (SD card) scan status changed to " + (isChecked ? "ON" : "OFF"));
                // 2. Update UI state
                MutableStateFlow state2;
                Object value2;
                do {
                    state2 = vm2.state;
                    value2 = state2.getValue();
                } while (!state2.compareAndSet(value2, UiState.copy((UiState) value2, 0, false, false, 0, false, isChecked, 0, false, 0, 0, false, 2015)));
                // 3. If enabling, check if storage permissions are already granted
                if (!isChecked) {
                    return;
                }
                if (!SystemUtils.hasStorageAccess(AppGlobals.appContext)) {
                    Logger2.info("ScanSettings", "user want to enable storage (SD card) scan without storage permission, start request.");
                    // hasRequested reads a stored flag keyed on WRITE_EXTERNAL_STORAGE; if it is
                    // set or the device runs Android 11 or later the state gets request value 2,
                    // otherwise 3, each written through the same retry loop on state2.
                    boolean hasRequested = PrefsHolder.prefs.getBoolean(PrefsHolder.keyFor("android.permission.WRITE_EXTERNAL_STORAGE"), false);
                    Object requestValue;
                    if (hasRequested || DeviceUtil2.isAndroid11OrLater()) {
                        do {
                            requestValue = state2.getValue();
                        } while (!state2.compareAndSet(requestValue, UiState.copy((UiState) requestValue, 0, false, false, 0, false, false, 0, false, 0, 2, false, 1535)));
                    } else {
                        do {
                            requestValue = state2.getValue();
                        } while (!state2.compareAndSet(requestValue, UiState.copy((UiState) requestValue, 0, false, false, 0, false, false, 0, false, 0, 3, false, 1535)));
                    }
                }
                return;
            default: /* Realtime Scan Toggle */
                ScanSettingsViewModel vm3 = owner.getViewModel();
                if (vm3 == null) throw null;
                // persistLevel runs only after the new realtime value has been stored.
                ScanSettings.store.encode("is_realtime_scan", isChecked);
                vm3.persistLevel();
                MutableStateFlow state3;
                Object value3;
                do {
                    state3 = vm3.state;
                    value3 = state3.getValue();
                } while (!state3.compareAndSet(value3, UiState.copy((UiState) value3, 0, isChecked, false, 0, false, false, 0, false, 0, 0, false, 2045)));
                Logger2.info("ScanSettings", "realtime scan status changed to " + (isChecked ? "ON" : "OFF"));
                FireBaseTracker.getInstance(AppGlobals.appContext).trackClickEvent((!isChecked) ? "EV_RealTimeScan_Off_Click" : "EV_RealTimeScan_On_Click");
        }
    }
}
