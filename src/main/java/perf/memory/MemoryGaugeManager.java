/*
 * Samples the app's Java heap use on one scheduled background thread and queues the readings in
 * samples. startCollecting repeats a sample at a fixed interval starting at once, and collectOnce
 * takes one immediate sample. Both are synchronized on this object and log, rather than throw,
 * when the executor rejects the task. Each sample is built by buildMemoryMetric from the timer
 * given when it was scheduled.
 */
package perf.memory;

import com.google.firebase.perf.util.Timer;

import app.alert.handler.PerfLogger;
import app.callblock3.CallBlockUtils;
import strings.StringUtils2;

import perf.metrics.MemoryReading;
import perf.metrics.MemoryReadingBuilder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class MemoryGaugeManager {
    public static final PerfLogger perfLogger = PerfLogger.getInstance();
    public final Runtime runtime;
    public ScheduledFuture collectFuture = null;
    /**
     * Stays -1 until startCollecting records an interval.
     */
    public long lastIntervalMs = -1;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Filled from the executor thread, hence a concurrent queue.
     */
    public final ConcurrentLinkedQueue samples = new ConcurrentLinkedQueue<>();

    public MemoryGaugeManager() {
        Runtime runtime = Runtime.getRuntime();
        this.runtime = runtime;
    }

    public final void collectOnce(Timer timer) {
        synchronized (this) {
            try {
                this.executor.schedule(new GaugeSampleTask(this, timer, 1), 0L, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                perfLogger.warn("Unable to collect Memory Metric: " + e.getMessage());
            }
        }
    }

    public final synchronized void startCollecting(long intervalMs, Timer timer) {
        this.lastIntervalMs = intervalMs;
        try {
            // Zero initial delay, so the first sample is taken at once and then every intervalMs
            // milliseconds.
            this.collectFuture = this.executor.scheduleAtFixedRate(new GaugeSampleTask(this, timer, 0), 0L, intervalMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            perfLogger.warn("Unable to start collecting Memory Metrics: " + e.getMessage());
        }
    }

    public final MemoryReading buildMemoryMetric(Timer timer) {
        if (timer == null) {
            return null;
        }
        long startMicros = timer.a;
        // The timestamp is the sum of the timer's field a and its method a.
        long timestamp = timer.a() + startMicros;
        MemoryReadingBuilder builder = MemoryReading.newBuilder();
        builder.setTimestamp(timestamp);
        Runtime runtime = this.runtime;
        // Used heap is allocated minus free, e.g. 64 MB total with 16 MB free gives 48 MB.
        long usedBytes = runtime.totalMemory() - runtime.freeMemory();
        // The byte count is scaled by unitBytes(5), divided by 1024 and narrowed to an int by
        // toIntSaturated.
        builder.setUsedMemoryKb(CallBlockUtils.toIntSaturated(StringUtils2.unitBytes(5) * usedBytes / 1024L));
        return (MemoryReading) builder.build();
    }
}
