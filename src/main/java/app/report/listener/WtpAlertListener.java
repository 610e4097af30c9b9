/*
 * Opens the report page for the WTP report detail activity on click, using the key stored in the
 * activity's alertKey field.
 */
package app.report.listener;

import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailWtpActivity;

import report.ReportUtils;

public final class WtpAlertListener implements View.OnClickListener {
    public final ReportDetailWtpActivity activity;

    public WtpAlertListener(ReportDetailWtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportDetailWtpActivity activity = this.activity;
        // The key is read at click time, so a change to alertKey after the listener is attached
        // takes effect.
        ReportUtils.openReportPage(activity, activity.alertKey);
    }
}
