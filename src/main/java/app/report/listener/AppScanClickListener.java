/*
 * Opens the report page under the key "report_alert_scan" for the app report detail activity each
 * time the bound view is clicked.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailAppActivity;

import report.ReportUtils;

public final class AppScanClickListener implements View.OnClickListener {
    public final ReportDetailAppActivity activity;

    public AppScanClickListener(ReportDetailAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportUtils.openReportPage(this.activity, "report_alert_scan");
    }
}
