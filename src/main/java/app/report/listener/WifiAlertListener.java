/*
 * Opens the report page under the key "report_alert_wifi_checker" for the Wi-Fi report detail
 * activity each time the bound view is clicked.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailWifiActivity;

import report.ReportUtils;

public final class WifiAlertListener implements View.OnClickListener {
    public final ReportDetailWifiActivity activity;

    public WifiAlertListener(ReportDetailWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportUtils.openReportPage(this.activity, "report_alert_wifi_checker");
    }
}
