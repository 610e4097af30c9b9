// Stand-in for MPAndroidChart's PieRadarChartBase (JitPack only, not served here): a round chart
// centred in the view, with a rotation angle and angle/distance lookups for touches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Keeps a rotation angle, both raw and normalized to 0..360, and maps a touch inside getRadius()
 * to an entry of data set 0. This stub subtracts the rotation before calling getIndexForAngle and
 * ignores the animation phase. MPAndroidChart's highlighter passes the raw touch angle, divided by
 * the pie's y phase, and its getIndexForAngle removes the rotation.
 */
public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected float mRotationAngle;
    protected float mRawRotationAngle;
    protected boolean mRotateEnabled;
    protected boolean mDragDecelerationEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRotationAngle = 270f;
        mRawRotationAngle = 270f;
        mRotateEnabled = true;
    }

    public abstract float getRadius();

    /** The index of the entry at the given angle (degrees, measured from the rotation angle). */
    public abstract int getIndexForAngle(float angle);

    protected abstract void calcMinMax();

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        float pad = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad + legendHeight());
    }

    public MPPointF getCenterOffsets() {
        RectF c = mViewPortHandler.getContentRect();
        return new MPPointF(c.centerX(), c.centerY());
    }

    public MPPointF getCenterCircleBox() {
        return getCenterOffsets();
    }

    /** Angle of a point around the centre, 0 at 3 o'clock, growing clockwise (0..360). */
    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterOffsets();
        double angle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        if (angle < 0) {
            angle += 360.0;
        }
        return (float) angle;
    }

    public float distanceToCenter(float x, float y) {
        MPPointF c = getCenterOffsets();
        return (float) Math.hypot(x - c.x, y - c.y);
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public float getRawRotationAngle() {
        return mRawRotationAngle;
    }

    public void setRotationAngle(float angle) {
        mRawRotationAngle = angle;
        float a = angle % 360f;
        mRotationAngle = a < 0 ? a + 360f : a;
        invalidate();
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    /** Whether a released rotation drag keeps turning (fling); this stand-in records the switch. */
    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || distanceToCenter(x, y) > getRadius()) {
            return null;
        }
        float angle = getAngleForPoint(x, y) - mRotationAngle;
        if (angle < 0) {
            angle += 360f;
        }
        int index = getIndexForAngle(angle);
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(0);
        if (set == null || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        Entry e = set.getEntryForIndex(index);
        return new Highlight(e.getX(), e.getY(), 0);
    }
}
