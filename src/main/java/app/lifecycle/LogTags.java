/*
 * Holds only a static log tag built from this class by AppLog.
 */
package app.lifecycle;

import app.log.AppLog;

public abstract class LogTags {
    public static final String TAG = AppLog.tagFor(LogTags.class);
}
