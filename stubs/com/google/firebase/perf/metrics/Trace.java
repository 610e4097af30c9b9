// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.Trace (library not served
// here). Written from the app's callers: a named trace that times start()..stop() (timers o and p),
// counts metrics (map e of Counter), keeps attributes, subtraces (l) and the sessions it ran in (i).
// Nothing is uploaded: a stopped trace is written to the log.
package com.google.firebase.perf.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.perf.session.PerfSession;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.perf.util.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Trace implements Parcelable {
    /** Name of the trace. */
    public final String d;
    /** Counters by name. */
    public final Map<String, Counter> e = new ConcurrentHashMap<>();
    /** Sessions that were active while the trace ran. */
    public final List<PerfSession> i = Collections.synchronizedList(new ArrayList<PerfSession>());
    /** Subtraces. */
    public final ArrayList<Trace> l = new ArrayList<>();
    /** Start and end; null until started / stopped. */
    public Timer o;
    public Timer p;
    private final Map<String, String> attributes = new ConcurrentHashMap<>();

    public Trace(String name) {
        this.d = name;
    }

    public Trace(Parcel in, boolean isDataOnly) {
        this.d = in.readString();
        if (in.readInt() == 1) {
            o = new Timer(in.readLong(), in.readLong());
        }
        if (in.readInt() == 1) {
            p = new Timer(in.readLong(), in.readLong());
        }
        int counters = in.readInt();
        for (int k = 0; k < counters; k++) {
            Counter c = new Counter(in);
            e.put(c.a, c);
        }
        int attrs = in.readInt();
        for (int k = 0; k < attrs; k++) {
            attributes.put(in.readString(), in.readString());
        }
    }

    public String getName() {
        return d;
    }

    public boolean isStarted() {
        return o != null;
    }

    public boolean isStopped() {
        return p != null;
    }

    public void start() {
        if (o != null) {
            Log.w("FirebasePerformance", "Trace '" + d + "' has already started");
            return;
        }
        o = new Timer();
        PerfSession session = SessionManager.getInstance().perfSession();
        if (session != null) {
            i.add(session);
        }
    }

    public void stop() {
        if (o == null || p != null) {
            Log.w("FirebasePerformance", "Trace '" + d + "' is not running");
            return;
        }
        p = new Timer();
        // A stopped trace is only logged here, while the Firebase SDK passes it to its transport
        // for upload.
        Log.d("FirebasePerformance", "Trace " + d + " duration(us)=" + o.b(p) + " counters=" + getCounters());
    }

    private Counter counter(String metricName) {
        Counter c = e.get(metricName);
        if (c == null) {
            c = new Counter(metricName);
            e.put(metricName, c);
        }
        return c;
    }

    public void incrementMetric(String metricName, long incrementBy) {
        // Updates apply even after stop() and the metric name is not checked, while the Firebase
        // SDK ignores updates to a stopped trace and rejects invalid names.
        counter(metricName).increment(incrementBy);
    }

    public void putMetric(String metricName, long value) {
        counter(metricName).set(value);
    }

    public long getLongMetric(String metricName) {
        Counter c = e.get(metricName);
        return c == null ? 0L : c.getCount();
    }

    private Map<String, Long> getCounters() {
        Map<String, Long> out = new HashMap<>();
        for (Counter c : e.values()) {
            out.put(c.a, c.getCount());
        }
        return out;
    }

    public void putAttribute(String attribute, String value) {
        // Attributes are stored without checks, while the Firebase SDK rejects invalid names or
        // values and limits how many a trace may hold.
        attributes.put(attribute, value);
    }

    public void removeAttribute(String attribute) {
        attributes.remove(attribute);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(d);
        writeTimer(dest, o);
        writeTimer(dest, p);
        dest.writeInt(e.size());
        for (Counter c : e.values()) {
            c.writeToParcel(dest, flags);
        }
        dest.writeInt(attributes.size());
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            dest.writeString(a.getKey());
            dest.writeString(a.getValue());
        }
    }

    private static void writeTimer(Parcel dest, Timer t) {
        if (t == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(t.a);
            dest.writeLong(t.b);
        }
    }
}
