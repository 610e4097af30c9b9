/*
 * Draws a stroked arc that starts at 110 degrees, with a sweep that follows an integer progress.
 * The stroke width comes from the strokeWidth dimension, and onSizeChanged fits the arc rectangle
 * inside a margin. setProgress stores the value and posts an empty message 0 to this view's
 * DispatchHandler instead of invalidating directly.
 */
package com.pelsavio.tmmssuite.consumer.scanner.ui;

import app.messages.DispatchHandler;

import strings.StringUtils2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.R;

public class CircleView extends View {
    public final Paint paint;
    public final RectF arcBounds;
    public final int strokeWidth;
    public int progress = 0;
    public final DispatchHandler handler = new DispatchHandler(this, 21);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        res.getColor(R.color.cPureWhite);
        res.getColor(R.color.cPureWhite);
        arcBounds = new RectF();
        strokeWidth = res.getDimensionPixelSize(R.dimen.strokeWidth);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float PERCENT_MAX = 318.0F;
        // Progress is scaled so that 360 maps to a 318 degree sweep; for example, 180 gives 159
        // degrees.
        float percent = progress * PERCENT_MAX / 360.0F;
        canvas.drawArc(arcBounds, 110, percent, false, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredSize = (int) getResources().getDimensionPixelSize(
                R.dimen.circleViewWidth);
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
        // Empty or unchanged sizes keep the current arc rectangle.
        if ((w <= 0) || (h <= 0)) return;
        if ((w == oldw) && (h == oldh)) return;

        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.smallMarginWidth);
        int mLr = dimensionPixelSize;
        int mUd = dimensionPixelSize;
        // The horizontal inset is computed when the view is wider than tall, otherwise the
        // vertical inset, including in the square case. computeInset gets the longer side, the
        // shorter side, 2 and the margin, and the other axis keeps the plain margin.
        if (h < w) mLr = StringUtils2.computeInset(w, h, 2, dimensionPixelSize);
        else mUd = StringUtils2.computeInset(h, w, 2, dimensionPixelSize);

        // Half the stroke is added inside the margin so the stroke is not clipped, and with
        // integer division a stroke of 5 adds 2.
        arcBounds.set(mLr + strokeWidth / 2,
                mUd + strokeWidth / 2,
                w - mLr - strokeWidth / 2,
                h - mUd - strokeWidth / 2);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        handler.sendEmptyMessage(0);
    }
}
