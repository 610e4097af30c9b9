// Stand-in for MPAndroidChart's PieChart (JitPack only, not served here): slices sized by each
// entry's share of the total, values shown raw or as percentages.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;

/**
 * Slice angles are each entry's absolute y over the set's y sum times 360, with running totals
 * kept for touch lookup, and are all 0 when the sum is 0. MPAndroidChart scales by a settable
 * maximum angle instead.
 */
public class PieChart extends PieRadarChartBase<PieData> {
    protected boolean mUsePercentValues;
    protected float[] mDrawAngles;
    protected float[] mAbsoluteAngles;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
        mDrawAngles = new float[0];
        mAbsoluteAngles = new float[0];
    }

    @Override
    protected void calcMinMax() {
        PieDataSet set = mData.getDataSet();
        int n = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[n];
        mAbsoluteAngles = new float[n];
        float sum = set == null ? 0f : set.getYValueSum();
        float total = 0f;
        for (int i = 0; i < n; i++) {
            mDrawAngles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            total += mDrawAngles[i];
            mAbsoluteAngles[i] = total;
        }
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    public float[] getAbsoluteAngles() {
        return mAbsoluteAngles;
    }

    @Override
    public float getRadius() {
        float shift = mData != null && mData.getDataSet() != null ? mData.getDataSet().getSelectionShift() : 0f;
        return Math.max(0f, Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f - shift);
    }

    @Override
    public int getIndexForAngle(float angle) {
        // The angle is already measured from the rotation, so with absolute angles 90 and 360 an
        // angle of 100 gives index 1. MPAndroidChart's own getIndexForAngle subtracts the rotation
        // itself.
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (mAbsoluteAngles[i] > angle) {
                return i;
            }
        }
        return -1;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mRenderer == null) {
            return;
        }
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawValues(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }
}
