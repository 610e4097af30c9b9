/*
 * Draws a blurred, semi-transparent mask over the whole view. The mask color and alpha are static
 * fields with defaults from the static block, so setMaskColor and setMaskAlpha change them for
 * every instance from its next draw on.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import app.log.Logger2;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

public class BackgroundView extends View {
    public static int maskAlpha;
    public static int maskColor;
    public Paint paint = null;
    public Path path = null;

    static {
        Logger2.init(BackgroundView.class);
        maskAlpha = 178;
        maskColor = -16777216;
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.path = new Path();
    }

    public static void setMaskAlpha(int maskAlpha) {
        BackgroundView.maskAlpha = maskAlpha;
    }

    public static void setMaskColor(int maskColor) {
        BackgroundView.maskColor = maskColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int expandDp = AppUtils.dpToPx(getContext(), 4.0f);
        BlurMaskFilter blur = new BlurMaskFilter((float) expandDp, BlurMaskFilter.Blur.NORMAL);
        this.paint.setColor(maskColor);
        this.paint.setAlpha(maskAlpha);
        this.paint.setMaskFilter(blur);
        // The rectangle starts expandDp before the top-left corner and ends 2*expandDp past the
        // far edges, keeping the blurred border off the canvas. With expandDp 8 on a 100x200
        // canvas, it spans (-8,-8) to (116,216).
        this.path.addRect((float) (-expandDp), (float) (-expandDp), (float) (canvas.getWidth() + (expandDp * 2)), (float) (canvas.getHeight() + (expandDp * 2)), Path.Direction.CW);
        canvas.drawPath(this.path, this.paint);
    }
}
