/*
 * TextView that shrinks its text size until the text fits the view's height, and optionally ends
 * it with "..." when even the minimum size is too tall. Size and text changes set needsResize and
 * restore the stored original size; the next onDraw then runs autoResize with the current width
 * and height. Heights are measured by laying text out in a StaticLayout with the view's own paint
 * and line spacing. An optional listener is told the size before and after each resize.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelsavio.common.res.AutoResizeStyleable;

public class AutoResizeTextView extends TextView {
    private boolean addEllipsis;
    private float lineSpacingAdd;
    private float lineSpacingMultiplier;
    /**
     * A value of 0 or less means no upper cap beyond originalTextSize.
     */
    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;
    /**
     * Size in pixels that each resize starts from; setTextSize calls and text changes with a
     * different size update it.
     */
    private float originalTextSize;
    private OnResizeListener resizeListener;

    /**
     * Layouts are drawn onto this shared canvas, which has no bitmap behind it.
     */
    private static final Canvas measureCanvas = new Canvas();

    public interface OnResizeListener
    {
        void onResize(TextView textView, float f, float f2);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.needsResize = false;
        this.maxTextSize = 0;
        this.minTextSize = 16;
        this.lineSpacingMultiplier = 1;
        this.lineSpacingAdd = 0;
        this.addEllipsis = true;
        TypedArray a = context.obtainStyledAttributes(attrs, AutoResizeStyleable.AutoResizeTextView);
        // Attribute index 0 of the styleable gives the starting size, defaulting to 36 pixels.
        this.originalTextSize = a.getDimension(0, 36);
        a.recycle();
    }

    private int measureHeight(CharSequence text, TextPaint workPaint, int targetWidth, float textSize)
    {
        // This changes the size of the passed paint, so autoResize sets the final size again when
        // it finishes.
        workPaint.setTextSize(textSize);
        StaticLayout stat = new StaticLayout(text, workPaint, targetWidth,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);
        stat.draw(measureCanvas);
        return stat.getHeight();
    }

    public void resetTextSize() {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
        this.maxTextSize = this.originalTextSize;
    }

    public void autoResize(int width, int height)
    {
        final CharSequence originalText = this.getText();

        // Empty text or a zero-sized view leaves the size and needsResize untouched, so the next
        // draw tries again.
        if (originalText!= null && originalText.length() != 0 && height > 0 && width > 0) {
            TextPaint paint = this.getPaint();
            float originalSize = paint.getTextSize();

            float targetTextSize = this.maxTextSize > 0 ? Math.min(this.originalTextSize, this.maxTextSize)
                    : this.originalTextSize;
            int textHeight = this.measureHeight(originalText, paint, width, targetTextSize);

            // Steps down 2 pixels at a time without going below the minimum; with 36 and 16, at
            // most ten steps reach 16.
            while (textHeight > height
                    && targetTextSize > this.minTextSize) {
                targetTextSize = Math.max(targetTextSize-2, this.minTextSize);
                textHeight = this.measureHeight(originalText, paint, width, targetTextSize);
            }

            if (this.addEllipsis
                    && targetTextSize == this.minTextSize
                    && textHeight > height) {
                StaticLayout stat =
                        new StaticLayout(originalText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                                this.lineSpacingMultiplier, this.lineSpacingAdd, false);
                stat.draw(measureCanvas);

                if (stat.getLineCount() > 0) {
                    // The line containing the bottom edge is only partly visible, so the line just
                    // above it is the last one kept.
                    int lastLine = stat.getLineForVertical(height) - 1;

                    if (lastLine >= 0) {
                        int start = stat.getLineStart(lastLine);
                        int end = stat.getLineEnd(lastLine);
                        float lineWidth = stat.getLineWidth(lastLine);
                        float ellipseWidth = paint.measureText("...");

                        // Each pass drops one more trailing character from the last line until
                        // that line plus the ellipsis fits within the width.
                        while (width < lineWidth + ellipseWidth)
                        {
                            lineWidth = paint.measureText(originalText.subSequence(start, --end + 1)
                                    .toString());
                        }

                        // The shown text is everything before the cut point followed by "...".
                        CharSequence displayText =originalText.subSequence(0, end) + "...";
                        this.setText(displayText);
                    }
                }

            }
            paint.setTextSize(targetTextSize);
            // Reapplying the spacing through this class's override keeps the view and the fields
            // used for measuring in step.
            this.setLineSpacing(this.lineSpacingAdd, this.lineSpacingMultiplier);

            if (this.resizeListener != null) {
                this.resizeListener.onResize(this, originalSize, targetTextSize);
            }
            this.needsResize = false;
        }
    }

    public boolean getAddEllipsis() {
        return this.addEllipsis;
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    protected void onDraw(Canvas canvas) {
        if (needsResize) {
            this.autoResize(this.getWidth(), this.getHeight());
        }
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        if (width != oldwidth || height != oldheight) {
            this.needsResize = true;
            // A changed size restores the original text size so the next fit starts from the full
            // size again.
            this.resetTextSize();
        }
    }

    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        float currentTextSize = getTextSize();

        // A size differing by more than 0.1 from the stored one was set from outside, so it
        // becomes the new starting size.
        if (Math.abs(currentTextSize - this.originalTextSize) > 0.1) {
            this.originalTextSize = currentTextSize;
        }

        this.needsResize = true;
        this.resetTextSize();
    }

    public void setAddEllipsis(boolean value) {
        this.addEllipsis = value;
    }

    public void setLineSpacing(float add, float multilple) {
        super.setLineSpacing(add, multilple);
        this.lineSpacingAdd = add;
        this.lineSpacingMultiplier = multilple;
    }

    public void setMaxTextSize(float size) {
        this.maxTextSize = size;
        this.requestLayout();
        this.invalidate();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        this.requestLayout();
        this.invalidate();
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    public void setTextSize(float size) {
        super.setTextSize(size);
        this.originalTextSize = this.getTextSize();
    }

    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        this.originalTextSize = this.getTextSize();
    }
}
