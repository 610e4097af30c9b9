/*
 * Handles a click on the other-sites card as a chain of checks where the first match acts: a
 * denied access check does nothing, an expired license opens the report_card_other page, and after
 * tracking, missing accessibility shows single dialog (0, 9), disabled category selection shows
 * multi dialog 6, and a noneMatched result over shownList shows list dialog 9.
 */
package app.report.list;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.callbacks2.VpnUtil;
import app.license.LicenseUtils;

import category.CategorySelection;

import report.ReportUtils;

public final class WtpOtherCardListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public WtpOtherCardListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        if (LicenseUtils.isLicenseExpired(this.adapter.activity)) {
            ReportUtils.openReportPage(this.adapter.activity, "report_card_other");
            return;
        }

        // Tracking runs before the remaining checks, so each allowed, licensed click is counted
        // even when no later branch acts.
        FireBaseTracker.getInstance(this.adapter.activity).trackInAppReportProtectClicked("wtp_other");

        if (!this.adapter.isAccessibilityEnabled()) {
            ReportMainAdapter.showSingleDialog(this.adapter, 0, 9);
        } else if (!CategorySelection.isEnabled()) {
            ReportMainAdapter.showMultiDialog(this.adapter, 6);
        } else if (com.google.common.util.concurrent.e_2.noneMatched(this.adapter.excludes, this.adapter.shownList)) {
            this.adapter.showListDialog(9, this.adapter.buildItems(this.adapter.shownList));
        } else if (com.google.common.util.concurrent.e_2.isNoneTrusted(this.adapter.excludes, this.adapter.shownList) && !VpnUtil.isVpnConnected()) {
            // Reached only when isNoneTrusted is true and no VPN is connected; if this condition
            // also fails the click ends with no visible result.
            com.google.common.util.concurrent.f.resetVpnState(this.adapter.activity);
        }
    }
}
