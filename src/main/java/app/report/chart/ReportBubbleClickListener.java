/*
 * Handles taps on a report chart bubble by sending an in-app analytics event, tagged with the
 * chart's colour mode, to the FireBaseTracker instance for the chart's context. The tapped view
 * and the chart's display stay as they are.
 */
package app.report.chart;

import android.view.View;

import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class ReportBubbleClickListener implements View.OnClickListener {
    public final CustomBarChart chart;

    public ReportBubbleClickListener(CustomBarChart chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        FireBaseTracker tracker = FireBaseTracker.getInstance(this.chart.context);
        tracker.trackInAppReportBubbleClicked(this.chart.colorMode);
    }
}
