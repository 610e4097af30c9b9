/*
 * Combines seven constraint controllers and answers whether a work spec may run. All methods take
 * one lock. replaceWork detaches each controller's callback, gives every controller the new work
 * collection, and then reattaches this tracker. canRunWork blocks an id only when some controller
 * has a known value that is constrained and also tracks that id. clearWork empties the controllers
 * and unregisters them from their trackers, and notifyWorkChanged forwards lists to the optional
 * listener.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.Logger;

import controllers.ConstraintController;
import controllers.NetworkMeteredController;
import controllers.NetworkNotRoamingController;
import controllers.SimpleConstraintController;

import taskexecutor.TaskExecutor;

import trackers.BatteryChargingTracker;
import trackers.BatteryNotLowTracker;
import trackers.NetworkStateTracker;
import trackers.StorageNotLowTracker;
import trackers.Trackers;

import java.util.ArrayList;
import java.util.Collection;

public final class WorkConstraintsTracker {
    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    /**
     * May be null, and notifyWorkChanged then does nothing.
     */
    public final ConstraintsCallback listener;
    /**
     * Seven controllers. The last four all share the one network state tracker.
     */
    public final ConstraintController[] trackers;
    /**
     * Guards every public method, so checks never see a controller mid-replacement.
     */
    public final Object lock;

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, ConstraintsCallback listener) {
        Context context2 = context.getApplicationContext();
        this.listener = listener;
        // Trackers.getInstance is called once per controller with the application context.
        this.trackers = new ConstraintController[]{new SimpleConstraintController((BatteryChargingTracker) Trackers.getInstance(context2, taskExecutor).batteryChargingTracker, 0), new SimpleConstraintController((BatteryNotLowTracker) Trackers.getInstance(context2, taskExecutor).batteryNotLowTracker, 1), new SimpleConstraintController((StorageNotLowTracker) Trackers.getInstance(context2, taskExecutor).storageNotLowTracker, 4), new SimpleConstraintController((NetworkStateTracker) Trackers.getInstance(context2, taskExecutor).networkStateTracker, 2), new SimpleConstraintController((NetworkStateTracker) Trackers.getInstance(context2, taskExecutor).networkStateTracker, 3), new NetworkNotRoamingController((NetworkStateTracker) Trackers.getInstance(context2, taskExecutor).networkStateTracker), new NetworkMeteredController((NetworkStateTracker) Trackers.getInstance(context2, taskExecutor).networkStateTracker)};
        this.lock = new Object();
    }

    public boolean canRunWork(String workSpecId) {
        Object object = this.lock;
        synchronized (object) {
            ConstraintController[] controllers = this.trackers;
            int i = controllers.length;
            for (int j = 0; j < i; ++j) {
                ConstraintController controller = controllers[j];
                // A controller whose value is still null never blocks. For example, id "a" in the
                // charging controller's set with a non-null, constrained value returns false and
                // logs that controller's class name.
                if (controller.currentValue != null && controller.isConstrained(controller.currentValue) && controller.matchingWorkSpecIds.contains(workSpecId)) {
                    Logger.get().b(TAG, "Work " + workSpecId + " constrained by " + controller.getClass().getSimpleName());
                    return false;
                }
            }
            return true;
        }
    }

    public void notifyWorkChanged(ArrayList arrayList) {
        Object object = this.lock;
        synchronized (object) {
            ConstraintsCallback callbackVar = this.listener;
            if (callbackVar != null) {
                // The callback runs while the lock is held, so other threads calling this tracker
                // wait until it returns.
                callbackVar.onWorkUpdated(arrayList);
            }
        }
    }

    public void replaceWork(Collection collection) {
        Object object = this.lock;
        synchronized (object) {
            ConstraintController[] controllers = this.trackers;
            int i = controllers.length;
            for (int j = 0; j < i; ++j) {
                ConstraintController controller = controllers[j];
                // First pass: every attached callback is cleared and updateCallback is told so
                // with the current value. No controller then reports while the work sets change.
                if (controller.callback != null) {
                    controller.callback = null;
                    controller.updateCallback(null, controller.currentValue);
                }
            }
            controllers = this.trackers;
            i = controllers.length;
            for (int j = 0; j < i; ++j) {
                ConstraintController controller = controllers[j];
                // Every controller receives the same collection.
                controller.replace((Collection)collection);
            }
            controllers = this.trackers;
            i = controllers.length;
            for (int j = 0; j < i; ++j) {
                ConstraintController controller = controllers[j];
                // Third pass: this tracker is reattached and pushed the current value, so it
                // receives state after the new work is in place.
                if (controller.callback != this) {
                    controller.callback = this;
                    controller.updateCallback(this, controller.currentValue);
                }
            }
        }
    }

    public void clearWork() {
        Object object = this.lock;
        synchronized (object) {
            ConstraintController[] controllers = this.trackers;
            int i = controllers.length;
            for (int j = 0; j < i; ++j) {
                ConstraintController controller = controllers[j];
                // Controllers tracking nothing are skipped. The others have their ids cleared and
                // stop listening to their tracker, but their callback field stays set.
                if (controller.matchingWorkSpecIds.isEmpty()) continue;
                controller.matchingWorkSpecIds.clear();
                controller.tracker.removeListener(controller);
            }
        }
    }
}
