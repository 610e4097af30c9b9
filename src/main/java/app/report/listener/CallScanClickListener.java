/*
 * Opens the report page under the key "report_alert_fraud_buster" for the call report detail
 * activity each time the bound view is clicked.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailCallActivity;

import report.ReportUtils;

public final class CallScanClickListener implements View.OnClickListener {
    public final ReportDetailCallActivity activity;

    public CallScanClickListener(ReportDetailCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportUtils.openReportPage(this.activity, "report_alert_fraud_buster");
    }
}
