/*
 * Decides, each time an app is resumed, whether to leave it alone, dismiss lock screens, request a
 * lock, or pass the package to other listeners. Three shared static package lists drive the
 * choice: bypass entries dismiss every lock screen, login entries lock depending on login state,
 * and protected entries first clear the stored self-lock-disabled flag. The class initializer
 * creates the lists, enables locking, registers a result callback and subscribes to ActivityKey
 * events, so that wiring exists once the class is first used. unregisterListeners removes
 * listeners from the shared callback lists.
 */
package app.lock3;

import android.app.Activity;

import kotlin.collections.CollectionsKt;
import app.context.ContextHolder;
import app.coroutine.AnalyticsTrackerFallback;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import kotlin.Lazy;
import app.lock2.ActivityKey;
import app.lock2.ActivityTarget;
import app.lock2.AppLockCallbacks;
import app.lock2.AppLockSettings;
import app.lockscreen.listeners.AppSwitchListener;
import app.lockscreen.listeners.PackageCloseListener;
import app.log.AppLog;
import app.sss.SssHelper;
import app.task4.TopPackageData;
import app.ui.fingerprint.ViewCallback;

import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;

public final class AppLockGuard {

    public static final AppLockGuard INSTANCE = new AppLockGuard();
    public static ContextHolder appContext;

    /**
     * Raw lists of package names, matched with contains against the resumed package.
     */
    public static final ArrayList bypassPackages;

    /**
     * Last resumed package that passed the empty, self-lock and bypass checks; it is set before
     * the login and lock branches run.
     */
    public static String lastPackage;

    /**
     * When false, resumes of packages outside loginPackages post no events.
     */
    public static boolean lockEnabled;

    public static final ArrayList loginPackages;

    public static final ArrayList protectedPackages;

    static {
        bypassPackages = new ArrayList();
        loginPackages = new ArrayList();
        protectedPackages = new ArrayList();
        lockEnabled = true;

        // Runs once at class initialization: one listener joins the result callbacks and a
        // package-change handler is subscribed to ActivityKey events.
        AppLockCallbacks.resultCallbacks.add(new LockEventListener(2));

        Lazy lazyValue = EventBus.lazyInstance;
        EventBus.subscribe(EventBusHolder.getInstance(), null, null, ActivityKey.class, LockCallback.Companion.getPackageChangeInstance(), 3);

    }

    public static final void onAppResumed(Activity activity, String targetPackage) {
        boolean selfLockDisabled = false;
        // A protected package always clears the stored flag and continues with selfLockDisabled
        // false; any other package reads the flag, which defaults to false.
        if (CollectionsKt.contains(AppLockGuard.protectedPackages, targetPackage)) {
            AppLockSettings.setSelfLockDisabled(false);
        } else {
            selfLockDisabled = AppLockSettings.prefs.getBoolean("app_lock_self_lock_disabled", false);
        }

        String message = "resume --> " + targetPackage + " , skip:false, selfLockDisabled:" + selfLockDisabled;
        AppLog.debug("SelfLock", message);
        // A null or empty package, or disabled self-lock, skips all locking and only asks a
        // ViewCallback activity to show itself.
        if (targetPackage != null && targetPackage.length() != 0 && !selfLockDisabled) {
            if (AppLockGuard.bypassPackages.contains(targetPackage)) {
                AppLockScreenManager.INSTANCE.dismissAllScreens();
                return;
            }

            AppLockGuard.lastPackage = targetPackage;

            // Login packages lock only when the user counts as logged in; a ViewCallback activity
            // is hidden before the lock request, and shown when not logged in.
            if (AppLockGuard.loginPackages.contains(targetPackage)) {
                AppLockSettings.getLockType();
                ContextHolder context = AppLockGuard.appContext;
                // Without a context holder the user is treated as logged in.
                if (context == null || NetworkJobManager.getInstance((TmmsBaseApplication) context.application).isLogin()) {
                    if (activity instanceof ViewCallback) {
                        ((ViewCallback) activity).onHide();
                    }
                    // The lock target is the package name with an underscore prefix, so "pkg"
                    // becomes "_pkg".
                    AppLockScreenManager.INSTANCE.lockIfNeeded(new TopPackageData("_" + targetPackage, null));
                    return;
                }
                if (activity instanceof ViewCallback) {
                    ((ViewCallback) activity).onShow();
                    return;
                }
            } else if (AppLockGuard.lockEnabled) {
                Lazy eventBusInstance = EventBus.lazyInstance;
                EventBus.post(EventBusHolder.getInstance(), new ActivityTarget(targetPackage));
                Lazy trackerInstance = AnalyticsTrackerFallback.lazyInstance;
                AnalyticsTrackerFallback.send(SssHelper.getInstance(), new ActivityTarget(targetPackage));
                return;
            }
        } else if (activity instanceof ViewCallback) {
            ((ViewCallback) activity).onShow();
        }
    }

    /**
     * Either argument may be null; each non-null listener is removed from its own list, self-lock
     * or result callbacks.
     */
    public static final void unregisterListeners(PackageCloseListener lockListener, AppSwitchListener appSwitchListener) {

        if (lockListener != null) {
            AppLockCallbacks.selfLockCallbacks.remove(lockListener);
        }

        if (appSwitchListener != null) {
            AppLockCallbacks.resultCallbacks.remove(appSwitchListener);
        }

    }

}
