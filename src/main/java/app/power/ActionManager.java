/*
 * Chooses which registered action is current, lets at most one other wait in queued, and persists
 * the current action's key and the auto-delay flag through PrefStore's MMKV. Actions report
 * changes through onActivated and onDeactivated. These compare priorities under this object's
 * monitor, then work outside it. They stop the displaced action, or post a WakeLockRunnable to the
 * controller in controllerHolder: type 0 when an action takes over from none, type 1 when the last
 * one leaves. restore switches event handling on; reset and stopAll switch it off again.
 */
package app.power;

import app.dispatch2.TaggedHolder;
import app.feature.FeatureGate;
import prefs.PrefStore;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

public final class ActionManager {
    public ArrayList actions;
    public BaseAction current;
    public BaseAction queued;
    public TaggedHolder controllerHolder;
    public PrefStore storage;
    public volatile boolean initialized;
    public volatile boolean autoDelay;

    public final void onActivated(BaseAction action) {
        // Events arriving while initialized is false are dropped.
        if (this.initialized) {
            boolean changed;
            BaseAction replaced;
            synchronized (this) {
                BaseAction current = this.current;
                if (current == action) {
                    return;
                }
                changed = false;
                // An action of no higher priority waits in the queue; otherwise it takes over
                // and the previous one is queued.
                if (current != null
                        && action.getPriority() <= this.current.getPriority()) {
                    this.queued = action;
                } else {
                    this.queued = this.current;
                    saveCurrent(action);
                    setAutoDelay(false);
                    changed = true;
                }
                // Whichever action ended up queued is paused and stopped below. With battery
                // current (priority 2), an activating schedule action (priority 1) is queued and
                // stopped at once; in the reverse order the schedule action is queued and stopped.
                replaced = this.queued;
            }
            // The controller restores its settings only when the new action replaced nothing, and
            // only if the FeatureGate check with 6 passes.
            if (changed && replaced == null) {
                TaggedHolder holder = this.controllerHolder;
                if (holder != null) {
                    SmartController ctrl = (SmartController) holder.payload;
                    if (FeatureGate.isAllowed(6, ctrl.context)) {
                        ctrl.execute(new WakeLockRunnable(ctrl, 0));
                    }
                }
            }
            // paused is set before stop, so refresh, battery level changes and alarm setting do
            // nothing for this action until resume clears the flag.
            if (replaced != null) {
                replaced.paused = true;
                replaced.stop();
            }
        }
    }

    public final void onDeactivated(BaseAction action) {
        if (this.initialized) {
            BaseAction resumed = null;
            boolean changed = false;
            synchronized (this) {
                if (this.current == null) {
                    return;
                }
                // Only the current action can hand over; a queued or unknown action deactivating
                // leaves both fields untouched.
                if (this.current == action) {
                    saveCurrent(this.queued);
                    this.queued = null;
                    resumed = this.current;
                    changed = true;
                }
            }
            // The promoted action restarts with resume(false). When nothing was queued, current
            // becomes null and the controller runs type 1 to disable and save instead.
            if (resumed != null) {
                resumed.resume(false);
            } else if (changed) {
                TaggedHolder holder = this.controllerHolder;
                if (holder != null) {
                    SmartController ctrl = (SmartController) holder.payload;
                    ctrl.execute(new WakeLockRunnable(ctrl, 1));
                }
            }
        }
    }

    public final synchronized void clearCurrent() {
        saveCurrent(null);
        this.queued = null;
    }

    /**
     * Not synchronized itself; the callers shown hold the manager's monitor. The key is stored
     * under current_action_type so restore can find the action; a null action stores an empty
     * string instead.
     */
    public final void saveCurrent(BaseAction action) {
        this.current = action;
        PrefStore storage = this.storage;
        if (action != null) {
            ((MMKV) storage.mmkv).putString("current_action_type", action.getKey());
            return;
        }
        ((MMKV) storage.mmkv).putString("current_action_type", "");
    }

    public final synchronized void setAutoDelay(boolean autoDelay) {
        boolean changed = this.autoDelay != autoDelay;
        if (changed) {
            this.autoDelay = autoDelay;
            this.storage.putBoolean("auto_delay", autoDelay);
        }
    }

    /**
     * Deferred actions are told to deactivate while initialized is still true, so onDeactivated
     * can still hand over or post the disable runnable. Only after that is the manager switched
     * off. Clearing active makes later resume calls do nothing.
     */
    public final void reset() {
        ArrayList actions = this.actions;
        synchronized (actions) {
            for (BaseAction action : (ArrayList<BaseAction>) actions) {
                if (action.deferred) {
                    action.setDeferred(false);
                    action.notifyDeactivated();
                }
                action.stop();
                action.active = false;
            }
        }
        this.initialized = false;
    }

    public final void addAction(BaseAction action) {
        action.addListener(this);
        action.store = this.storage;
        ArrayList actions = this.actions;
        synchronized (actions) {
            this.actions.add(action);
        }
    }

    /**
     * Unlike reset, deferred is cleared without notifying, so no handover or runnable happens;
     * clearCurrent then wipes current, queued and the stored key. Active flags stay set.
     */
    public final void stopAll() {
        ArrayList actions = this.actions;
        synchronized (actions) {
            for (BaseAction action : (ArrayList<BaseAction>) actions) {
                action.paused = true;
                action.stop();
                action.setDeferred(false);
            }
        }
        this.initialized = false;
        clearCurrent();
    }

    /**
     * If several actions share the saved key, the last one in the list becomes current.
     */
    public final void restore(boolean resume) {
        this.current = null;
        this.queued = null;
        this.initialized = true;
        String savedType = ((MMKV) this.storage.mmkv).getString("current_action_type", "");
        this.autoDelay = ((MMKV) this.storage.mmkv).getBoolean("auto_delay", false);
        ArrayList actions = this.actions;
        synchronized (actions) {
            BaseAction found = null;
            for (BaseAction action : (ArrayList<BaseAction>) actions) {
                if (savedType.equals(action.getKey())) {
                    found = action;
                    action.setDeferred(true);
                    this.current = action;
                }
            }
            // The saved action is resumed last.
            BaseAction saved = found;
            // The other actions resume while the saved one is already current, so any that
            // activates meets onActivated's priority check against it.
            for (BaseAction action : (ArrayList<BaseAction>) actions) {
                if (action != saved) {
                    boolean delay = this.autoDelay;
                    action.active = true;
                    if (resume) {
                        action.resume(delay);
                    }
                }
            }
            // The saved action is marked deferred. If its start fails to register, resume clears
            // deferred and notifies deactivation, which empties current and posts type 1.
            if (saved != null) {
                boolean delay = this.autoDelay;
                saved.active = true;
                if (resume) {
                    saved.resume(delay);
                }
            }
        }
    }
}
