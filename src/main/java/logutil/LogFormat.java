package logutil;

import android.util.Log;

/** Logs a label joined with a value under the given tag. */
public final class LogFormat {
    private LogFormat() {
    }

    public static void debug(String label, Object value, String tag) {
        Log.d(tag, label + value);
    }

    public static void logFlag(String label, String tag, boolean flag) {
        Log.d(tag, label + flag);
    }
}
