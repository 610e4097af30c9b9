/*
 * On click, opens the rating page from the owner adapter's activity with the "ReportMainActivity"
 * source tag, then reports the promotion to TelemetryCollectionManager.
 */
package app.report.list;

import android.view.View;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

public final class ReportPwpClickListener implements View.OnClickListener {
    public final ReportMainAdapter owner;

    public ReportPwpClickListener(ReportMainAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        TrackerUtils.openRatingPage(this.owner.activity, "ReportMainActivity");
        TelemetryCollectionManager.promotePWPInReport();
    }
}
