// Stand-in for MPAndroidChart's PieChartRenderer (JitPack only, not served here): draws the slices
// (sweep scaled by the animation phase), the highlighted slice pushed outwards, and each slice's
// value (or percentage) and label.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    private final RectF mOval = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        mValuePaint.setColor(Color.WHITE);
    }

    @Override
    public void initBuffers() {
        mOval.setEmpty();
    }

    private boolean isHighlighted(int index) {
        Highlight[] hs = mChart.getHighlighted();
        if (hs == null) {
            return false;
        }
        for (Highlight h : hs) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float[] angles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        for (int i = 0; i < set.getEntryCount() && i < angles.length; i++) {
            float sweep = angles[i] * phaseY;
            float shift = isHighlighted(i) ? set.getSelectionShift() : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cx = center.x + (float) (shift * Math.cos(mid));
            float cy = center.y + (float) (shift * Math.sin(mid));
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mRenderPaint.setColor(set.getColor(i));
            c.drawArc(mOval, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep * phaseX - set.getSliceSpace()), true, mRenderPaint);
            angle += sweep;
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || !set.isDrawValuesEnabled()) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float r = mChart.getRadius() * 0.7f;
        float[] angles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        float sum = set.getYValueSum();
        List<String> labels = data.getXVals();
        mValuePaint.setTextSize(set.getValueTextSize());
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount() && i < angles.length; i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = angles[i] * mAnimator.getPhaseY();
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = center.x + (float) (r * Math.cos(mid));
            float y = center.y + (float) (r * Math.sin(mid));
            // The text is fixed to one decimal with a percent sign, or String.valueOf. The data
            // set's value formatter, which the library applies, is never used.
            String value = mChart.isUsePercentValuesEnabled() && sum > 0f
                    ? String.format(Locale.US, "%.1f %%", Math.abs(e.getY()) / sum * 100f)
                    : String.valueOf(e.getY());
            c.drawText(value, x, y, mValuePaint);
            int xi = e.getXIndex();
            if (xi >= 0 && xi < labels.size() && labels.get(xi) != null) {
                c.drawText(labels.get(xi), x, y + mValuePaint.getTextSize() * 1.2f, mValuePaint);
            }
            angle += sweep;
        }
    }

    /**
     * This draws nothing. The library draws the centre hole and the centre text here.
     */
    @Override
    public void drawExtras(Canvas c) {
    }

    /** Sets where each highlight's marker goes: the middle of its slice's outer edge. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // Nothing is drawn here; the method only places markers, because the shift of highlighted
        // slices happens in drawData. The library draws each highlighted slice in this method.
        PieData data = mChart.getData();
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || indices == null) {
            return;
        }
        float[] absolute = mChart.getAbsoluteAngles();
        float[] angles = mChart.getDrawAngles();
        MPPointF center = mChart.getCenterCircleBox();
        for (Highlight h : indices) {
            int i = (int) h.getX();
            if (i < 0 || i >= angles.length) {
                continue;
            }
            double mid = Math.toRadians(mChart.getRotationAngle() + absolute[i] - angles[i] / 2f);
            float r = mChart.getRadius() + set.getSelectionShift();
            h.setDraw(center.x + (float) (r * Math.cos(mid)), center.y + (float) (r * Math.sin(mid)));
        }
    }
}
