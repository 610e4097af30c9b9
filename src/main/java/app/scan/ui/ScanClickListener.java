/*
 * Routes clicks on the scan status screen to one of four actions chosen by mode: opening the
 * device scan screen, opening the scan results screen, starting a manual scan, or hiding
 * offlineLayout. The scan-now path (mode 2) runs three gates in order. First a license check shows
 * a dialog and stops. Then a conflict check defers to a scan already running. Last, a network
 * check sends an offline device to a cloud network alert. Only when all three pass is the scan
 * screen opened with its start flag set.
 */
package app.scan.ui;

import app.feature.FeatureGate;
import app.alert.ScanAlertHelper;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import app.log.Logger2;
import app.receiver.DialogClickHandler;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud;
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;

public final class ScanClickListener implements View.OnClickListener {
    public final int mode;
    public final ScanStatusFragment fragment;

    public ScanClickListener(ScanStatusFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScanStatusFragment scanStatusFragment = this.fragment;
        switch (this.mode) {
            case 0:
                String str = ScanStatusFragment.TAG;
                scanStatusFragment.getClass();
                Intent intent = new Intent(scanStatusFragment.appContext, (Class<?>) DeviceScanActivity.class);
                intent.putExtra("is_source", "security_scan");
                intent.addFlags(268435456);
                intent.addFlags(536870912);
                scanStatusFragment.startActivity(intent);
                return;
            case 1:
                String str2 = ScanStatusFragment.TAG;
                scanStatusFragment.getClass();
                // Unlike the other launches, the results screen is built from scannerActivity
                // rather than appContext.
                Intent intent2 = new Intent(scanStatusFragment.scannerActivity, (Class<?>) ScanningResultActivity.class);
                intent2.addFlags(536870912);
                intent2.addFlags(268435456);
                scanStatusFragment.startActivity(intent2);
                return;
            case 2:
                // Without a license the method stops here. The dialog's message resource depends
                // on SecurityHelper.isCesspEnabled(), and its negative button is wired to
                // DialogClickHandler in mode 11.
                if (!FeatureGate.isLicensed(1, scanStatusFragment.appContext)) {
                    Logger2.log(ScanStatusFragment.TAG, "License expired!");
                    DialogBuilder dialogBuilder = new DialogBuilder(scanStatusFragment.getActivity());
                    dialogBuilder.message = scanStatusFragment.getResources().getString(SecurityHelper.isCesspEnabled() ? 2131887291 : 2131887290);
                    dialogBuilder.canceledOnTouchOutside = true;
                    dialogBuilder.setNegativeButton(2131887572, new DialogClickHandler(scanStatusFragment, 11));
                    dialogBuilder.create().show();
                    return;
                }
                Logger2.log(ScanStatusFragment.TAG, "ThreatScanner click ScanNow");
                // A scan already reported as running by ScanAlertHelper wins over the manual
                // request: a conflict dialog is shown and nothing is launched.
                if (ScanAlertHelper.isScanInProgress()) {
                    Logger2.log(ScanStatusFragment.TAG, "Yes,ManualScanConflictWithAU.");
                    ScanAlertHelper.showConflictDialog(null);
                    return;
                }
                Logger2.log(ScanStatusFragment.TAG, "No, no conflict,startActivity:ScanningActivity.");
                // Connected-or-connecting counts as online, so a network still coming up does not
                // divert to the alert. A null active network takes the alert path.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) scanStatusFragment.appContext.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    // Setting this static flag before the launch is the only difference from the
                    // mode 0 path, which opens the same screen without it.
                    DeviceScanActivity.isToStartScan = true;
                    Intent intent3 = new Intent(scanStatusFragment.appContext, (Class<?>) DeviceScanActivity.class);
                    intent3.putExtra("is_source", "security_scan");
                    intent3.addFlags(268435456);
                    intent3.addFlags(536870912);
                    scanStatusFragment.startActivity(intent3);
                    return;
                }
                Intent intent4 = new Intent(scanStatusFragment.appContext, (Class<?>) NetworkAlert4Cloud.class);
                intent4.putExtra("alert_type", 2);
                // Started for a result with request code 0 and alert_type 2, so the result returns
                // to this fragment's onActivityResult.
                scanStatusFragment.startActivityForResult(intent4, 0);
                return;
            default:
                scanStatusFragment.offlineLayout.setVisibility(8);
                return;
        }
    }
}
