// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.AppStartTrace (library not
// served here). Records when the launcher activity was created (m), started (n) and resumed (o);
// v marks a start that began in the background. On resume the app-start time is logged through b.
package com.google.firebase.perf.metrics;

import android.util.Log;

import com.google.firebase.perf.transport.TransportManager;
import com.google.firebase.perf.util.Timer;

public class AppStartTrace {
    private static final AppStartTrace INSTANCE = new AppStartTrace();
    /** Time this class was loaded: the earliest point of the process we can see. */
    public final Timer a = new Timer();
    public final TransportManager b = TransportManager.getInstance();
    public Timer m;
    public Timer n;
    public Timer o;
    public boolean v;
    public String launcherActivity;

    public static AppStartTrace getInstance() {
        return INSTANCE;
    }

    public static synchronized void setLauncherActivityOnCreateTime(String activity) {
        if (INSTANCE.m == null) {
            INSTANCE.m = new Timer();
            INSTANCE.launcherActivity = activity;
        }
    }

    public static synchronized void setLauncherActivityOnStartTime(String activity) {
        if (INSTANCE.n == null) {
            INSTANCE.n = new Timer();
        }
    }

    public static synchronized void setLauncherActivityOnResumeTime(String activity) {
        AppStartTrace t = INSTANCE;
        if (t.o != null || t.v) {
            return;
        }
        t.o = new Timer();
        Log.d("FirebasePerformance", "App start (" + activity + "): " + t.a.b(t.o) + " us");
    }
}
