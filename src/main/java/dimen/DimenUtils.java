package dimen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp to pixel conversion with the system display metrics. */
public final class DimenUtils {
    public static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    private DimenUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * metrics.density;
    }

    public static float convertDpToPixel(float dp) {
        return dpToPx(dp);
    }
}
