package app.report.chart;

import chart.model.BarData;
import chart.model.LabeledBarDataSet;

import java.util.ArrayList;

public final class CombinedBarData extends BarData {
    public int dataSetCount;
    public int barCount;

    /**
     * The bounds start inverted so notifyDataChanged can narrow them from the first values. The
     * bar width is then fixed at 0.85.
     */
    public CombinedBarData(LabeledBarDataSet... barDataSetArr) {
        this.yMax = -3.4028235E38f;
        this.yMin = Float.MAX_VALUE;
        this.xMax = -3.4028235E38f;
        this.xMin = Float.MAX_VALUE;
        this.leftAxisMax = -3.4028235E38f;
        this.leftAxisMin = Float.MAX_VALUE;
        this.rightAxisMax = -3.4028235E38f;
        this.rightAxisMin = Float.MAX_VALUE;
        ArrayList list = new ArrayList();
        for (LabeledBarDataSet barDataSet : barDataSetArr) {
            list.add(barDataSet);
        }
        this.dataSets = list;
        notifyDataChanged();
        this.barWidth = 0.85f;
    }
}
