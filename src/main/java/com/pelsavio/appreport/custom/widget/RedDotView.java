/*
 * Draws a filled anti-aliased circle in the chart red dot colour, as wide as the view and centred
 * vertically, so its size is set entirely by the layout params the marker assigns.
 */
package com.pelsavio.appreport.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RedDotView extends View {

    public final Paint paint;
    public int diameter;

    public RedDotView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public RedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(com.pelsavio.appreport.R.color.chart_red_dot_color));
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The width is read again on every draw, so the circle follows the latest size; it is not
        // taken from the view's height.
        diameter = getWidth();
        float radius = diameter * 1f / 2f;
        float x = radius;
        int y = getHeight();
        float y2 = y * 1f / 2f;
        canvas.drawCircle(x, y2, radius, paint);
    }
}
