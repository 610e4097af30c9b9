/*
 * A view that draws a stroked arc with a sweep gradient, and the arc's length is proportional to
 * progress. onMeasure asks for a widget_circle_size box. onSizeChanged then fills arcBounds, and
 * onDraw reads arcBounds, so nothing is visible before the first size change with a positive width
 * and height. setProgress stores the value and sends message 0 to progressHandler.
 */
package com.pelsavio.optimizer.widget;

import com.pelsavio.tmmspersonal.R;

import app.messages.DispatchHandler;

import strings.StringUtils2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    public final Paint paint;
    public final RectF arcBounds;
    public final int strokeWidth;
    public final Context context;
    public int[] gradientColors;

    public int progress = 0;
    public int displayedProgress = 0;
    public DispatchHandler progressHandler = new DispatchHandler(this, 10);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.gradientColors = new int[] {
                getResources().getColor(R.color.widget_circle_gradient_start),
                getResources().getColor(R.color.widget_circle_gradient_end) };
        this.arcBounds = new RectF();
        this.strokeWidth = getResources()
                .getDimensionPixelSize(R.dimen.widget_circle_stroke_width);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        // A SQUARE cap extends each end of the arc by half the stroke width beyond its angular
        // length.
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gradient centre is half the bounds' width and height, measured from the canvas
        // origin.
        float centerX = (arcBounds.right - arcBounds.left) / 2.0F;
        float centerY = (arcBounds.bottom - arcBounds.top) / 2.0F;
        SweepGradient gradient = new SweepGradient(centerX, centerY, this.gradientColors, null);
        this.paint.setShader(gradient);
        // Arc starts at 144 degrees and sweeps up to 252 degrees at 100 percent.
        canvas.drawArc(arcBounds,
                144.0F,
                progress * 252.0F / 100.0F,
                false,
                this.paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getResources().getDimensionPixelSize(R.dimen.widget_circle_size);
        // resolveSize keeps the preferred size unless the spec is EXACTLY, or AT_MOST with a
        // smaller limit.
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes and repeated calls with unchanged dimensions leave arcBounds as it was.
        if (w <= 0 || h <= 0 || w == oldw && h == oldh) {
            return;
        }

        int wPadding = getResources()
                .getDimensionPixelSize(R.dimen.widget_circle_padding);
        int hPadding;
        // The shorter side gets the fixed padding. The longer side's padding comes from
        // StringUtils2.centerOffset, given the long side, the short side, 2 and that fixed
        // padding.
        if (h < w) {
            hPadding = wPadding;
            wPadding = StringUtils2.centerOffset(w, h, 2, hPadding);
        } else {
            hPadding = StringUtils2.centerOffset(h, w, 2, wPadding);
        }

        // A stroke is centred on its path, so the bounds are inset by half the stroke width to
        // keep the stroke inside the padding. With integer division a 9-pixel stroke insets by 4.
        arcBounds.set(wPadding + strokeWidth / 2,
                hPadding + strokeWidth / 2,
                w - wPadding - strokeWidth / 2,
                h - hPadding - strokeWidth / 2);
    }

    /**
     * Sets both the drawn and the displayed progress to the same value before notifying the
     * handler.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.displayedProgress = progress;
        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(0);
        }
    }
}
