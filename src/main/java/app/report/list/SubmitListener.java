package app.report.list;

import android.content.Intent;
import android.view.View;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import app.license.LicenseUtils;
import report.ReportUtils;

/**
 * The action of the notification report card, shown while notification checking has nothing to
 * report: opens the system's notification-access settings that the check needs, or the report
 * page when the license has expired.
 */
public final class SubmitListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public SubmitListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        if (LicenseUtils.isLicenseExpired(this.adapter.activity)) {
            ReportUtils.openReportPage(this.adapter.activity, "report_card_notification");
            return;
        }

        FireBaseTracker.getInstance(this.adapter.activity).trackInAppReportProtectClicked("notification");
        this.adapter.activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
