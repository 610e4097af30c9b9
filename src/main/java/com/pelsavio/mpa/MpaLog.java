package com.pelsavio.mpa;

/**
 * Log switches of the MPA module, one per level. All are off until the "log_enabled" preference
 * turns them on at start; MpaManager.disableLogging turns them off again.
 */
public final class MpaLog {
    public static boolean VERBOSE;
    public static boolean DEBUG;
    public static boolean INFO;
    public static boolean WARN;
    public static boolean ERROR;

    private MpaLog() {
    }
}
