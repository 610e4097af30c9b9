/*
 * Handles two buttons on the scan settings screen by mode. Mode 0 asks the hosting activity to
 * show dialog 10111. Any other mode starts an update through showUpdatingState, unless ScanManager
 * reports a scan running, in which case a conflict screen opens instead.
 */
package app.scan.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;

import app.scan7.ScanManager;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ScanSettingsFragment settingsFragment;

    public SettingsClickListener2(ScanSettingsFragment scanSettingsFragment, int i) {
        this.mode = i;
        this.settingsFragment = scanSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScanSettingsFragment scanSettingsFragment = this.settingsFragment;
        switch (this.mode) {
            case 0:
                String str = ScanSettingsFragment.TAG;
                ((ThreatScannerMain) scanSettingsFragment.getActivity()).showDialog(10111);
                return;
            default:
                String str2 = ScanSettingsFragment.TAG;
                if (ScanManager.isScanning()) {
                    Intent intent = new Intent();
                    // The conflict screen is addressed by class name inside this app's own package
                    // and is told conflict type 1.
                    intent.setClassName(scanSettingsFragment.appContext.getPackageName(), "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
                    intent.putExtra("Au_Scan_Conflict_Type", 1);
                    scanSettingsFragment.startActivity(intent);
                    return;
                }
                scanSettingsFragment.showUpdatingState();
                return;
        }
    }
}
