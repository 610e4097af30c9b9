// Stand-in for MPAndroidChart's IBarDataSet (JitPack only, not served here): a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    boolean isStacked();

    int getStackSize();

    int getHighLightColor();

    int getHighLightAlpha();

    float getBarSpace();

    int getBarShadowColor();

    int getBarBorderColor();
}
