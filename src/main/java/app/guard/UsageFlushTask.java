/*
 * Timer task that drains a UsageAccumulator into a UsageRepository. It holds the accumulator's
 * lock, so no record can land between reading the counters and clearing them.
 */
package app.guard;

import app.log.Logger2;
import app.usage.UsageRepository;

import java.util.Iterator;
import java.util.TimerTask;

public final class UsageFlushTask extends TimerTask {
    public final UsageAccumulator accumulator;
    public final UsageRepository database;

    public UsageFlushTask(UsageAccumulator accumulator, UsageRepository usageRepository) {
        this.accumulator = accumulator;
        this.database = usageRepository;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        synchronized (accumulator.lock) {
            // A run with no recorded events changes nothing.
            if (accumulator.eventCount > 0 || accumulator.valueSum > 0) {
                // With a null repository the counters are still cleared, so that batch's counts
                // are dropped.
                if (database != null) {
                    Iterator<String> it = accumulator.checkedCounts.keySet().iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        Integer num = accumulator.checkedCounts.get(next);
                        if (num == null) {
                            num = 0;
                        }
                        Integer num2 = accumulator.blockedCounts.get(next);
                        if (num2 == null) {
                            num2 = 0;
                        }
                        Logger2.debug("ASyncDbTask", "increaseDbUsage, addItem: checkedVal: " + num + ", blockedVal: " + num2 + ", pkg: " + next);
                        // Writes one row per package, each stamped with the flush time rather than
                        // the time of its records.
                        database.addItem(num.intValue(), num2.intValue(), System.currentTimeMillis(), next);
                    }
                }
                accumulator.checkedCounts.clear();
                accumulator.blockedCounts.clear();
                accumulator.eventCount = 0;
                accumulator.valueSum = 0;
                // pendingFlush is the task scheduled for this batch, which is this one. Cancelling
                // a one-time task that is already running lets the current run finish.
                java.util.TimerTask timerTask = accumulator.pendingFlush;
                if (timerTask != null) {
                    timerTask.cancel();
                    Logger2.debug("ASyncDbTask", "mTask.cancel completed");
                }
                // Reset last, so the next recordUsage schedules a fresh flush.
                accumulator.flushScheduled = false;
            }
        }
    }
}
