/*
 * Runnable that asks a GaugeCollector for one reading with the held timer and appends it to the
 * collector's readings. The two mode branches are identical, so the mode value changes nothing in
 * what run does.
 */
package perf.memory;

import com.google.firebase.perf.util.Timer;

import perf.metrics.GaugeReading;

public final class MemorySampleTask implements Runnable {
    public final GaugeCollector collector;
    public final int mode;
    public final Timer timer;

    public MemorySampleTask(GaugeCollector collector, Timer timer, int mode) {
        this.mode = mode;
        this.collector = collector;
        this.timer = timer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                GaugeCollector collector = this.collector;
                GaugeReading reading = collector.collectReading(this.timer);
                // Null readings are not added, so this task puts only non-null entries into
                // readings.
                if (reading != null) {
                    collector.readings.add(reading);
                }
                return;
            }
            default: {
                GaugeCollector collector = this.collector;
                GaugeReading reading = collector.collectReading(this.timer);
                if (reading != null) {
                    collector.readings.add(reading);
                }
                return;
            }
        }
    }
}
