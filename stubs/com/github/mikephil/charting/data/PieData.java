// Stand-in for MPAndroidChart's PieData (JitPack only, not served here): one pie data set and, in
// the older API, the slice labels.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(dataSet);
        mXVals.addAll(xVals);
    }

    public PieDataSet getDataSet() {
        return mDataSets.isEmpty() ? null : mDataSets.get(0);
    }

    public float getYValueSum() {
        PieDataSet set = getDataSet();
        return set == null ? 0f : set.getYValueSum();
    }
}
