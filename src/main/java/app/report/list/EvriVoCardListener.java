/*
 * On a click that passes the access check, an expired license opens the report page for
 * report_card_evrivo; otherwise the click is sent to FireBaseTracker and a single dialog is shown
 * with arguments 2 and 7.
 */
package app.report.list;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.license.LicenseUtils;

import report.ReportUtils;

public final class EvriVoCardListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public EvriVoCardListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        // This path returns before tracking, so clicks with an expired license are not counted.
        if (LicenseUtils.isLicenseExpired(this.adapter.activity)) {
            ReportUtils.openReportPage(this.adapter.activity, "report_card_evrivo");
            return;
        }

        FireBaseTracker.getInstance(this.adapter.activity).trackInAppReportProtectClicked("evrivo");
        ReportMainAdapter.showSingleDialog(this.adapter, 2, 7);
    }
}
