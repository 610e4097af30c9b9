package com.pelsavio.android.base.util;

import android.util.Log;

/** Short-named log helper: a info, b error, c debug, all under one tag. */
public final class o {
    private static final String TAG = "TMMS";

    private o() {
    }

    public static void a(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void b(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void c(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
