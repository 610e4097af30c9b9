/*
 * Draws a 300-degree background arc and, on top of it, a gradient-shaded progress arc whose length
 * follows progress as a percentage. onMeasure requests a fixed dimension resource in both
 * directions, onSizeChanged fits a square arcBounds inside the view, and onDraw paints both arcs
 * into that rectangle. arcBounds, both paints and strokeWidth are public fields that the owner has
 * to assign before layout and drawing, because onSizeChanged and onDraw use them directly.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.R;

public class CircleScanning extends View {
    private int[] gradientColors;

    private int progress;

    public RectF arcBounds;
    public Paint progressPaint;
    public Paint backgroundPaint;

    public int strokeWidth;
    private SweepGradient sweepGradient;

    public CircleScanning(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles run clockwise from three o'clock, so starting at 120 and sweeping 300 degrees
        // leaves a 60-degree gap centred at the bottom.
        canvas.drawArc(arcBounds, 120, 300, false, backgroundPaint);
        float center_x = (arcBounds.right - arcBounds.left) / 2;
        float center_y = (arcBounds.bottom - arcBounds.top) / 2;

        sweepGradient = new SweepGradient(center_x, center_y, gradientColors, null);

        progressPaint.setShader(sweepGradient);
        // Maps progress 0–100 onto the same 300-degree span in float. For example, progress 50
        // gives 150 degrees.
        float sweepAngle = (float) progress * 300 / 100;
        canvas.drawArc(arcBounds, 120, sweepAngle, false, progressPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDimensionPixelSize(R.dimen.scan_circle_radius_width);
        // resolveSize keeps the resource size unless the parent's spec is exact or caps it lower.
        width = resolveSize(width, widthMeasureSpec);
        int height = getResources().getDimensionPixelSize(R.dimen.scan_circle_radius_width);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // Recomputes the bounds only for a real, non-empty size change.
        if (newWidth > 0 && newHeight > 0 && (newWidth != oldWidth || newHeight != oldHeight)) {
            int horizontalDifference = getResources().getDimensionPixelSize(
                    R.dimen.scan_circle_padding_width);
            int verticalDifference = getResources().getDimensionPixelSize(
                    R.dimen.scan_circle_padding_width);
            // The extra length of the longer side is split evenly so the arc box stays square and
            // centred. For example, a 400x300 view adds 50 to the horizontal inset.
            if (newHeight < newWidth) {
                int width = newWidth;
                int height = newHeight;
                horizontalDifference += (width - height) / 2;
            } else {
                int width = newWidth;
                int height = newHeight;
                verticalDifference += (height - width) / 2;
            }

            // Insetting by half the stroke keeps the stroke inside the view. strokeWidth / 2 is
            // integer division, so 5 gives 2.
            arcBounds.set((float) horizontalDifference + strokeWidth / 2, (float)
                    verticalDifference + strokeWidth / 2, (float) newWidth - horizontalDifference - strokeWidth / 2,
                    (float) newHeight - verticalDifference - strokeWidth / 2);
        }
    }
}
