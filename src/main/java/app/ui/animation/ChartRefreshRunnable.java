/*
 * Holds a chart and four offsets fixed at construction, so setViewPortOffsets can be deferred and
 * run later, for example posted to the chart's thread.
 */
package app.ui.animation;

import com.pelsavio.appreport.custom.mpandroidchart.CustomBarChart;

/**
 * Captures four floats and applies them to the chart's view-port offsets when run.
 */
public final class ChartRefreshRunnable implements Runnable {
    public final CustomBarChart chart;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ChartRefreshRunnable(CustomBarChart chart, float left, float top, float right, float bottom) {
        this.chart = chart;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void run() {
        chart.setViewPortOffsets(left, top, right, bottom);
    }
}
