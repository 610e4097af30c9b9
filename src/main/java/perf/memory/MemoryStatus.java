/*
 * Captures the Runtime, the ActivityManager and a MemoryInfo that the constructor fills once, so
 * memoryInfo is a snapshot from construction time.
 */
package perf.memory;

import android.app.ActivityManager;
import android.content.Context;

import app.alert.handler.PerfLogger;

public final class MemoryStatus {
    public final Runtime runtime;
    public final ActivityManager.MemoryInfo memoryInfo;
    public final ActivityManager activityManager;

    static {
        // Calls PerfLogger.getInstance when the class loads; the result is not kept.
        PerfLogger.getInstance();
    }

    public MemoryStatus(Context context) {
        Runtime runtime = Runtime.getRuntime();
        this.runtime = runtime;
        this.activityManager = (ActivityManager) context.getSystemService("activity");
        this.memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(this.memoryInfo);
    }
}
