// Stand-in for MPAndroidChart's BarEntry (JitPack only, not served here): a bar, either one value or
// a stack of values (yVals) whose sum is the bar's height.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {
    private float[] mYVals;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float value, int xIndex) {
        super(value, xIndex);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        setVals(vals);
    }

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        setVals(vals);
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) {
            for (float v : vals) {
                s += v;
            }
        }
        return s;
    }

    private void setVals(float[] vals) {
        mYVals = vals;
        mNegativeSum = 0f;
        mPositiveSum = 0f;
        if (vals != null) {
            for (float v : vals) {
                if (v <= 0f) {
                    mNegativeSum += Math.abs(v);
                } else {
                    mPositiveSum += v;
                }
            }
        }
        setY(sum(vals));
    }

    public float[] getYVals() {
        // For a bar that is not stacked, MPAndroidChart returns null here. This stub wraps the
        // single y in a one-element array, so getRanges and getStackSize see one segment.
        return mYVals == null ? new float[] {getY()} : mYVals;
    }

    public void setVals(float[] vals, boolean unused) {
        setVals(vals);
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    public float getNegativeSum() {
        return mNegativeSum;
    }

    /** Each stack segment's span: positive values stack up from 0, negative ones down from 0. */
    public Range[] getRanges() {
        float[] vals = getYVals();
        Range[] ranges = new Range[vals.length];
        float neg = -mNegativeSum;
        float pos = 0f;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] < 0f) {
                ranges[i] = new Range(neg, neg - vals[i]);
                neg -= vals[i];
            } else {
                ranges[i] = new Range(pos, pos + vals[i]);
                pos += vals[i];
            }
        }
        return ranges;
    }

    public float getPositiveSum() {
        return isStacked() ? mPositiveSum : Math.max(0f, getY());
    }
}
