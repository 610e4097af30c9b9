/*
 * Builds a PerformanceManager from seven injected dependencies: the FirebaseApp, two ClockSource
 * values, an EventSource, the RemoteConfigManager, a PerfConfig and the SessionManager. The
 * constructor only stores the providers, so nothing is resolved until get() runs, and each get()
 * call resolves every provider again and returns a new manager.
 */
package app.perf.factory;

import timing.ClockSource;
import events.EventSource;

import app.injection.ComponentProvider;
import app.injection.FirebaseServiceProvider;
import perfconfig.PerfConfig;

import com.google.firebase.FirebaseApp;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import inject.Provider;

public final class PerformanceProvider implements Provider {

    public final ComponentProvider firebaseProvider;
    public final ComponentProvider clockProvider;
    public final ComponentProvider eventProvider;
    public final ComponentProvider secondaryClockProvider;
    public final FirebaseServiceProvider remoteConfigProvider;
    public final FirebaseServiceProvider perfConfigProvider;
    public final FirebaseServiceProvider sessionProvider;

    public PerformanceProvider(ComponentProvider firebaseProvider,
                               ComponentProvider clockProvider,
                               ComponentProvider eventProvider,
                               ComponentProvider secondaryClockProvider,
                               FirebaseServiceProvider remoteConfigProvider,
                               FirebaseServiceProvider perfConfigProvider,
                               FirebaseServiceProvider sessionProvider) {
        this.firebaseProvider = firebaseProvider;
        this.clockProvider = clockProvider;
        this.eventProvider = eventProvider;
        this.secondaryClockProvider = secondaryClockProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.perfConfigProvider = perfConfigProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        // Dependencies are fetched in the order the manager's constructor takes them; a provider
        // yielding the wrong type fails here with ClassCastException before any manager is built.
        FirebaseApp firebase = (FirebaseApp) firebaseProvider.get();
        ClockSource clock = (ClockSource) clockProvider.get();
        EventSource event = (EventSource) eventProvider.get();
        ClockSource secondaryClock = (ClockSource) secondaryClockProvider.get();
        RemoteConfigManager remoteConfig = (RemoteConfigManager) remoteConfigProvider.get();
        PerfConfig perfConfig = (PerfConfig) perfConfigProvider.get();
        SessionManager sessionManager = (SessionManager) sessionProvider.get();

        // The two ClockSource arguments are told apart only by position: clockProvider's value
        // goes second and secondaryClockProvider's fourth.
        return new PerformanceManager(firebase, clock, event, secondaryClock, remoteConfig, perfConfig, sessionManager);
    }
}
