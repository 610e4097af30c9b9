/*
 * Bundles bar data sets for an MPAndroidChart bar chart and sets their bar width in x-axis value
 * units, so each bar fills 85% of one unit step.
 */
package app.report.chart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

public final class CombinedBarData extends BarData {
    public int dataSetCount;
    public int barCount;

    /** The bar width is fixed at 0.85. */
    public CombinedBarData(BarDataSet... barDataSetArr) {
        super(barDataSetArr);
        setBarWidth(0.85f);
    }
}
