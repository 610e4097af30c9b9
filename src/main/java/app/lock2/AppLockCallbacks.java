/*
 * Keeps process-wide registries of app-lock listeners and related objects in synchronized lists,
 * so registering and dispatching can run on different threads. Each register method adds a
 * listener once and ignores a listener already present. When an activity is given, it also
 * attaches a lifecycle observer that wraps the listener. The dispatch tasks in this package later
 * walk these lists in registration order.
 */
package app.lock2;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.pelsavio.tmmssuite.applock.AppLockCallbacks$registerResultCallback$1;
import com.pelsavio.tmmssuite.applock.AppLockCallbacks$registerSelfLockCallback$1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AppLockCallbacks {
    /**
     * Collections.synchronizedList makes single calls atomic, but iterating over a list from
     * another thread still needs a lock on the list itself.
     */
    public static final List selfLockCallbacks = Collections.synchronizedList(new ArrayList());
    public static final List resultCallbacks = Collections.synchronizedList(new ArrayList());
    public static final List pendingCallbacks = Collections.synchronizedList(new ArrayList());
    public static final Collection events = Collections.synchronizedCollection(new ArrayList());
    public static final Collection observers = Collections.synchronizedCollection(new ArrayList());

    /**
     * Calling again with the same callback does nothing and adds no second observer; a null
     * activity registers the callback with no observer attached.
     */
    public static final void registerResultCallback(LockResultListener callback, ComponentActivity componentActivity) {
        if (!resultCallbacks.contains(callback)) {
            resultCallbacks.add(callback);
            if (componentActivity != null) {
                Lifecycle lifecycle = componentActivity.getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(new AppLockCallbacks$registerResultCallback$1(callback));
                }
            }
        }
    }

    /**
     * Follows the same once-only and null-activity rules as registerResultCallback, but for
     * self-lock listeners.
     */
    public static final void registerSelfLockCallback(SelfLockListener callback, ComponentActivity componentActivity) {
        if (!selfLockCallbacks.contains(callback)) {
            selfLockCallbacks.add(callback);
            if (componentActivity != null) {
                Lifecycle lifecycle = componentActivity.getLifecycle();
                if (lifecycle != null) {
                    lifecycle.addObserver(new AppLockCallbacks$registerSelfLockCallback$1(callback));
                }
            }
        }
    }
}
