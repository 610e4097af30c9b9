// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.Counter (library not served
// here). A named counter of a trace: a is the name, b the running count.
package com.google.firebase.perf.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

public class Counter implements Parcelable {
    public final String a;
    public final AtomicLong b;

    public Counter(String name) {
        this.a = name;
        this.b = new AtomicLong(0L);
    }

    public Counter(Parcel in) {
        this.a = in.readString();
        this.b = new AtomicLong(in.readLong());
    }

    public String getName() {
        return a;
    }

    public long getCount() {
        return b.get();
    }

    public void increment(long by) {
        b.addAndGet(by);
    }

    public void set(long value) {
        b.set(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeLong(b.get());
    }
}
