/*
 * Opens the report page under the key "report_alert_fraud_buster" for the SymeNix report detail
 * activity each time the bound view is clicked.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailSymeNixActivity;

import report.ReportUtils;

public final class SymeNixAlertScanListener implements View.OnClickListener {
    public final ReportDetailSymeNixActivity activity;

    public SymeNixAlertScanListener(ReportDetailSymeNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportUtils.openReportPage(this.activity, "report_alert_fraud_buster");
    }
}
