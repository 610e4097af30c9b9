/*
 * Thin static wrappers around android.util.Log: each level method passes the tag through and logs
 * at its own level, and every tag helper returns LogTagUtil.makeTag, the class's simple name cut
 * to 23 characters.
 */
package com.pelsavio.tmmssuite.util;

import android.util.Log;

/**
 * Tagged logging to android.util.Log, and the log tag of a class.
 */
public final class LogUtil {
    /**
     * Tag for callers without a class of their own.
     */
    private static final String DEFAULT_TAG = "TMMS";

    private LogUtil() {
    }

    public static String defaultTag() {
        return DEFAULT_TAG;
    }

    public static String makeTag(Class<?> cls) {
        return LogTagUtil.makeTag(cls);
    }

    public static String makeLogTag(Class<?> cls) {
        return makeTag(cls);
    }

    public static String getTag(Class<?> cls) {
        return makeTag(cls);
    }

    public static String tagFor(Class<?> cls) {
        return makeTag(cls);
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Logs a message followed by a value. */
    public static void debugWithValue(String msg, String value, String tag) {
        // The tag comes last here; message and value are joined with no space, so "count=" and "3"
        // log as count=3.
        Log.d(tag, msg + value);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
