/*
 * Image span that draws its drawable with its top edge on the font's ascent line.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i4, float x, int i2, int y, int i3, Paint paint) {
        Drawable drawable = getDrawable();
        int fbottom = y + paint.getFontMetricsInt().ascent;
        canvas.save();
        canvas.translate(x, fbottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}
