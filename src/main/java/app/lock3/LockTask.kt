/*
 * Takes a foreground-package report, filters it on the calling thread, then applies the app-lock
 * decision on the main thread. A kind 0 task checks the package and class with
 * Logger2.isLegitimate against the excluded-package keys. Unless that check answers true, it posts
 * a kind 1 copy of itself to the main looper. The kind 1 task turns self-lock back on when another
 * app comes forward. For a package in the lock-state map whose state is not 2, it requests the
 * lock screen and marks the package state 1; for other reports it may dismiss every lock screen.
 */
package app.lock3

import android.os.Handler
import android.os.Looper
import app.license.LicenseUtils
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.log.Logger2
import app.task4.ForegroundMonitor
import app.task4.TopPackageData
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication

/**
 * Dispatches lock-related actions onto the main thread.
 *
 * The single [run] method dispatches on [kind].
 */
class LockTask(
    private val data: TopPackageData,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {

            // Re-post as kind 1 on main thread.
            // Quick filter: check if data is legitimate target.
            0 -> {
                var isExcluded = false
                try {
                    isExcluded = Logger2.isLegitimate(
                        AppGlobals.appContext!!,
                        data.packageName,
                        data.className,
                        AppLockManager.excludedPackages.keys
                    )
                } catch (_: Exception) {
                }
                if (!isExcluded) {
                    Handler(Looper.getMainLooper()).post(LockTask(data, 1))
                }
            }

            // Process lock decision on main thread.
            else -> {
                val pkgName = data.packageName
                val className = data.className
                if (pkgName != null && pkgName.isNotEmpty() && pkgName != "dismissed") {
                    val ref = AppLockManager.appRef
                    // With a null appRef, the comparison is against null, so even this app's own
                    // package clears the self-lock flag.
                    val tmmsPkg = if (ref != null) "com.pelsavio.tmmspersonal" else null
                    if (pkgName != tmmsPkg && pkgName != "none") {
                        AppLockSettings.setSelfLockDisabled(false)
                    }
                }

                val isWalletPayActivity =
                    className == "com.google.android.gms.pay.main.PayActivity"
                val lockStates = AppLockManager.lockStates
                // Example: class PayActivity with walletnfcrel in the map gives effectivePkg
                // walletnfcrel. The state is then read under walletnfcrel, whatever package the
                // report names.
                val effectivePkg = if (isWalletPayActivity &&
                    lockStates.containsKey("com.google.android.apps.walletnfcrel")
                ) {
                    "com.google.android.apps.walletnfcrel"
                } else {
                    null
                }

                if (lockStates.containsKey(pkgName) || effectivePkg != null) {
                    val state = AppLockManager.getLockState(effectivePkg ?: pkgName)
                    if (state != 2) {
                        if (pkgName != null && pkgName.isNotEmpty()) {
                            val ref2 = AppLockManager.appRef
                            // A missing application reference or an expired license unregisters
                            // the foreground listener only once, guarded by isReady. The lock
                            // screen below is still requested for this report.
                            val shouldRemoveListener = ref2 == null ||
                                LicenseUtils.isLicenseExpired(ref2.context as TmmsBaseApplication)
                            if (shouldRemoveListener && AppLockManager.isReady) {
                                ForegroundMonitor.unregisterListener("AppLockMonitorListener")
                                AppLockManager.isReady = false
                            }
                            val shown = AppLockScreenManager.lockIfNeeded(data)
                            // State 1 is recorded only when lockIfNeeded reports that a screen was
                            // actually shown.
                            if (shown) {
                                AppLockManager.setLockState(1, pkgName)
                            }
                        }
                    }
                } else {
                    // Not in lock state map
                    val dismissed = pkgName == "dismissed"
                    if (!dismissed && pkgName != "none") {
                        val trustedApps = AppLockManager.listeners
                        // A null or empty listeners collection counts every package as restricted,
                        // and so does a null package.
                        val isRestricted = if (trustedApps != null && trustedApps.isNotEmpty() && pkgName != null) {
                            !trustedApps.contains(pkgName)
                        } else {
                            true
                        }
                        val isAccInfo = className == "none-acc"
                        // Screens are kept only when the package is in listeners and the class is
                        // "none-acc". A listed package with any other class, or an unlisted
                        // package, dismisses them all.
                        if (isRestricted || !isAccInfo) {
                            AppLockScreenManager.dismissAllScreens()
                        }
                    }
                }
            }
        }
    }
}
