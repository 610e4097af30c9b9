package app.report.list;

import android.content.Intent;
import android.view.View;
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import app.license.LicenseUtils;
import report.ReportUtils;

/**
 * The action of the Fraud Buster (SMS) report card, shown while it has nothing to report: opens
 * Fraud Buster, or the report page when the license has expired.
 */
public final class SymeNixCardListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public SymeNixCardListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        if (LicenseUtils.isLicenseExpired(this.adapter.activity)) {
            ReportUtils.openReportPage(this.adapter.activity, "report_card_symenix");
            return;
        }

        FireBaseTracker.getInstance(this.adapter.activity).trackInAppReportProtectClicked("symenix");
        this.adapter.activity.startActivity(new Intent(this.adapter.activity, SymeNixActivity.class));
    }
}
