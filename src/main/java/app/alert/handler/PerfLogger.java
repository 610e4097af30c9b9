/*
 * Provides one process-wide logger that writes to the Android log under a single fixed tag, but
 * only while debugEnabled is true. getInstance builds that instance lazily with double-checked
 * locking. The constructor in turn creates the shared DefaultAppHandler.INSTANCE under that
 * class's lock if it does not exist yet, and keeps a reference to it. The format methods build
 * their message with Locale.ENGLISH, so digits and separators do not change with the device
 * language.
 */
package app.alert.handler;

import android.util.Log;

import java.util.Locale;

public final class PerfLogger {
    public final DefaultAppHandler logger;
    /**
     * Starts false, so every method below writes nothing until a caller sets it; String.format is
     * skipped as well, so arguments are not formatted while logging is off.
     */
    public boolean debugEnabled;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object
     * created on another thread.
     */
    public static volatile PerfLogger instance;

    public PerfLogger() {
        this.debugEnabled = false;
        synchronized (DefaultAppHandler.class) {
            if (DefaultAppHandler.INSTANCE == null) {
                DefaultAppHandler.INSTANCE = new DefaultAppHandler(0);
            }
            this.logger = DefaultAppHandler.INSTANCE;
        }
    }

    public static PerfLogger getInstance() {
        if (instance == null) {
            synchronized (PerfLogger.class) {
                if (instance == null) {
                    instance = new PerfLogger();
                }
            }
        }
        return instance;
    }

    public final void debug(String message) {
        if (debugEnabled) {
            Log.d("FirebasePerformance", message);
        }
    }

    public final void debugFormat(String format, Object... args) {
        if (debugEnabled) {
            Log.d("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
        }
    }

    public final void errorFormat(String format, Object... args) {
        if (debugEnabled) {
            Log.e("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
        }
    }

    public final void infoFormat(String format, Object... args) {
        if (debugEnabled) {
            Log.i("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
        }
    }

    public final void warn(String message) {
        if (debugEnabled) {
            Log.w("FirebasePerformance", message);
        }
    }

    public final void warnFormat(String format, Object... args) {
        if (debugEnabled) {
            Log.w("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
        }
    }
}
