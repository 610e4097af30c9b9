// Stand-in for Firebase Performance's com.google.firebase.perf.util.Timer (the library is not served
// by any registry here). Written from the app's callers: a start instant kept as wall-clock micros
// (field a) and monotonic micros (field b); a() is the micros elapsed since start, b(end) the micros
// between this start and another timer's start, c() restarts.
package com.google.firebase.perf.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class Timer implements Parcelable {
    /** Wall-clock time of the start, in microseconds since the epoch. */
    public long a;
    /** Monotonic time of the start (elapsedRealtime), in microseconds. */
    public long b;

    public Timer() {
        c();
    }

    public Timer(long wallClockMicros, long monotonicMicros) {
        this.a = wallClockMicros;
        this.b = monotonicMicros;
    }

    private static long nowMonotonicMicros() {
        return SystemClock.elapsedRealtimeNanos() / 1000L;
    }

    /** Restarts the timer at the current instant. */
    public void c() {
        a = System.currentTimeMillis() * 1000L;
        b = nowMonotonicMicros();
    }

    /** Micros elapsed since the start. */
    public long a() {
        return nowMonotonicMicros() - b;
    }

    /** Micros from this timer's start to the other timer's start. */
    public long b(Timer end) {
        return end.b - b;
    }

    public long getMicros() {
        return a;
    }

    public long getDurationMicros() {
        return a();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(a);
        dest.writeLong(b);
    }
}
