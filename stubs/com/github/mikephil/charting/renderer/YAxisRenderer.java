// Stand-in for MPAndroidChart's YAxisRenderer (JitPack only, not served here): draws a value axis on
// the left or right of the content, or along its top/bottom when the chart is horizontal.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        this.mYAxis = yAxis;
    }

    private boolean left() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            String label = mYAxis.getFormattedLabel(i);
            float v = mYAxis.mEntries[i];
            // Horizontal layout is handled here through the transformer's swapped flag, whereas
            // MPAndroidChart draws horizontal bar charts with a separate renderer class.
            if (mTrans.isSwapped()) {
                mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
                float px = mTrans.pixelX(0f, v);
                float py = left() ? content.top - mYAxis.getYOffset() - fm.descent
                        : content.bottom + mYAxis.getYOffset() - fm.ascent;
                c.drawText(label, px, py, mAxisLabelPaint);
            } else {
                // The axis label position setting is not read: labels always sit outside the
                // content rectangle, while MPAndroidChart can also draw them inside it.
                mAxisLabelPaint.setTextAlign(left() ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float py = mTrans.pixelY(0f, v) - (fm.ascent + fm.descent) / 2f;
                float px = left() ? content.left - mYAxis.getXOffset() : content.right + mYAxis.getXOffset();
                c.drawText(label, px, py, mAxisLabelPaint);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            float v = mYAxis.mEntries[i];
            if (mTrans.isSwapped()) {
                float px = mTrans.pixelX(0f, v);
                c.drawLine(px, content.top, px, content.bottom, mGridPaint);
            } else {
                float py = mTrans.pixelY(0f, v);
                // No zero line is drawn here, whereas MPAndroidChart's grid pass also draws one
                // when the axis enables it.
                c.drawLine(content.left, py, content.right, py, mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        applyPaints();
        RectF content = mViewPortHandler.getContentRect();
        if (mTrans.isSwapped()) {
            float y = left() ? content.top : content.bottom;
            c.drawLine(content.left, y, content.right, y, mAxisLinePaint);
        } else {
            float x = left() ? content.left : content.right;
            c.drawLine(x, content.top, x, content.bottom, mAxisLinePaint);
        }
    }
}
