/*
 * Receives foreground-package events and decides whether to hand each one to a LockTask on a
 * thread pool. It keeps a per-package lock state map that the other methods read and write. The
 * singleton's init wires listeners into AppLockCallbacks and the event bus, and registers
 * broadcast receivers for system-dialog closing and package install or removal. Delivery depends
 * on LockExemptions: while exemptions are on, the latest event is only parked as pending.
 */
package app.lock3

import android.content.IntentFilter
import android.os.Build
import com.pelsavio.tmmssuite.applock.AppLockPackageReceiver
import com.pelsavio.tmmssuite.consumer.main.ui.permission.ScreenStateReceiver
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import app.context.ContextHolder
import tls.platform.AppScope
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.lock2.ActivityTarget
import app.lock2.AppLockCallbacks
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.hub2.ReceiverRegistrar
import app.task4.TaskCallback
import app.task4.TopPackageData

object AppLockManager : TaskCallback, AppLockListener {
    /**
     * Its presence switches isActiveCheck between the fixed package name and null, and gates
     * refreshPersonalAppFlag.
     */
    var appRef: ContextHolder? = null

    @JvmField
    var isReady = false

    var lastPackageEvent: TopPackageData? = null

    @JvmField
    val lockStates = HashMap<String, Any>()

    /**
     * Package names paired with true.
     */
    val excludedPackages = hashMapOf("com.sec.android.inputmethod" to true)

    @JvmField
    val listeners = CopyOnWriteArrayList<Any>()

    @JvmField
    val executor: ExecutorService

    /**
     * Receivers are registered only when AppGlobals.appContext is already set; otherwise they are
     * silently skipped, on both SDK branches.
     */
    init {
        val receiver = ScreenStateReceiver(4, this, false)
        val closeFilter = IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS")

        AppScope.instance().launch { CacheRefreshCoroutine(2, null).invokeSuspend(Unit) }

        AppLockCallbacks.resultCallbacks.add(LockEventListener(0))

        EventBus.subscribe(
            EventBusHolder.get(),
            null,
            null,
            ActivityTarget::class.java,
            LockCallback.unlockInstance,
            3
        )
        AppLockCallbacks.events.add(ServiceStateHolder(0))

        if (Build.VERSION.SDK_INT >= 33) {
            val ctx = AppGlobals.appContext
            if (ctx != null) {
                ReceiverRegistrar.register(ctx, receiver, closeFilter)
            }
        } else {
            val ctx = AppGlobals.appContext
            if (ctx != null) {
                ctx.registerReceiver(receiver, closeFilter)
            }
        }

        val action = "android.intent.action.PACKAGE_ADDED"
        val removedAction = "android.intent.action.PACKAGE_REMOVED"
        val intentFilter_package = IntentFilter()
        intentFilter_package.addAction(action)
        intentFilter_package.addAction(removedAction)
        intentFilter_package.addCategory("android.intent.category.DEFAULT")
        intentFilter_package.addDataScheme("package")

        if (Build.VERSION.SDK_INT >= 33) {
            val ctx = AppGlobals.appContext
            if (ctx != null) {
                ReceiverRegistrar.register(ctx, AppLockPackageReceiver(), intentFilter_package)
            }
        } else {
            val ctx = AppGlobals.appContext
            if (ctx != null) {
                ctx.registerReceiver(AppLockPackageReceiver(), intentFilter_package)
            }
        }

        // A Kotlin val must be assigned during init, so the pool of 10 threads is created here,
        // after the receivers.
        executor = Executors.newFixedThreadPool(10)
    }

    /**
     * While LockExemptions.enabled is set, the event overwrites pendingLock, so only the most
     * recent one is kept, and no task runs.
     */
    override fun deliver(data: TopPackageData) {
        if (!LockExemptions.enabled) {
            var isActive = isActiveCheck(data)

            // A repeated event for an app that is already locked or unlocking needs no new lock
            if (!isActive) {
                val lockState = getLockState(data.packageName)

                // States 1 and 2 both suppress a duplicate; state 0 or -1 lets the same event be
                // submitted again.
                if ((data == lastPackageEvent && (lockState == 2 || lockState == 1))) {
                    isActive = true
                }
            }

            // Updated before the early return, so even skipped events become the reference for the
            // next duplicate check.
            lastPackageEvent = data

            if (isActive) {
                return
            }

            val task = LockTask(data, 0)

            executor.submit(task)
        } else {
            LockExemptions.pendingLock = data
        }
    }

    /**
     * Returns true, meaning skip locking, when app lock is off or the event names the fixed
     * package while appRef is set. When appRef is null the comparison is against null, so only a
     * null package name matches.
     */
    private fun isActiveCheck(data: TopPackageData): Boolean {
        if (!AppLockSettings.isAppLockEnabled()) {
            return true
        }

        val rpkg: String? = data.packageName

        var isSelf = false

        if (rpkg == (if (appRef != null) "com.pelsavio.tmmspersonal" else null)) {
            isSelf = true
        }

        return isSelf
    }

    /**
     * Returns 0 when the package has no entry, the stored Int otherwise, and -1 if the lookup or
     * cast throws, for example when the inner map lacks "app_lock_state".
     */
    fun getLockState(pkg: String?): Int {
        try {
            var state = 0
            if (lockStates.get(pkg) != null) {
                val map = lockStates.get(pkg) as HashMap<String, Any>
                state = map.get(
                    "app_lock_state"
                ) as Int
            }

            return state
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return -1
    }

    /**
     * Sets every known package back to 0; a ClassCastException ends the loop, leaving later
     * entries unchanged.
     */
    fun resetLockStates() {
        try {
            for ((_, value) in lockStates.entries) {
                val map = value as HashMap<String, Any>
                map.put("app_lock_state", 0)
            }
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }
    }

    /**
     * Only packages already present in lockStates are updated; an unknown name is ignored and no
     * entry is created.
     */
    @Synchronized
    fun setLockState(lockStatus: Int, pkgName: String) {
        try {
            if (lockStates.containsKey(pkgName)) {
                val map = lockStates.get(pkgName) as HashMap<String, Any>
                map.put("app_lock_state", lockStatus)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun refreshPersonalAppFlag() {
        if (appRef == null) {
            return
        }

        // Locking for the fixed package is enabled only when app lock is on and that package has
        // an entry in lockStates.
        val tmpEnabled = AppLockSettings.isAppLockEnabled() && lockStates.containsKey("com.pelsavio.tmmspersonal")

        AppLockGuard.lockEnabled = tmpEnabled
    }
}
