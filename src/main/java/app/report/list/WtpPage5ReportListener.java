/*
 * Opens ReportDetailWtpActivity with report_wtp_page_type 5 and the adapter's pendingCount as
 * time_frame_type, but only when the adapter's access check passes.
 */
package app.report.list;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailWtpActivity;

public final class WtpPage5ReportListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public WtpPage5ReportListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("time_frame_type", this.adapter.pendingCount);
        // The same activity is opened with page types 4, 6 and 9 by other listeners in this
        // package; 5 selects this page.
        intent.putExtra("report_wtp_page_type", 5);
        intent.setClass(this.adapter.activity, ReportDetailWtpActivity.class);
        this.adapter.activity.startActivity(intent);
    }
}
