/*
 * Handles clicks on the promotion shown in the Wi-Fi report detail list, with mode choosing the
 * action. Mode 0 dismisses the promotion from the list, records that it is turned off in
 * preferences and tracks the close event. Every other mode opens the rating page and reports the
 * promotion to telemetry.
 */
package app.report.listener;

import android.view.View;

import app.prefs.PrefsHolder;

import com.pelsavio.appreport.activity.ReportDetailWifiActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import java.util.ArrayList;

public final class WifiPromotionListener implements View.OnClickListener {
    public final int mode;
    public final ReportDetailWifiActivity activity;

    public WifiPromotionListener(ReportDetailWifiActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportDetailWifiActivity activity;
        switch(this.mode) {
            case 0: {
                activity = this.activity;
                ((ArrayList) activity.recyclerAdapter.inflater).remove(activity.pwpPromotionView);
                // The full refresh makes the RecyclerView redraw without the removed promotion
                // row.
                activity.recyclerAdapter.notifyDataSetChanged();
                // Writing false under "wifi_report_detail_pwp_promotion" records the dismissal in
                // the shared editor.
                PrefsHolder.editor.putBoolean("wifi_report_detail_pwp_promotion", false);
                // The activity's simple class name identifies the screen in the close event.
                FireBaseTracker.getInstance(activity).trackClosePWPPromotion(activity.getClass().getSimpleName());
                return;
            }
            default: {
                activity = this.activity;
                int initFlag = ReportDetailWifiActivity.ZERO_VALUE;
                // The activity's simple class name is passed as the source of the rating page
                // request.
                TrackerUtils.openRatingPage(activity, activity.getClass().getSimpleName());
                TelemetryCollectionManager.promotePWPInReportWifi();
            }
        }
    }
}
