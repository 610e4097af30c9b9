/*
 * Runnable that defers a static GaugeManager call, holding the manager, session id and
 * ProcessState that it passes on.
 */
package perf.memory;

import com.google.firebase.perf.session.gauges.GaugeManager;

import perf.metrics.ProcessState;

public final class GaugeUpdateTask implements Runnable {
    public final ProcessState listener;
    public final int mode;
    public final GaugeManager manager;
    public final String sessionId;

    public GaugeUpdateTask(GaugeManager manager, String sessionId, ProcessState listener, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 calls d and any other mode calls a, each with the same three arguments.
            case 0:
                GaugeManager.d(this.manager, this.sessionId, this.listener);
                return;
            default:
                GaugeManager.a(this.manager, this.sessionId, this.listener);
                return;
        }
    }
}
