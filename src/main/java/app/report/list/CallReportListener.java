/*
 * Opens ReportDetailCallActivity from the adapter's activity when a click passes the adapter's
 * access check, passing pendingCount as the time_frame_type extra.
 */
package app.report.list;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailCallActivity;

public final class CallReportListener implements View.OnClickListener {
    public final ReportMainAdapter adapter;

    public CallReportListener(ReportMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // When isAccessAllowed is false the click does nothing.
        if (!ReportMainAdapter.isAccessAllowed(this.adapter)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("time_frame_type", this.adapter.pendingCount);
        intent.setClass(this.adapter.activity, ReportDetailCallActivity.class);
        this.adapter.activity.startActivity(intent);
    }
}
