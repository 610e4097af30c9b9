// Stand-in for Firebase Performance's metric transport (library not served here). The performance
// backend is not rebuilt: c(...) writes each metric to the log and counts it.
package com.google.firebase.perf.transport;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class TransportManager {
    private static final TransportManager INSTANCE = new TransportManager();
    private final AtomicInteger sent = new AtomicInteger();

    public static TransportManager getInstance() {
        return INSTANCE;
    }

    public void c(Object metric, Object processState) {
        sent.incrementAndGet();
        Log.d("FirebasePerformance", "Metric (" + processState + "): " + metric);
    }

    public int sentCount() {
        return sent.get();
    }
}
