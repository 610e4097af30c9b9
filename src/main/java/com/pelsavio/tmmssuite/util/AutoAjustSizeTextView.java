/*
 * A TextView that logs its attach, draw and size-change events and passes both size changes and
 * text changes to refitText. refitText checks the size, then works out the area inside the
 * padding, the line spacing and the current text size. onSizeChanged passes the new size and skips
 * the call when the size has not changed. onTextChanged passes the view's current width and
 * height.
 */
package com.pelsavio.tmmssuite.util;

import android.graphics.Canvas;
import android.widget.TextView;

import app.log.Logger2;

public class AutoAjustSizeTextView extends TextView {

    public final void refitText(int width, int height, String text) {
        Logger2.log("LOG_TEXT refitText text=" + text + ", length=" + text.length());
        // Before layout, getWidth() and getHeight() are 0, so calls coming from onTextChanged at
        // that point return here.
        if (width <= 0 || height <= 0)
            return;

        // Padding comes off each axis; for example, width 200 with 10px of left and right padding
        // leaves 180.
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingBottom() - getPaddingTop();
        float lineSpacingMultiplier = getLineSpacingMultiplier();
        float lineSpacingExtra = getLineSpacingExtra();
        float fontSize = getTextSize();
        // always ends with a NullPointerException
        throw null;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.log("LOG_TEXT onAttachedToWindow");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger2.log("LOG_TEXT onDraw");
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger2.log("LOG_TEXT onSizeChanged new(" + w + "," + h + ") old(" + oldw + "" + oldh + ")");
        if (w == oldw && h == oldh) {
            return;
        }
        refitText(w, h, getText().toString());
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String content = text.toString();
        // The view's current size is used, not a size measured for the new text.
        refitText(getWidth(), getHeight(), content);
    }

    protected AutoAjustSizeTextView() {
        super(null);
    }

}
