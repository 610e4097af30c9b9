/*
 * An EditText that draws four PIN dots in place of its text. onTextChanged stores the text length
 * in pinLength and invalidates the view. onDraw then fills the first pinLength dots with
 * filledDotPaint and the rest with emptyDotPaint. onDraw does not call super.onDraw, so the typed
 * characters themselves are never drawn.
 */
package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import app.util.AppUtils;

public class PINView extends EditText {
    public final Paint filledDotPaint, emptyDotPaint;
    public int dotRadius = 0;
    public int pinLength = 0;

    public PINView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The 7dp value serves both as the circle radius and as the offset of the first centre
        // from the group's left edge.
        dotRadius = AppUtils.dpToPx(getContext(), 7);
        emptyDotPaint.setColor(getResources().getColor(2131099797));
        emptyDotPaint.setStrokeWidth(dotRadius);
        emptyDotPaint.setStyle(Paint.Style.FILL);
        filledDotPaint.setStrokeWidth(dotRadius);
        filledDotPaint.setStyle(Paint.Style.FILL);
        filledDotPaint.setColor(getResources().getColor(2131100062));
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int textLength = text.toString().length();
        pinLength = textLength;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int screenW = getWidth();
        final int screenH = getHeight();
        final int viewW = AppUtils.dpToPx(getContext(), 30 * 4 - 4);
        // The group is 116dp wide and centred; at density 1 in a 360px-wide view, start =
        // (360-116)/2+7 = 129, giving centres at 129, 163, 197 and 231, each 34dp apart.
        final int start = (screenW - viewW) / 2 + AppUtils.dpToPx(getContext(), 7);
        float cx = start;
        float cy = screenH / 2;

        for (int i = 0; i < 4; i++) {
            // With more than four characters, all four dots are simply filled.
            if (i < pinLength) {
                canvas.drawCircle(cx, cy, dotRadius, filledDotPaint);
            } else {
                canvas.drawCircle(cx, cy, dotRadius, emptyDotPaint);
            }
            cx = cx + AppUtils.dpToPx(getContext(), 34);
        }
    }

}
