// Stand-in for Firebase Performance's com.google.firebase.perf.session.PerfSession (library not
// served here): one performance session, an id and the time it was created.
package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.util.Timer;

import java.util.UUID;

public class PerfSession implements Parcelable {
    public final String a;
    public final Timer b;

    public PerfSession(String sessionId) {
        this.a = sessionId;
        this.b = new Timer();
    }

    public PerfSession(Parcel in) {
        this.a = in.readString();
        this.b = new Timer(in.readLong(), in.readLong());
    }

    public static PerfSession create() {
        return new PerfSession(UUID.randomUUID().toString().replace("-", ""));
    }

    public String sessionId() {
        return a;
    }

    public Timer getTimer() {
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeLong(b.a);
        dest.writeLong(b.b);
    }
}
