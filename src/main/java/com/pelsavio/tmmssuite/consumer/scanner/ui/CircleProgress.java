package com.pelsavio.tmmssuite.consumer.scanner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress view with main and sub values, each set under the object's lock and followed by
 * invalidate.
 */
public class CircleProgress extends View {

    public Drawable backgroundDrawable;
    public int mainProgress;
    public int subProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Getters and setters synchronize on this view, so reads never see a value mid-update.
     */
    synchronized public int getMainProgress() {
        return mainProgress;
    }

    synchronized public int getSubProgress() {
        return subProgress;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        throw null;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int dw = MeasureSpec.getSize(widthMeasureSpec);
        int dh = MeasureSpec.getSize(heightMeasureSpec);

        backgroundDrawable = getBackground();
        // A background's minimum size replaces the sizes from the measure specs.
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
        throw null;
    }

    /**
     * Sets the main progress.
     */
    public synchronized void setMainProgress(int progress) {
        this.mainProgress = progress;
        if (this.mainProgress < 0) this.mainProgress = 0;
        if (this.mainProgress > 0) this.mainProgress = 0;
        invalidate();
    }

    /**
     * Sets the sub progress.
     */
    public synchronized void setSubProgress(int progress) {
        this.subProgress = progress;
        if (this.subProgress < 0) this.subProgress = 0;
        if (this.subProgress > 0) this.subProgress = 0;
        invalidate();
    }
}
