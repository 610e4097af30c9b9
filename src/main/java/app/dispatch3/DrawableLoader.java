/*
 * Wraps ResourcesCompat.getDrawable so callers get a themed drawable from a resource id, either
 * from a Context or from resources and a theme passed in.
 */
package app.dispatch3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/** Drawables by resource id, vector drawables included, on every API level. */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Uses the context's own theme, so themed attributes resolve as they do in that context.
        return ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
    }

    public static Drawable loadDrawable(Resources resources, int resId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, resId, theme);
    }
}
