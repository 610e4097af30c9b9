/*
 * Draws a circular progress ring. onSizeChanged fits square, stroke-inset bounds and a rotated
 * sweep gradient into the view and stores them on the painter; onDraw then paints the full
 * background ring and an arc whose sweep follows mainProgress. Progress changes go through
 * setMainProgress, which clamps the value and invalidates.
 */
package com.pelsavio.tmmssuite.consumer.scanner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.CircleProgressPainter;

/**
 * Scan progress ring of the device scan screen: a grey full ring with a gradient arc over it for
 * mainProgress (0 to 100), drawn with the paints of a CircleProgressPainter.
 */
public class CircleProgress2 extends View {

    private final CircleProgressPainter painter;
    private int mainProgress;

    public CircleProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter = new CircleProgressPainter(this);
    }

    public synchronized int getMainProgress() {
        return mainProgress;
    }

    public synchronized void setMainProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        mainProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring fits the shorter side, and its stroke is one twelfth of it but at least 1 px;
        // for a 300 x 240 view the size is 240 and the stroke 20.
        int size = Math.min(w, h);
        painter.strokeWidth = Math.max(1, size / 12);
        float half = painter.strokeWidth / 2f;
        float left = (w - size) / 2f + half;
        float top = (h - size) / 2f + half;
        // Insetting by half the stroke keeps the stroke inside the square: with stroke 20 in a 300
        // x 240 view the bounds run from 40,10 to 260,230, centred on 150,120.
        painter.bounds.set(left, top, left + size - painter.strokeWidth, top + size - painter.strokeWidth);
        painter.gradient = new SweepGradient(painter.bounds.centerX(), painter.bounds.centerY(),
                painter.gradientColors, painter.gradientPositions);
        // The gradient starts at three o'clock; turning it by startAngle makes it begin where the
        // arc does.
        painter.matrix.setRotate(painter.startAngle, painter.bounds.centerX(), painter.bounds.centerY());
        painter.gradient.setLocalMatrix(painter.matrix);
        painter.arcPaint.setShader(painter.gradient);
        painter.arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
        painter.arcPaint.setStrokeWidth(painter.strokeWidth);
        painter.backgroundPaint.setStyle(android.graphics.Paint.Style.STROKE);
        painter.backgroundPaint.setStrokeWidth(painter.strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds stay empty until the first size change, so nothing is drawn before layout.
        if (painter.bounds.isEmpty()) {
            return;
        }
        canvas.drawArc(painter.bounds, 0, 360, false, painter.backgroundPaint);
        // The sweep is a share of 360 degrees in float math: progress 25 gives 90 degrees from
        // startAngle.
        canvas.drawArc(painter.bounds, painter.startAngle, 360f * getMainProgress() / 100f, false,
                painter.arcPaint);
    }
}
