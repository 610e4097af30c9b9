/*
 * Forwards messages to android.util.Log at verbose, debug, info, warning or error level through
 * static calls. Two-argument forms hand their tag to Log unchanged, and String.valueOf turns a
 * null message into the text null.
 */
package com.pelsavio.tmmssuite.core.sys;

import android.util.Log;

/** App-wide logger over android.util.Log; one-argument calls use the default tag. */
public final class AppLogger {
    public static final String TAG = "TMMS";

    private AppLogger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * d and log write at debug level, the same as debug.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
