/*
 * Detects when the app comes to the foreground by debouncing activity pause and resume callbacks
 * on a Handler. Each pause replaces any queued pause task with a new one due in 500 ms, and a
 * resume inside that window cancels it, so switching between activities does not look like
 * leaving. On the first resume while not in the foreground it logs the change and calls the
 * telemetry launch hook once per entry in listeners. handler must be set before the first pause,
 * because it is used without a null check.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.background2.BackgroundTask;
import app.log.AppLog;
import app.transport.RegistrarDispatcher;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = AppLog.tagFor(ActivityLifecycleTracker.class);
    public static ActivityLifecycleTracker instance;
    public boolean foreground;
    public boolean paused;
    public Handler handler;
    public BackgroundTask pendingPause;
    public CopyOnWriteArrayList listeners;
    public RegistrarDispatcher sessionListener;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        this.paused = true;
        BackgroundTask handlerTask = this.pendingPause;
        Handler handler = this.handler;

        // Removing the earlier task keeps at most one pause task queued, so only the last pause in
        // a burst can fire.
        if (handlerTask != null) {
            handler.removeCallbacks(this.pendingPause);
        }

        this.pendingPause = new BackgroundTask(this, 8);
        handler.postDelayed(this.pendingPause, 500L);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.sessionListener != null) {
            // Runs on every resume while a session listener is set, not only on the switch into
            // the foreground.
            TelemetryCollectionManager.sessionStart();
        }

        this.paused = false;
        boolean wasForeground = this.foreground;
        this.foreground = true;
        BackgroundTask handlerTask = this.pendingPause;

        if (handlerTask != null) {
            this.handler.removeCallbacks(this.pendingPause);
        }

        // The flag was read before being set above, so this branch runs only on the transition
        // into the foreground; a listener that throws is logged and the loop goes on.
        if (!wasForeground) {
            AppLog.log(TAG, "went foreground");

            for (Object listener : this.listeners) {
                try {
                    TelemetryCollectionManager.launchAPP();
                } catch (Exception e) {
                    AppLog.logError(TAG, "Listener threw exception!", e);
                }
            }
        } else {
            AppLog.log(TAG, "still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}
}
