// Stand-in for MPAndroidChart's ColorTemplate (JitPack only, not served here): ready-made colour sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    public static final int[] COLORFUL_COLORS = {
        Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
        Color.rgb(106, 150, 31), Color.rgb(179, 100, 53)
    };

    public static final int[] MATERIAL_COLORS = {
        Color.rgb(46, 204, 113), Color.rgb(241, 196, 15), Color.rgb(231, 76, 60), Color.rgb(52, 152, 219)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
