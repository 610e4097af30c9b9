/*
 * Base for actions an ActionManager arbitrates. Subclasses supply start, stop, availability,
 * trigger handling, priority and key. resume and refresh read the active, paused, registered and
 * deferred flags to decide which of these to call and when to notify listeners.
 */
package app.power;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import prefs.PrefStore;

public abstract class BaseAction {
    public final Context context;
    public volatile boolean registered = false;
    public volatile boolean deferred = false;
    public volatile boolean paused = true;
    public volatile boolean active = false;
    public PrefStore store;
    /**
     * Listeners are called while this list's lock is held, and each callback then takes its
     * manager's monitor.
     */
    public final ArrayList listeners = new ArrayList();

    public BaseAction(Context context) {
        this.context = context;
    }

    public final void addListener(ActionManager listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public final void notifyActivated() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ActionManager) it.next()).onActivated(this);
            }
        }
    }

    public final void notifyDeactivated() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ActionManager) it.next()).onDeactivated(this);
            }
        }
    }

    /**
     * Does nothing unless a manager has marked the action active. If start did not register, for
     * example because isAvailable is false, a still-deferred action is deactivated so the manager
     * stops holding it as current.
     */
    public final void resume(boolean auto) {
        if (this.active) {
            this.paused = false;
            start(auto);
            if (!this.registered && this.deferred) {
                setDeferred(false);
                notifyDeactivated();
            }
        }
    }

    public final synchronized void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    /**
     * When available, a registered action re-evaluates through onTriggered and an unregistered one
     * starts. When unavailable, a deferred action deactivates before it stops.
     */
    public final void refresh() {
        if (this.active) {
            if (!this.paused) {
                if (isAvailable()) {
                    if (this.registered) {
                        onTriggered();
                    } else {
                        start(false);
                    }
                } else {
                    if (this.deferred) {
                        setDeferred(false);
                        notifyDeactivated();
                    }
                    stop();
                }
            }
        }
    }

    public abstract void start(boolean z);

    public abstract void stop();

    public abstract boolean isAvailable();

    public abstract void onTriggered();

    public abstract int getPriority();

    public abstract String getKey();
}
