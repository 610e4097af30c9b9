package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailPGMActivity;

import report.ReportUtils;

public final class PgmAlertListener implements View.OnClickListener {
    public final ReportDetailPGMActivity activity;

    public PgmAlertListener(ReportDetailPGMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the report page under the fixed key "report_alert_evrivo" for the held activity.
        ReportUtils.openReportPage(this.activity, "report_alert_evrivo");
    }
}
