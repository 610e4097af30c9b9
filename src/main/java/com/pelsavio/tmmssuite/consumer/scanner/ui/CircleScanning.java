/*
 * View that measures itself to the scanCircleWidth dimension, resolved against the width and
 * height constraints.
 */
package com.pelsavio.tmmssuite.consumer.scanner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.R;

public class CircleScanning extends View {

    public CircleScanning(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(null, 120, 300, false, null);
        throw null;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same preferred size is used for both dimensions, so the view is square unless a
        // constraint forces another size.
        int preferredSize = (int) getResources().getDimensionPixelSize(
                R.dimen.scanCircleWidth);
        int widthSize = resolveSize(preferredSize, widthMeasureSpec);
        int heightSize = resolveSize(preferredSize, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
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
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero or negative sizes, and sizes that have not changed, return before the rotation
        // circle dimension is read.
        if ((w <= 0) || (h <= 0)) return;
        if ((w == oldw) && (h == oldh)) return;

        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.rotationCircleWidth);
        throw null;
    }
}
