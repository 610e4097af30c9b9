/*
 * Opens the report page under the key "report_alert_noti_scan" for the notification report detail
 * activity each time the bound view is clicked.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailNotificationActivity;

import report.ReportUtils;

public final class NotificationScanListener implements View.OnClickListener {
    public final ReportDetailNotificationActivity activity;

    public NotificationScanListener(ReportDetailNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportUtils.openReportPage(this.activity, "report_alert_noti_scan");
    }
}
