/*
 * Handles a tap on the Wi-Fi checker report card: once the adapter check passes it logs the click,
 * then opens the report page, a location dialog or the multi dialog, in that order of priority.
 */
package app.report.list;

import android.os.Build;
import android.view.View;

import app.license.LicenseUtils;
import app.renvedor.LocationHelper;
import app.permission.util.SystemUtils;

import com.pelsavio.appreport.activity.ReportMainActivity;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import report.ReportUtils;

public final class WifiCheckClickListener implements View.OnClickListener {
    public final ReportMainAdapter owner;

    public WifiCheckClickListener(ReportMainAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ReportMainAdapter adapter = this.owner;
        // Continues only when isAccessDenied returns true; otherwise the tap is ignored and
        // nothing is logged.
        if (!ReportMainAdapter.isAccessDenied(adapter)) {
            return;
        }
        FireBaseTracker.getInstance(adapter.activity).trackInAppReportProtectClicked("wifi");
        // An expired license together with the premium A/B flag sends the user to the report page
        // instead of any dialog.
        if (LicenseUtils.isLicenseExpired(adapter.activity) && ABTest.isWiFiCheckerPremiumMUI()) {
            ReportUtils.openReportPage(adapter.activity, "report_card_wifi_checker");
            return;
        }
        ReportMainActivity activity = adapter.activity;
        // Neither location permission granted, or location services off
        if (Build.VERSION.SDK_INT >= 23 && (!SystemUtils.hasPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                && !SystemUtils.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") || !LocationHelper.isLocationEnabled())) {
            // Below API 23 the Build check skips this branch, since runtime permissions start at
            // that level, and the multi dialog is shown directly.
            ReportMainAdapter.showSingleDialog(adapter, 1, 8);
            return;
        }
        ReportMainAdapter.showMultiDialog(adapter, 7);
    }
}
