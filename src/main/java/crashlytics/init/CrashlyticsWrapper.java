/*
 * Wraps a shared core state object and offers two operations on it: turning on crash data
 * collection and setting the user identifier. getInstance looks the wrapper up as a component of
 * the default FirebaseApp. enableCollection saves the choice in SharedPreferences and then, under
 * a nested lock, brings the completion task in line with the current collection state.
 * setUserIdentifier stores a length-limited id in a markable reference only when it differs from
 * the current one, and then schedules follow-up work on the session's connection.
 */
package crashlytics.init;

import R0.AppCoroutineScope;

import com.google.firebase.FirebaseApp;

import android.content.SharedPreferences;

import app.tasks3.AppListState;

import app.tasks3.ChildClickListener;

import s2.EvriVoDemoBinding;

import z4.ConnectionFeature;

import o2.ChildRowListener;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class CrashlyticsWrapper {
    public final AppListState core;

    public CrashlyticsWrapper(AppListState core) {
        this.core = core;
    }

    /**
     * Looks the wrapper up by class on the default FirebaseApp and throws NullPointerException
     * instead of returning null, so callers can use the result directly.
     */
    public static CrashlyticsWrapper getInstance() {
        CrashlyticsWrapper instance = (CrashlyticsWrapper) FirebaseApp.getInstance().get(CrashlyticsWrapper.class);
        if (instance == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        } else {
            return instance;
        }
    }

    public final void enableCollection() {
        AppListState core = this.core;
        Boolean enabled = Boolean.TRUE;
        ChildClickListener dataCollection = core.dataCollection;
        // The flag fields and the preference write all happen under the dataCollection monitor, so
        // another thread holding that monitor never sees the fields out of step with each other.
        synchronized (dataCollection) {
            dataCollection.fromManifest = false;
            dataCollection.explicitEnabled = enabled;
            SharedPreferences.Editor editor = ((SharedPreferences) dataCollection.preferences).edit();
            editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            editor.apply();
            // enabledTask is resolved once, when collection reads as enabled and taskResolved is
            // still false. If collection reads as disabled after the task was resolved, a fresh
            // unresolved task replaces it so later waiters wait again. taskResolved records which
            // of these two states enabledTask is in.
            synchronized (dataCollection.taskLock) {
                if (dataCollection.isCollectionEnabled()) {
                    if (!dataCollection.taskResolved) {
                        ((TaskCompletionSource) dataCollection.enabledTask).trySetResult(null);
                        dataCollection.taskResolved = true;
                    }
                } else if (dataCollection.taskResolved) {
                    dataCollection.enabledTask = new TaskCompletionSource<>();
                    dataCollection.taskResolved = false;
                }
            }
        }
    }

    public final void setUserIdentifier(String userId) {
        EvriVoDemoBinding sessionState = this.core.components.binding;
        // The id passes through ChildRowListener.truncate with a limit of 1024 before it is
        // compared or stored.
        String idleMessage = ChildRowListener.truncate(1024, userId);


        // The comparison and the update happen under the reference's own monitor. An unchanged
        // value, including null matching null, returns early and schedules nothing. A changed
        // value is stored with its mark set to true.
        synchronized ((AtomicMarkableReference) sessionState.marker) {
            String current = (String) ((AtomicMarkableReference) sessionState.marker).getReference();
            if (idleMessage == null ? current == null : idleMessage.equals(current)) {
                return;
            }

            ((AtomicMarkableReference) sessionState.marker).set(idleMessage, true);
        }

        ((ConnectionFeature) sessionState.connection).schedule(new AppCoroutineScope(sessionState, 4));
    }
}
