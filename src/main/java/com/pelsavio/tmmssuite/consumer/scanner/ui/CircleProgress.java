/*
 * Square ring progress view that draws a green main arc over a light-gray sub arc, each a
 * percentage clamped to 0..100. The setters clamp and invalidate, and onDraw reads both values
 * through the synchronized getters, so updates share one lock. onSizeChanged derives the stroke
 * width and the ring from the smaller side, and onMeasure takes its size from the background's
 * minimum size when a background is set.
 */
package com.pelsavio.tmmssuite.consumer.scanner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    public Drawable backgroundDrawable;
    public int mainProgress;
    public int subProgress;

    private final RectF ring = new RectF();
    private final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setColor(Color.parseColor("#19A648"));
        subPaint.setStyle(Paint.Style.STROKE);
        subPaint.setColor(Color.LTGRAY);
    }

    synchronized public int getMainProgress() {
        return mainProgress;
    }

    synchronized public int getSubProgress() {
        return subProgress;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress runs clockwise from twelve o'clock; the sub progress is drawn under the main one.
        canvas.drawArc(ring, -90, 360f * getSubProgress() / 100f, false, subPaint);
        // A value of 25 sweeps 360*25/100 = 90 degrees, which is a quarter ring.
        canvas.drawArc(ring, -90, 360f * getMainProgress() / 100f, false, mainPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int dw = MeasureSpec.getSize(widthMeasureSpec);
        int dh = MeasureSpec.getSize(heightMeasureSpec);

        // The background's minimum size replaces the spec sizes, and resolveSize then fits the
        // result to the constraints.
        backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            dw = backgroundDrawable.getMinimumWidth();
            dh = backgroundDrawable.getMinimumHeight();
        }

        // Square: the width is used for both dimensions
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
                resolveSize(dw, heightMeasureSpec));
    }

    /**
     * Called when the view changes size.
     *
     * @param w    The new width.
     * @param h    The new height.
     * @param oldw The old width.
     * @param oldh The old height.
     */
    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is a twelfth of the smaller side and at least 1 pixel, so a 120x96 view gets
        // a stroke of 8.
        float stroke = Math.max(1, Math.min(w, h) / 12f);
        mainPaint.setStrokeWidth(stroke);
        subPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke so the whole stroke stays inside the view. It is a
        // square on the smaller side anchored at the top left, for example 4 to 92 for a 120x96
        // view.
        ring.set(stroke / 2, stroke / 2, Math.min(w, h) - stroke / 2, Math.min(w, h) - stroke / 2);
    }

    /**
     * Sets the main progress.
     */
    public synchronized void setMainProgress(int progress) {
        this.mainProgress = progress;
        // Out-of-range input is clamped, so 150 draws as 100 and -5 draws as 0.
        if (this.mainProgress < 0) this.mainProgress = 0;
        if (this.mainProgress > 100) this.mainProgress = 100;
        invalidate();
    }

    /**
     * Sets the sub progress.
     */
    public synchronized void setSubProgress(int progress) {
        this.subProgress = progress;
        if (this.subProgress < 0) this.subProgress = 0;
        if (this.subProgress > 100) this.subProgress = 100;
        invalidate();
    }
}
