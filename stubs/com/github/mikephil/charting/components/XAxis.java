// Stand-in for MPAndroidChart's XAxis (JitPack only, not served here): the horizontal axis and where
// its labels go. Labels are placed on the entries' x positions.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private final java.util.List<String> mValues = new java.util.ArrayList<>();

    /** Labels by x index (older API: the chart data's x values). */
    public void setValues(java.util.List<String> values) {
        mValues.clear();
        if (values != null) {
            mValues.addAll(values);
        }
    }

    @Override
    public String getFormattedLabel(int index) {
        if (mAxisValueFormatter == null && index >= 0 && index < mEntryCount) {
            int x = Math.round(mEntries[index]);
            if (x >= 0 && x < mValues.size()) {
                return mValues.get(x);
            }
        }
        return super.getFormattedLabel(index);
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    /** Labels sit on whole x values (one per entry index). */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
        int first = (int) Math.ceil(min);
        int last = (int) Math.floor(max);
        int count = Math.max(0, last - first + 1);
        int step = 1;
        while (count / step > mLabelCount && mLabelCount > 0) {
            step++;
        }
        mEntryCount = count == 0 ? 0 : (count + step - 1) / step;
        mEntries = new float[mEntryCount];
        for (int i = 0; i < mEntryCount; i++) {
            mEntries[i] = first + i * step;
        }
    }
}
