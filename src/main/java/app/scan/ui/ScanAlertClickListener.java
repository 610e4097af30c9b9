/*
 * Handles the scan button on the first-scan alert. A running scan shows a conflict dialog and
 * closes the alert; with no usable network it opens a network alert screen for a result; otherwise
 * it starts the device scan and closes the alert.
 */
package app.scan.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.alert.ScanAlertHelper;

import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert;

public final class ScanAlertClickListener implements View.OnClickListener {
    public final FirstScanAlert alert;

    public ScanAlertClickListener(FirstScanAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        ConnectivityManager cm = (ConnectivityManager) this.alert.getApplicationContext().getSystemService("connectivity");
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (ScanAlertHelper.isScanInProgress()) {
            ScanAlertHelper.showConflictDialog(this.alert);
            this.alert.finish();
            return;
        }

        // getActiveNetworkInfo returns null when no network is active, so null and a disconnected
        // network both lead to the network alert, and the first-scan alert stays open.
        if (info == null || !info.isConnectedOrConnecting()) {
            Intent intent = new Intent();
            intent.setClassName(this.alert.getApplicationContext(), "com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud");
            this.alert.startActivityForResult(intent, 0);
        } else {
            // The static flag is set before the launch, so it is already true when
            // DeviceScanActivity starts.
            DeviceScanActivity.fromFirstScanAlert = true;

            Intent it = new Intent(this.alert, DeviceScanActivity.class);

            this.alert.startActivity(it);
            this.alert.finish();
        }
    }
}
