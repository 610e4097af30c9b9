/*
 * Opens the SymeNix screen from the call report detail activity when the view is clicked, through
 * MpaNetworkUtils.openSymeNixTab.
 */
package app.report.listener;

import android.view.View;

import app.browserhistory.MpaNetworkUtils;

import com.pelsavio.appreport.activity.ReportDetailCallActivity;
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity;

public final class CallSymeNixEntryCopyListener implements View.OnClickListener {
    public final ReportDetailCallActivity activity;

    public CallSymeNixEntryCopyListener(ReportDetailCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ReportDetailCallActivity target = this.activity;
        int defaultTab = SymeNixActivity.defaultTab;
        // Tab 0 is always passed, so the screen opens on that tab no matter what
        // SymeNixActivity.defaultTab holds.
        MpaNetworkUtils.openSymeNixTab(target, 0);
    }
}
