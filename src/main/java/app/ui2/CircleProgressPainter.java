/*
 * Sets up paints and drawing state for a circular progress view: a transparent fill paint, an arc
 * paint, a background paint, and a two-color sweep gradient palette taken from resources.
 */
package app.ui2;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import com.pelsavio.tmmssuite.consumer.scanner.ui.CircleProgress2;

public final class CircleProgressPainter {
    public final CircleProgress2 view;

    public final Paint fillPaint;
    public final Paint arcPaint;
    public final Paint backgroundPaint;

    public int strokeWidth;
    /**
     * -90 degrees starts at the top, since Android canvas angles run clockwise from the 3 o'clock
     * position.
     */
    public final int startAngle;
    public final RectF bounds;
    /**
     * Left null here; bounds also start empty.
     */
    public SweepGradient gradient;
    public final Matrix matrix;

    public final int[] gradientColors;
    /**
     * Positions 0 and 1 spread the two colors over the full sweep.
     */
    public final float[] gradientPositions;

    public boolean started;

    public CircleProgressPainter(CircleProgress2 view) {
        this.view = view;

        matrix = new Matrix();
        bounds = new RectF();
        started = true;

        strokeWidth = 0;
        startAngle = -90;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Each Paint copies the width now, so later changes to strokeWidth don't reach the paints.
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(-13312);
        // Alpha 0 keeps the fill paint invisible until its alpha is changed.
        fillPaint.setAlpha(0);

        gradientColors = new int[] {view.getResources().getColor(2131099888),
                view.getResources().getColor(2131099889)
        };
        gradientPositions  = new float[] { 0, 1 };

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(-13312);
        fillPaint.setAlpha(0);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(-7829368);
    }
}
