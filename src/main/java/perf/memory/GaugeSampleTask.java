/*
 * Runnable that takes one memory sample from a MemoryGaugeManager and queues it. Mode 0 is the
 * task startCollecting repeats at a fixed rate and mode 1 is the one-shot task of collectOnce;
 * both branches run the same steps.
 */
package perf.memory;

import com.google.firebase.perf.util.Timer;

import perf.metrics.MemoryReading;

public final class GaugeSampleTask implements Runnable {
    public final MemoryGaugeManager collector;
    public final int mode;
    public final Timer timer;

    public GaugeSampleTask(MemoryGaugeManager collector, Timer timer, int mode) {
        this.mode = mode;
        this.collector = collector;
        this.timer = timer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MemoryGaugeManager manager = this.collector;
                MemoryReading reading = manager.buildMemoryMetric(this.timer);
                // A null reading, which buildMemoryMetric returns for a null timer, is dropped
                // rather than queued.
                if (reading != null) {
                    manager.samples.add(reading);
                }
                return;
            }
            default: {
                MemoryGaugeManager manager = this.collector;
                MemoryReading reading = manager.buildMemoryMetric(this.timer);
                if (reading != null) {
                    manager.samples.add(reading);
                }
                return;
            }
        }
    }
}
