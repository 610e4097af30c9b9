// Stand-in for MPAndroidChart's BarDataSet (JitPack only, not served here): bars, stacked or not,
// with the space between bars (setBarSpacePercent) and the highlight colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarSpace = 0.15f;
    private int mHighLightColor = Color.BLACK;
    private int mHighLightAlpha = 120;
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private int mBarBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public BarDataSet(String label, List<BarEntry> values) {
        super(values, label);
    }

    @Override
    protected void calcMinMax(BarEntry e) {
        // An unstacked bar always pulls the range to include 0, so values from 3 to 8 give a
        // minimum of 0. MPAndroidChart uses the raw y for an unstacked bar and would give a
        // minimum of 3.
        float low = e.isStacked() ? -e.getNegativeSum() : Math.min(0f, e.getY());
        float high = e.isStacked() ? e.getPositiveSum() : Math.max(0f, e.getY());
        mYMin = Math.min(mYMin, low);
        mYMax = Math.max(mYMax, high);
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
    }

    @Override
    public boolean isStacked() {
        return getStackSize() > 1;
    }

    @Override
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : mValues) {
            size = Math.max(size, e.getYVals().length);
        }
        return size;
    }

    /** Space between bars as a percentage of the bar slot (0..100). */
    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(100f, percent)) / 100f;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    @Override
    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    public void setBarBorderColor(int color) {
        mBarBorderColor = color;
    }

    @Override
    public int getBarBorderColor() {
        return mBarBorderColor;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    @Override
    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }
}
