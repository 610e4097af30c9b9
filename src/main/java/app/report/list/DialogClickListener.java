package app.report.list;

import android.content.Intent;
import android.view.View;
import com.pelsavio.callblock.ui.CallblockIntroActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import app.license.LicenseUtils;
import report.ReportUtils;

/**
 * The action of the call report card, shown while call blocking has nothing to report: opens call
 * blocking, or the report page when the license has expired.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public DialogClickListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        if (LicenseUtils.isLicenseExpired(this.adapter.activity)) {
            ReportUtils.openReportPage(this.adapter.activity, "report_card_call");
            return;
        }

        FireBaseTracker.getInstance(this.adapter.activity).trackInAppReportProtectClicked("call_block");
        this.adapter.activity.startActivity(new Intent(this.adapter.activity, CallblockIntroActivity.class));
    }
}
