package com.pelsavio.tmmssuite.util;

/**
 * Builds the log tag of a class: its simple name, cut to the 23 characters that
 * android.util.Log accepts for a tag.
 */
public final class LogTagUtil {
    private static final int MAX_TAG_LENGTH = 23;

    private LogTagUtil() {
    }

    public static String makeTag(Class<?> cls) {
        String name = cls.getSimpleName();
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeTag(cls);
    }

    public static String getTag(Class<?> cls) {
        return makeTag(cls);
    }

    public static String getLogTag(Class<?> cls) {
        return makeTag(cls);
    }
}
