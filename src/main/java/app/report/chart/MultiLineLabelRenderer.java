/*
 * Draws x-axis labels of one or more lines, separated by "\n", at each tick position, and draws
 * the axis line wider than the chart content. drawLabel draws the first line with the caption size
 * and colour and every later line bold. It keeps the label inside the screen width, then resets
 * the shared axis label paint to the caption style and its original alignment.
 */
package app.report.chart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.util.AppUtils;

public final class MultiLineLabelRenderer extends XAxisRenderer {
    public Context context;
    public boolean measureEachLine;
    public Rect textBounds;
    public Paint.FontMetrics fontMetrics;

    @Override
    public final void drawLabel(Canvas canvas, String text, float posX, float posY, MPPointF anchor) {
        Paint paint = this.mAxisLabelPaint;
        if (text == null || text.isEmpty()) {
            return;
        }
        // The first line is measured before any style change, so it sets the horizontal origin and
        // the base for non-per-line anchoring.
        String firstLine = text.split("\n")[0];
        Paint.FontMetrics fontMetrics = this.fontMetrics;
        // getFontMetrics fills the reused metrics object and returns the recommended line spacing,
        // which scales the vertical anchor offset.
        float lineSpacing = paint.getFontMetrics(fontMetrics);
        int length = firstLine.length();
        Rect rect = this.textBounds;
        paint.getTextBounds(firstLine, 0, length, rect);
        // Subtracting the ink's left bearing puts the visible left edge at posX. The negated
        // ascent moves the baseline down so the text's top sits at posY.
        float startX = 0.0f - rect.left;
        float lineTop = (-fontMetrics.ascent) + 0.0f;
        Paint.Align align = paint.getTextAlign();
        // Alignment is forced to LEFT because the offsets below assume left-aligned drawing. The
        // original alignment is restored after the loop.
        paint.setTextAlign(Paint.Align.LEFT);
        Context context = this.context;
        String[] lines = text.split("\n");
        if (lines != null && lines.length != 0) {
            float drawY = lineTop;
            float drawX = startX;
            for (int i = 0; i < lines.length; i++) {
                String textLine = lines[i];
                // First line is the small caption, the following lines the bold values
                if (i == 0) {
                    paint.setTextSize(context.getResources().getDimensionPixelOffset(2131165329));
                    paint.setTypeface(Typeface.DEFAULT);
                    paint.setColor(context.getResources().getColor(2131099734));
                } else {
                    paint.setTextSize(context.getResources().getDimensionPixelOffset(2131165330));
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setColor(context.getResources().getColor(2131099730));
                }
                // This flag decides whether anchoring uses each line's own width or the first
                // line's width for every line.
                if (this.measureEachLine) {
                    paint.getTextBounds(textLine, 0, textLine.length(), rect);
                } else {
                    paint.getTextBounds(firstLine, 0, firstLine.length(), rect);
                }
                if (anchor.x != 0.0f || anchor.y != 0.0f) {
                    drawX = startX - rect.width() * anchor.x;
                    drawY = lineTop - anchor.y * lineSpacing;
                }
                // The line is measured again in its own style so the screen-edge check uses its
                // true width.
                paint.getTextBounds(textLine, 0, textLine.length(), rect);
                // Keep the label inside the screen
                if (drawX + posX + rect.width() > AppUtils.getScreenWidth(context)) {
                    drawX = startX - rect.width();
                }
                canvas.drawText(textLine, drawX + posX, drawY + posY, paint);
                // The next line starts one text height of the current style plus 5 px lower.
                lineTop += (paint.descent() - paint.ascent()) + 5.0f;
            }
        }
        paint.setTextSize(context.getResources().getDimensionPixelOffset(2131165329));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(align);
    }

    @Override
    public final void renderAxisLine(Canvas c) {
        XAxis limitLine = this.mXAxis;
        if (limitLine.isDrawAxisLineEnabled() && limitLine.isEnabled()) {
            // This pixel offset extends the axis line past both the left and right edges of the
            // content area.
            int dimensionPixelOffset = this.context.getResources().getDimensionPixelOffset(2131165283);
            Paint paint = this.mAxisLinePaint;
            paint.setColor(limitLine.getAxisLineColor());
            paint.setStrokeWidth(limitLine.getAxisLineWidth());
            paint.setPathEffect(null);
            // The position ordinal plus one follows XAxisPosition order: 1 TOP, 2 BOTTOM, 3
            // BOTH_SIDED, 4 TOP_INSIDE, 5 BOTTOM_INSIDE. BOTH_SIDED draws both the top and the
            // bottom line.
            int i = limitLine.getPosition().ordinal() + 1;
            if (i == 1 || i == 4 || i == 3) {
                RectF rectF = this.mViewPortHandler.getContentRect();
                c.drawLine(rectF.left - dimensionPixelOffset, rectF.top, rectF.right + dimensionPixelOffset, rectF.top, paint);
            }
            int i2 = i;
            if (i2 == 2 || i2 == 5 || i2 == 3) {
                RectF rectF2 = this.mViewPortHandler.getContentRect();
                c.drawLine(rectF2.left - dimensionPixelOffset, rectF2.bottom, rectF2.right + dimensionPixelOffset, rectF2.bottom, paint);
            }
        }
    }

    public MultiLineLabelRenderer(ViewPortHandler viewPortHandler, XAxis limitLine, Transformer transformer) {
        super(viewPortHandler, limitLine, transformer);
    }
}
