/*
 * Runs one of two app-lock callbacks on an activity, chosen by the constructor's kind; the
 * companion keeps one shared instance for each. Kind 0 takes an ActivityTarget and posts an
 * ActivityKey for it to EventBus and to AnalyticsTrackerFallback. It does so only when the
 * application reference exists, the license is not expired, locking is enabled and this app's own
 * package is not in state 2. Any other kind takes an ActivityKey and asks AppLockScreenManager to
 * lock that activity under an underscore-prefixed name. Both branches return Unit.
 */
package app.lock3

import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.license.LicenseUtils
import app.lock2.ActivityKey
import app.lock2.ActivityTarget
import app.sss.SssHelper
import app.task4.TopPackageData
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication

/**
 * Callbacks for activity events of the app-lock subsystem; [kind] selects the behaviour.
 */
class LockCallback(private val kind: Int) : Function1<Any?, Any?> {

    companion object {
        val unlockInstance = LockCallback(0)
        val packageChangeInstance = LockCallback(1)
    }

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // The cast throws if arg is null or is not an ActivityTarget, because nothing
                // checks it first.
                val target = arg as ActivityTarget
                val appRef = AppLockManager.appRef
                if (appRef != null &&
                    !LicenseUtils.isLicenseExpired(appRef.context as TmmsBaseApplication) &&
                    AppLockGuard.lockEnabled
                ) {
                    AppLockManager.appRef!!
                    if (AppLockManager.getLockState("com.pelsavio.tmmspersonal") != 2) {
                        val eventTracker = EventBus.lazyInstance
                        val name = target.activityName
                        EventBus.postEvent(EventBusHolder.scope(), ActivityKey(name))
                        val lazy = AnalyticsTrackerFallback.lazyInstance
                        AnalyticsTrackerFallback.track(SssHelper.scope(), ActivityKey(name))
                    }
                }
                Unit
            }
            else -> {
                val key = arg as ActivityKey
                if (AppLockGuard.appContext != null) {
                    // Nothing is locked while the last foreground package is in either the bypass
                    // set or the login set.
                    if (!AppLockGuard.bypassPackages.contains(AppLockGuard.lastPackage) &&
                        !AppLockGuard.loginPackages.contains(AppLockGuard.lastPackage)
                    ) {
                        // The underscore prefix is what LockEventListener's self-lock branch looks
                        // for. For example, activity "Main" is passed on as "_Main".
                        val selfPkg = "_" + key.activityName
                        AppLockScreenManager.lockIfNeeded(TopPackageData(selfPkg, null))
                    }
                }
                Unit
            }
        }
    }
}
