/*
 * On click, when ReportMainAdapter.isAccessDenied returns true, starts ReportDetailWifiActivity
 * from the adapter's activity.
 */
package app.report.list;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appreport.activity.ReportDetailWifiActivity;

public final class WifiDetailClickListener implements View.OnClickListener {
    public final ReportMainAdapter owner;

    public WifiDetailClickListener(ReportMainAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!ReportMainAdapter.isAccessDenied(this.owner)) return;
        Intent intent = new Intent();
        // The adapter's pendingCount travels as the "time_frame_type" extra.
        intent.putExtra("time_frame_type", this.owner.pendingCount);
        intent.setClass(this.owner.activity, ReportDetailWifiActivity.class);
        this.owner.activity.startActivity(intent);
    }
}
