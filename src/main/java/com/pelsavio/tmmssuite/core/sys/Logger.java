/*
 * Routes static log calls to android.util.Log at five levels, with several aliases per level,
 * after tag() and text() replace a null or empty tag and a null message. It also holds a Base64
 * helper.
 */
package com.pelsavio.tmmssuite.core.sys;

import android.util.Base64;
import android.util.Log;

/**
 * The app's logger: static calls with an optional tag, written to android.util.Log.
 */
public final class Logger {
    private static final String TAG = "TMMS";

    private Logger() {
    }

    /**
     * A null or empty tag falls back to TAG, so debug(null, "x") logs under TAG.
     */
    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }

    /**
     * A null message is written as the text null.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void verbose(String msg) {
        Log.v(TAG, text(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag(tag), text(msg));
    }

    /**
     * trace logs at verbose level, the same as verbose.
     */
    public static void trace(String msg) {
        Log.v(TAG, text(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), text(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    /**
     * log, logTagged, a and i all log at info level, the same as info.
     */
    public static void log(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    public static void a(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    /**
     * warning and b log at warning level, the same as warn.
     */
    public static void warning(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void warning(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void b(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    /** URL-safe Base64 without padding or line breaks, as a JWT part needs. */
    public static String encodeBase64(byte[] data) {
        // Without padding, one byte encodes to two characters instead of four ending in two equals
        // signs; URL_SAFE writes - and _ in place of + and /.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
