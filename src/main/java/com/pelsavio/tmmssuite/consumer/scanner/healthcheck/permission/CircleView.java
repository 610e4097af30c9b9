/*
 * Draws a single stroked arc whose length and colour follow a progress value in degrees from 0 to
 * 360. setProgress stores the value and posts message 0. The handler picks red, orange or green
 * from that value and calls postInvalidate, and onDraw then sweeps a share of a 318-degree arc.
 * onMeasure asks for a fixed square size, and onSizeChanged fits the arc's rectangle inside the
 * actual bounds.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.R;

public class CircleView extends View {
    public RectF arcRect;
    public Paint arcPaint;
    public int strokeWidth;
    private Context context;
    private int progress = 0;
    private int[] gradientColors;
    @SuppressLint({"HandlerLeak"})
    private Handler colorHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Thresholds are inclusive upper bounds: up to 120 red, up to 270 orange, up to 360
            // green. Green is also the starting value, so anything above 360 stays green, and
            // negative values fall to red.
            int colorId = R.color.status_green;
            switch (msg.what) {
                case 0:
                    if (progress <= 120) {
                        colorId = R.color.status_red;
                    } else if (progress <= 270) {
                        colorId = R.color.status_orange;
                    } else if (progress <= 360) {
                        colorId = R.color.status_green;
                    }
                    arcPaint.setColor(CircleView.this.getResources().getColor(colorId));
                    postInvalidate();
                    return;
                default:
                    return;
            }
        }
    };

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.gradientColors = new int[]{getResources().getColor(R.color.health_check_poor), getResources().getColor(R.color.health_check_poor)};
        this.arcRect = new RectF();
        // The stroke width comes from a dimension; onSizeChanged insets the rectangle by half of
        // it so the line is not clipped at the edges.
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.device_scan_permission_painting_width);
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStrokeWidth((float) this.strokeWidth);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @SuppressLint({"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles run clockwise from 3 o'clock: starting at 110 and sweeping at most 318 degrees
        // ends at 68, leaving a 42-degree gap near the bottom. Example: progress 120 sweeps 318 *
        // 120 / 360 = 106 degrees.
        canvas.drawArc(this.arcRect, 110.0f, (318.0f * ((float) this.progress)) / 360.0f, false, this.arcPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes ask for the same dimension, and resolveSize lets the parent's measure spec
        // limit it.
        int dialwidth = getResources().getDimensionPixelSize(R.dimen.device_scan_permission_radius_width);
        super.setMeasuredDimension(View.resolveSize(dialwidth, widthMeasureSpec), View.resolveSize(dialwidth, heightMeasureSpec));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skips zero sizes and unchanged sizes, keeping the previous rectangle.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            int paddingHori;
            int paddingVert = getResources().getDimensionPixelSize(R.dimen.memory_circle_padding_width);
            // Centres a square along the longer axis, then insets it by padding plus half the
            // stroke. Example: w 200, h 100, padding 10, stroke 8 gives paddingHori 60 and
            // rectangle (64, 14, 136, 86), a 72-pixel square.
            if (h < w) {
                paddingHori = (w - h) / 2 + paddingVert;
            } else {
                paddingHori = paddingVert;
                paddingVert += (h - w) / 2;
            }
            this.arcRect.set((float) ((this.strokeWidth / 2) + paddingHori), (float) ((this.strokeWidth / 2) + paddingVert), (float) ((w - paddingHori) - (this.strokeWidth / 2)), (float) ((h - paddingVert) - (this.strokeWidth / 2)));
        }
    }

    /**
     * The colour change and redraw happen later on the handler's looper, not within this call.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.colorHandler.sendEmptyMessage(0);
    }
}
