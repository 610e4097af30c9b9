// Stand-in for MPAndroidChart's XAxisRenderer (JitPack only, not served here): draws the x axis
// under (or over) the content, or on its left side when the chart is horizontal.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        this.mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    private boolean bottom() {
        XAxis.XAxisPosition p = mXAxis.getPosition();
        return p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTTOM_INSIDE;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        boolean swapped = mTrans.isSwapped();
        mAxisLabelPaint.setTextAlign(swapped ? Paint.Align.RIGHT : Paint.Align.CENTER);
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            String label = mXAxis.getFormattedLabel(i);
            float x = mXAxis.mEntries[i];
            // Horizontal charts always get their labels on the left. The library puts them on the
            // right when the axis position is TOP.
            if (swapped) {
                float py = mTrans.pixelY(x, 0f);
                c.drawText(label, content.left - mXAxis.getXOffset(), py - (fm.ascent + fm.descent) / 2f, mAxisLabelPaint);
            } else {
                float px = mTrans.pixelX(x, 0f);
                // The INSIDE positions are treated like their outside ones, and BOTH_SIDED like
                // TOP. The library moves INSIDE labels into the content and draws BOTH_SIDED
                // labels at both edges.
                float py = bottom() ? content.bottom + mXAxis.getYOffset() : content.top - mXAxis.getYOffset();
                drawLabel(c, label, px, py, new MPPointF(0.5f, bottom() ? 0f : 1f));
            }
        }
    }

    /**
     * Draws one label whose top left is at (x, y) moved left by anchor.x of its width and up by
     * anchor.y of its line height.
     */
    protected void drawLabel(Canvas c, String label, float x, float y, MPPointF anchor) {
        // No rotation is applied here, unlike the library, which rotates each x label by the
        // axis's label rotation angle.
        Paint.Align align = mAxisLabelPaint.getTextAlign();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float dx = -mAxisLabelPaint.measureText(label) * anchor.x;
        float dy = -fm.ascent - lineHeight * anchor.y;
        c.drawText(label, x + dx, y + dy, mAxisLabelPaint);
        mAxisLabelPaint.setTextAlign(align);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float x = mXAxis.mEntries[i];
            if (mTrans.isSwapped()) {
                float py = mTrans.pixelY(x, 0f);
                c.drawLine(content.left, py, content.right, py, mGridPaint);
            } else {
                float px = mTrans.pixelX(x, 0f);
                c.drawLine(px, content.top, px, content.bottom, mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        if (mTrans.isSwapped()) {
            c.drawLine(content.left, content.top, content.left, content.bottom, mAxisLinePaint);
        } else if (bottom()) {
            c.drawLine(content.left, content.bottom, content.right, content.bottom, mAxisLinePaint);
        } else {
            c.drawLine(content.left, content.top, content.right, content.top, mAxisLinePaint);
        }
    }
}
