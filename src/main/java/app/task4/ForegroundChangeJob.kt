package app.task4

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that records the current foreground package and hands it to all
 * registered listeners.
 */
class ForegroundChangeJob(private val topPackageData: TopPackageData) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs once per foreground sample. A null or empty package name returns at once, leaving
     * currentPackage, lastPackage and all listeners untouched.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val packageName = topPackageData.packageName
        if (packageName == null || packageName.length == 0) {
            return
        }

        val className = topPackageData.className
        // Samples of the app-lock blank activity are dropped entirely, so they never change
        // currentPackage or lastPackage and are never delivered.
        if (className == "com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockBlankActivity") {
            return
        }

        // lockscreenPkg is non-null only while appState is set, so the lastPackage substitution
        // below applies only then.
        val lockscreenPkg: String? =
            if (ForegroundMonitor.appState != null) {
                "com.pelsavio.tmmspersonal"
            } else {
                null
            }

        // if the top package equals this package name, reuse last known package as "current"
        ForegroundMonitor.currentPackage =
            if (packageName == lockscreenPkg) ForegroundMonitor.lastPackage else packageName

        // update lastPackage if changed
        val last = ForegroundMonitor.lastPackage
        // The comparison is case-sensitive. lastPackage is updated before any listener is called,
        // so listeners already see the new value.
        if (last == null || !last.equals(packageName, false)) {
            ForegroundMonitor.lastPackage = packageName
        }

        // dispatch to normal listeners
        val normalKeys = ForegroundMonitor.listeners.keys()
        // ConcurrentHashMap enumerations tolerate concurrent registration and removal. A key
        // removed between keys() and get() is skipped by the continue.
        while (normalKeys.hasMoreElements()) {
            val key = normalKeys.nextElement()
            val listener: TaskCallback = ForegroundMonitor.listeners.get(key) ?: continue
            listener.deliver(topPackageData)
        }

        // dispatch to no-start listeners
        val noStartKeys = ForegroundMonitor.noStartListeners.keys()
        while (noStartKeys.hasMoreElements()) {
            val key = noStartKeys.nextElement()
            val listener: TaskCallback = ForegroundMonitor.noStartListeners.get(key) ?: continue
            listener.deliver(topPackageData)
        }
    }
}
