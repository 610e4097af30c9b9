// Stand-in for MPAndroidChart's IDataSet (JitPack only, not served here): a labelled list of entries
// with colours.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    List<T> getEntries();

    String getLabel();

    int getColor();

    int getColor(int index);

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    int getValueTextColor();

    float getValueTextSize();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    YAxis.AxisDependency getAxisDependency();

    void calcMinMax();
}
