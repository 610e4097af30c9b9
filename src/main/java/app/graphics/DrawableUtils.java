package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Draws app icons at one common size (in dp) for the app lists, so rows line up whatever the source icon size. */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A bitmap copy of {@code drawable} sized sizeDp x sizeDp; null stays null. */
    public static Drawable resize(Context context, Drawable drawable, int sizeDp) {
        if (drawable == null) {
            return null;
        }
        int px = Math.max(1, Math.round(sizeDp * context.getResources().getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, px, px);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
