// Stand-in for Firebase Performance's com.google.firebase.perf.session.SessionManager (library not
// served here): holds the current PerfSession; b(...) makes a session current and starts collecting
// gauges for it.
package com.google.firebase.perf.session;

import android.content.Context;

import com.google.firebase.perf.session.gauges.GaugeManager;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile PerfSession current = PerfSession.create();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public PerfSession perfSession() {
        return current;
    }

    /** Makes the given session current and samples a gauge for it. */
    public static void b(SessionManager manager, Context context, PerfSession session) {
        manager.current = session;
        GaugeManager.a(GaugeManager.getInstance(), session.a, null);
    }

    /** Starts a fresh session (on app foreground). */
    public void updatePerfSession() {
        current = PerfSession.create();
    }
}
