/*
 * Opens ReportDetailWtpActivity with report_wtp_page_type 9 and the adapter's pendingCount as
 * time_frame_type, but only when the adapter's access check passes.
 */
package app.report.list;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailWtpActivity;

public final class WtpPage9ReportListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public WtpPage9ReportListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("time_frame_type", this.adapter.pendingCount);
        // The same activity is opened with page types 4, 5 and 6 by other listeners in this
        // package; 9 selects this page.
        intent.putExtra("report_wtp_page_type", 9);
        intent.setClass(this.adapter.activity, ReportDetailWtpActivity.class);
        this.adapter.activity.startActivity(intent);
    }
}
