/*
 * Sends reports to Google DataTransport as urgent events and keeps a throttle level tied to a
 * bounded queue. The constructor sizes that queue from the configured capacity and uses it to back
 * a single-thread executor. computeLevel raises the level while the queue is full and lowers it
 * otherwise, one step per elapsed refill interval. sendReport has the schedule callback wait only
 * during the first two seconds after construction.
 */
package app.transport2;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.pelsavio.tmmssuite.settings.AppSettings;
import app.settings2.ResultHolder;
import app.tasks3.TaskReport;

public final class ThrottledReportSender {
    public final Transport transport;
    public final ResultHolder notifier;
    public final long startTimeMillis;
    public final double capacity;
    public final double refillPerSecond;
    public final int queueCapacity;
    public final ArrayBlockingQueue queue;
    public final ThreadPoolExecutor executor;
    public final long refillIntervalMillis;
    public long lastUpdateMillis;
    public int level;

    public ThrottledReportSender(Transport transport, AppSettings throttleSettings, ResultHolder notifier) {
        double capacity = throttleSettings.capacity;
        long refillIntervalMillis = throttleSettings.refillIntervalSeconds * 1000L;
        this.capacity = capacity;
        this.refillPerSecond = throttleSettings.refillPerSecond;
        this.refillIntervalMillis = refillIntervalMillis;
        this.transport = transport;
        this.notifier = notifier;
        this.startTimeMillis = SystemClock.elapsedRealtime();
        // Capacity is truncated to an int; below 1, the ArrayBlockingQueue constructor throws
        // IllegalArgumentException.
        this.queueCapacity = (int) capacity;
        this.queue = new ArrayBlockingQueue(this.queueCapacity);
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, this.queue);
        this.level = 0;
        this.lastUpdateMillis = 0L;
    }

    public int computeLevel() {
        int newLevel;

        // The first call only seeds the timestamp, so it sees zero intervals and returns the level
        // unchanged.
        if (this.lastUpdateMillis == 0L) {
            this.lastUpdateMillis = System.currentTimeMillis();
        }

        // Counts whole intervals since the last change; a refillIntervalMillis of zero makes this
        // division throw ArithmeticException.
        int intervals = (int) ((System.currentTimeMillis() - this.lastUpdateMillis) / this.refillIntervalMillis);

        if (this.queue.size() == this.queueCapacity) {
            newLevel = Math.min(100, this.level + intervals);
        } else {
            newLevel = Math.max(0, this.level - intervals);
        }

        if (this.level != newLevel) {
            this.level = newLevel;
            // The timestamp moves only when the level changes, so partial intervals keep adding
            // up. For example, with a 60 s interval, level 5, a queue that is not full and 150 s
            // elapsed, intervals is 2 and the level drops to 3.
            this.lastUpdateMillis = System.currentTimeMillis();
        }

        return newLevel;
    }

    public void sendReport(TaskReport report, TaskCompletionSource task) {
        String message = "Sending report through Google DataTransport: " + report.name;
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
        // When true, the callback blocks for up to two seconds before completing the task.
        boolean withinStartupWindow = SystemClock.elapsedRealtime() - this.startTimeMillis < 2000L;

        Event event = Event.ofUrgent(report.payload);
        ScheduleResultCallback callback = new ScheduleResultCallback(this, task, withinStartupWindow, report);
        this.transport.schedule(event, callback);
    }
}
