/*
 * Batches per-package usage counts in memory and writes them out through a delayed UsageFlushTask.
 * recordUsage adds to the counters under lock and, if no flush is pending, schedules one on timer.
 * The task takes the same lock, writes each package's totals, clears the counters and resets
 * flushScheduled, so the next record starts a new batch.
 */
package app.guard;

import app.database.migration.UsageManager;
import app.log.Logger2;
import app.usage.UsageRepository;

import java.util.HashMap;
import java.util.Timer;

public final class UsageAccumulator {
    public int flushDelayMs = 5000;
    /**
     * Per package, checkedCounts counts the calls and blockedCounts sums the i values passed in.
     */
    public final HashMap<String, Integer> checkedCounts = new HashMap<>();
    public final HashMap<String, Integer> blockedCounts = new HashMap<>();
    public boolean flushScheduled = false;
    public int eventCount = 0;
    public int valueSum = 0;
    public final Timer timer = new Timer();
    public UsageFlushTask pendingFlush = null;
    public final Object lock = new Object();

    public UsageAccumulator() {
        checkedCounts.clear();
        blockedCounts.clear();
        flushScheduled = false;
        // accumulated counts are written to the repository 10 s after the first record
        flushDelayMs = 10000;
    }

    /**
     * Example: recordUsage(m, "p", 2) and then recordUsage(m, "p", 0) within one delay leave
     * checked 2 and blocked 2 for p, with eventCount 2 and valueSum 2.
     */
    public final void recordUsage(UsageManager usageManager, String str, int i) {
        UsageRepository usageRepository = (UsageRepository) usageManager.repository;
        synchronized (lock) {
            eventCount++;
            valueSum += i;
            Integer num = checkedCounts.get(str);
            if (num == null) {
                num = 0;
            }
            int intValue = num.intValue();
            checkedCounts.put(str, intValue + 1);
            Integer num2 = blockedCounts.get(str);
            if (num2 == null) {
                num2 = 0;
            }
            blockedCounts.put(str, num2.intValue() + i);
            // Only the first record of a batch schedules the flush, so the delay counts from that
            // record rather than the latest one. The whole batch is written to that first call's
            // repository.
            if (!flushScheduled) {
                flushScheduled = true;
                if (pendingFlush != null) {
                    pendingFlush.cancel();
                    Logger2.debug("ASyncDbTask", "mTask.cancel old");
                }
                UsageFlushTask usageFlushTask = new UsageFlushTask(this, usageRepository);
                pendingFlush = usageFlushTask;
                timer.schedule(usageFlushTask, flushDelayMs);
            }
        }
    }
}
