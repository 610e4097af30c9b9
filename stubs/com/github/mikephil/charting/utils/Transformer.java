// Stand-in for MPAndroidChart's Transformer (JitPack only, not served here): maps chart values
// (x, y) to pixels inside the view port's content rectangle. For a horizontal bar chart (swapped)
// x values run down the vertical axis and y values along the horizontal one.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    protected float mXMin;
    protected float mXRange = 1f;
    protected float mYMin;
    protected float mYRange = 1f;
    protected boolean mSwapped;
    protected boolean mInverted;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    public void setSwapped(boolean swapped) {
        mSwapped = swapped;
    }

    public boolean isSwapped() {
        return mSwapped;
    }

    /** Sets whether the value axis runs the other way (top to bottom, or right to left when swapped). */
    public void prepareMatrixOffset(boolean inverted) {
        mInverted = inverted;
    }

    /** Sets the value ranges that fill the content rectangle. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mXRange = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mYRange = deltaY == 0f ? 1f : deltaY;
    }

    public float pixelX(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        if (mSwapped) {
            float f = (y - mYMin) / mYRange;
            return mInverted ? c.right - f * c.width() : c.left + f * c.width();
        }
        return c.left + (x - mXMin) / mXRange * c.width();
    }

    public float pixelY(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        if (mSwapped) {
            return c.top + (x - mXMin) / mXRange * c.height();
        }
        float f = (y - mYMin) / mYRange;
        return mInverted ? c.top + f * c.height() : c.bottom - f * c.height();
    }

    /** Converts pairs of (x, y) values in place to pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i];
            float y = pts[i + 1];
            pts[i] = pixelX(x, y);
            pts[i + 1] = pixelY(x, y);
        }
    }

    /** Converts a rectangle given in values (left = x1, top = y1, right = x2, bottom = y2) to pixels. */
    public void rectValueToPixel(RectF r) {
        float l = pixelX(r.left, r.top);
        float t = pixelY(r.left, r.top);
        float rr = pixelX(r.right, r.bottom);
        float b = pixelY(r.right, r.bottom);
        r.set(Math.min(l, rr), Math.min(t, b), Math.max(l, rr), Math.max(t, b));
    }

    /** The x value at a horizontal pixel (vertical pixel when swapped). */
    public float valueXForPixel(float px, float py) {
        RectF c = mViewPortHandler.getContentRect();
        if (mSwapped) {
            return mXMin + (py - c.top) / c.height() * mXRange;
        }
        return mXMin + (px - c.left) / c.width() * mXRange;
    }

    public MPPointF getPixelForValues(float x, float y) {
        return new MPPointF(pixelX(x, y), pixelY(x, y));
    }
}
