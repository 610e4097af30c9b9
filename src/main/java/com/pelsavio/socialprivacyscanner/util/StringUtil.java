package com.pelsavio.socialprivacyscanner.util;

import android.content.Context;
import android.graphics.Typeface;

/** Text helpers of the privacy scanner: blank checks and the Roboto faces that its pages use. */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** Roboto Regular, the system's sans-serif face. */
    public static Typeface getRobotoRegularFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Roboto Light. */
    public static Typeface getRobotoLightFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
