// Stand-in for Firebase Performance's com.google.firebase.perf.session.gauges.GaugeManager (library
// not served here): samples the app's used heap per session. a(...) takes a sample for a session,
// d(...) logs and clears the session's samples. Nothing is uploaded.
package com.google.firebase.perf.session.gauges;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaugeManager {
    private static final GaugeManager INSTANCE = new GaugeManager();
    private final Map<String, List<long[]>> samples = new HashMap<>();

    public static GaugeManager getInstance() {
        return INSTANCE;
    }

    /** Records one used-heap sample (timestamp ms, used KiB) for the session. */
    public static void a(GaugeManager manager, String sessionId, Object processState) {
        Runtime rt = Runtime.getRuntime();
        long usedKb = (rt.totalMemory() - rt.freeMemory()) / 1024L;
        synchronized (manager.samples) {
            List<long[]> list = manager.samples.get(sessionId);
            if (list == null) {
                list = new ArrayList<>();
                manager.samples.put(sessionId, list);
            }
            list.add(new long[] {System.currentTimeMillis(), usedKb});
        }
    }

    /** Logs the session's samples and forgets them. */
    public static void d(GaugeManager manager, String sessionId, Object processState) {
        List<long[]> list;
        synchronized (manager.samples) {
            list = manager.samples.remove(sessionId);
        }
        int n = list == null ? 0 : list.size();
        Log.d("FirebasePerformance", "Gauges for session " + sessionId + " (" + processState + "): " + n + " samples");
    }

    public int sampleCount(String sessionId) {
        synchronized (samples) {
            List<long[]> list = samples.get(sessionId);
            return list == null ? 0 : list.size();
        }
    }
}
