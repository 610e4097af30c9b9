// Stand-in for MPAndroidChart's BarChartRenderer (JitPack only, not served here): draws each bar
// (each stack segment in its own colour) from 0 to its value, scaled by the animation phase, the
// values above the bars and the highlighted bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChartRenderer extends DataRenderer {
    protected BarChart mChart;
    protected final RectF mBarRect = new RectF();
    protected final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        mBarRect.setEmpty();
    }

    private float halfWidth(BarData data, IBarDataSet set) {
        return data.getBarWidth() * (1f - set.getBarSpace()) / 2f;
    }

    /** The bar's rectangle in pixels, from y1 to y2 (values). */
    protected RectF barRect(Transformer trans, float x, float half, float y1, float y2) {
        float phase = mAnimator.getPhaseY();
        mBarRect.set(x - half, y2 * phase, x + half, y1 * phase);
        trans.rectValueToPixel(mBarRect);
        return mBarRect;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(c, data.getDataSetByIndex(i), i);
        }
    }

    /** Draws the bars of one data set. */
    protected void drawDataSet(Canvas c, IBarDataSet set, int index) {
        // Bars get no shadow and no border here. The library draws a shadow behind each bar when
        // the chart enables bar shadows, and a border when the data set's border width is above
        // zero.
        BarData data = mChart.getBarData();
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        float half = halfWidth(data, set);
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        for (int i = 0; i < count && i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float[] vals = e.getYVals();
            if (vals.length <= 1) {
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(barRect(trans, e.getX(), half, 0f, e.getY()), mRenderPaint);
                continue;
            }
            float pos = 0f;
            float neg = 0f;
            for (int k = 0; k < vals.length; k++) {
                float v = vals[k];
                float from;
                float to;
                if (v >= 0f) {
                    from = pos;
                    to = pos + v;
                    pos = to;
                } else {
                    from = neg;
                    to = neg + v;
                    neg = to;
                }
                mRenderPaint.setColor(set.getColor(k));
                c.drawRect(barRect(trans, e.getX(), half, from, to), mRenderPaint);
            }
        }
    }

    /** Sets mBarRect to the bar from y1 to y2 (values, scaled by the animation) around x, in pixels. */
    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        barRect(trans, x, barWidthHalf, y2, y1);
    }

    /** Where the marker of a highlighted bar goes: the top centre of the bar. */
    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        high.setDraw(bar.centerX(), bar.top);
    }

    /** Whether the entry is among those that the x animation has drawn so far. */
    protected boolean isInBoundsX(Entry e, IBarDataSet set) {
        if (e == null) {
            return false;
        }
        int index = set.getEntries().indexOf(e);
        return index >= 0 && index < set.getEntryCount() * mAnimator.getPhaseX();
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        List<IBarDataSet> sets = data.getDataSets();
        for (IBarDataSet set : sets) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float y = e.getY() * mAnimator.getPhaseY();
                // Labels come from String.valueOf, with whole numbers shown without a fraction
                // (3.0 gives "3"). The library formats them through the data set's value formatter
                // instead.
                String text = e.getY() == (long) e.getY() ? String.valueOf((long) e.getY()) : String.valueOf(e.getY());
                if (trans.isSwapped()) {
                    float px = trans.pixelX(e.getX(), y);
                    float py = trans.pixelY(e.getX(), y) + mValuePaint.getTextSize() / 3f;
                    c.drawText(text, px + mValuePaint.measureText(text), py, mValuePaint);
                } else {
                    // Every label sits 5 px above the bar's end, negative bars included, and bars
                    // not yet reached by the x animation still get labels. The library puts
                    // negative values' labels below the bar and labels only the bars drawn so far.
                    c.drawText(text, trans.pixelX(e.getX(), y), trans.pixelY(e.getX(), y) - 5f, mValuePaint);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null || indices == null) {
            return;
        }
        for (Highlight h : indices) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i).getX() == h.getX()) {
                    e = set.getEntryForIndex(i);
                    break;
                }
            }
            if (e == null) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            // This always covers the whole bar from 0 to its total and ignores the highlight's
            // stack index. The library highlights only the touched stack segment unless full-bar
            // highlighting is enabled.
            RectF r = barRect(trans, e.getX(), halfWidth(data, set), 0f, e.getY());
            if (trans.isSwapped()) {
                h.setDraw(r.right, r.centerY());
            } else {
                h.setDraw(r.centerX(), r.top);
            }
            c.drawRect(r, mHighlightPaint);
        }
    }

    /** Sets where each highlight's marker goes (top centre of its bar) without drawing. */
    public void placeHighlights(Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null || indices == null) {
            return;
        }
        for (Highlight h : indices) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() == h.getX()) {
                    RectF r = barRect(mChart.getTransformer(set.getAxisDependency()), e.getX(), halfWidth(data, set), 0f, e.getY());
                    h.setDraw(r.centerX(), r.top);
                    break;
                }
            }
        }
    }
}
