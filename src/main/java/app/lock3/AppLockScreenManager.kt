/*
 * Shows and removes the lock UI for a package, either as a full-screen overlay view added through
 * the WindowManager or as a separate lock activity. lockIfNeeded is the entry point: it checks
 * settings, license and package data, then picks the overlay path through showLockView or the
 * activity path through launchLockActivity. Overlay screens are kept in lockScreens by package
 * name, so removeLockScreen and dismissAllScreens can tear them down and reset
 * AppLockBase.failedAttempts. The init block registers this object's listeners with
 * AppLockCallbacks, including the one that routes self-lock events to removeLockScreen.
 */
package app.lock3

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.WindowManager
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.service.NetworkJobManager
import app.prefs.PrefsHolder
import app.context.ContextHolder
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.crash2.AppAuthManager
import app.event.LockByViewEvent
import app.lock2.AppLockCallbacks
import app.lock4.AppLockBase
import app.license.LicenseUtils
import app.log.AppGlobals
import app.log.Logger2
import app.permission.util.SystemUtils
import app.sss.SssHelper
import app.task4.TopPackageData
import app.ui.fingerprint.FingerprintView2

object AppLockScreenManager {
    init {
        val defaults = AppLockCallbacks.selfLockCallbacks
        AppLockCallbacks.events.add(ServiceStateHolder(1))
        AppLockCallbacks.selfLockCallbacks.add(AppLockUnlockListener())
        AppLockCallbacks.resultCallbacks.add(LockEventListener(1))
        AppLockCallbacks.observers.add(PackageEntry())
    }

    /**
     * Package name to the overlay screen object added to the window; showLockView uses it to avoid
     * adding a second screen for the same package.
     */
    val lockScreens = HashMap<String, Any>()

    var appContext: ContextHolder? = null

    /**
     * Both values are created on first use by the shared LazyWindowValue instances, so the window
     * manager and layout parameters are built once per process.
     */
    val windowManager = lazy(LazyWindowValue.windowManagerFactory)

    val layoutParams = lazy(LazyWindowValue.layoutParamsFactory)

    /**
     * Each entry is torn down inside its own try block, so one failing screen does not stop the
     * others; the map is cleared afterwards regardless.
     */
    fun dismissAllScreens() {
        val map = lockScreens

        if (map.entries.size == 0) {
            return
        }

        for ((num) in map.entries) {
            val packageName = num
            val screen: FingerprintView2? = map.get(packageName) as FingerprintView2?

            try {
                screen?.fingerprintView?.let { (it as AppLockScreenFingerprintView).dismiss() }

                if (screen != null) {
                    (screen.view as FingerprintView2).hide()

                    (windowManager.value as WindowManager).removeView(screen.view)
                }

            } catch(e: Exception) {
                e.printStackTrace()
            }
        }

        if (appContext != null) {
            AppLockBase.failedAttempts = 0
        }

        map.clear()
    }

    /**
     * Only names starting with "_" qualify; the underscore is stripped before the lookup, so
     * "_Foo" is checked as "Foo" in AppLockGuard.loginPackages.
     */
    fun isWhitelisted(pkgData: TopPackageData): Boolean {
        if (pkgData.packageName != null && pkgData.packageName!!.startsWith(
                "_",
                false
            )
        ) {
            return AppLockGuard.loginPackages.contains(pkgData.packageName!!.substring(1))
        }

        return false
    }

    /**
     * True only when the caller passes true, which lockIfNeeded does when overlay permission is
     * granted, and the device is not one of five specific manufacturer and model pairs. The first
     * clause is false only when both manufacturer and model exactly equal the listed pair.
     */
    fun supportsLockScreen(needsOverlayCheck: Boolean): Boolean {
        if (needsOverlayCheck) {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            if ((TextUtils.isEmpty(manufacturer) || manufacturer != "FUJITSU TOSHIBA MOBILE COMMUNICATIONS LIMITED"
                        || TextUtils.isEmpty(model) || model != "IS12F")
                && !Logger2.isDevice("HUAWEI", "U8860")
                && !Logger2.isDevice("OPPO", "CPH1607")
                && !Logger2.isDevice("Sony", "G8232")
                && !Logger2.isDevice("samsung", "GT-N8010")) {
                return true
            }
        }

        return false
    }

    /**
     * Does nothing when appContext is null. NEW_TASK is needed to start from an application
     * context, and NO_HISTORY keeps the lock activity off the back stack once left.
     */
    fun launchLockActivity(pkgname: String, classname: String) {
        Logger2.log("applock---lock by activity: " + pkgname)

        appContext?.let {
            val intent = Intent()
            val ctx = it.application as TmmsBaseApplication
            intent.setClass(ctx, AppLockScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("extra_pkg_name", pkgname)
            intent.putExtra("extra_class_name", classname)
            intent.putExtra("extra_disable_fingerprint", false)

            ctx.startActivity(intent)
        }
    }

    /**
     * Returns true both when a new screen is added and when one already exists for the package. It
     * returns false if anything throws, including a null appContext or AppGlobals.appContext
     * reached through the !! operators.
     */
    fun showLockView(pkgname: String, classname: String): Boolean {
        try {
            Logger2.log("applock---lock by view: " + pkgname)

            AnalyticsTrackerFallback.post(SssHelper.getInstance(), LockByViewEvent())

            EventBus.post(EventBusHolder.get(), LockByViewEvent())
            if (!lockScreens.containsKey(pkgname)) {
                val holder = appContext!!
                val context = AppGlobals.appContext!!
                val screen = if (AppAuthManager.isOidcEnabled()) {
                    val hashedPassword =
                        NetworkJobManager.getInstance(AppGlobals.appContext).hashedPassword
                    // The OIDC screen is used only when OIDC is enabled and no hashed password is
                    // stored, meaning null or empty; otherwise the standard screen is built.
                    val isOidcSecured =
                        hashedPassword == null || hashedPassword.length == 0
                    if (isOidcSecured) {
                        ApplockScreenViewOIDC(
                            context,
                            pkgname,
                            classname,
                            true,
                            false,
                            holder
                        )
                    } else {
                        AppLockScreenView(
                            context,
                            pkgname,
                            classname,
                            true,
                            false,
                            holder
                        )
                    }
                } else {
                    AppLockScreenView(
                        context,
                        pkgname,
                        classname,
                        true,
                        false,
                        holder
                    )
                }

                (windowManager.value as WindowManager).addView(screen.view, layoutParams.value as WindowManager.LayoutParams)

                // Recorded only after addView succeeds, so a failed add leaves no entry and a
                // later call can try again.
                lockScreens.put(pkgname, screen)

                screen.show()
                screen.setFingerprintEnabled(true)
            }

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Synchronized with removeLockScreen on this object, so showing and removing screens do not
     * interleave. The activity path always returns true; only the overlay path can return false.
     */
    @Synchronized
    public fun lockIfNeeded(data: TopPackageData): Boolean {
        var result = true

        if (appContext != null) {
            // While this preference is set, no lock is shown at all, even for whitelisted names.
            if (PrefsHolder.preferences.getBoolean("tmms_enter_sys_setting", false)) {
                return false
            }
        }

        val isWhitelistedPkg = isWhitelisted(data)
        // Whitelisted names skip the license and empty-name checks; they start with "_" and so are
        // already known to be non-null, which the later !! relies on.
        if (!isWhitelistedPkg) {
            if (appContext == null || LicenseUtils.isLicenseExpired(appContext!!.application as TmmsBaseApplication)) {
                return false
            }

            if (data.packageName == null || data.packageName!!.length == 0) {
                return false
            }
        }

        // On SDK 29 and above the system settings package always takes the activity path, for
        // example "com.android.settings" on SDK 30.
        val isLockRequest =
            Build.VERSION.SDK_INT >= 29 && "com.android.settings".equals(data.packageName)
        val overlayPermissionGranted = appContext?.let { SystemUtils.canDrawOverlays(it.application as TmmsBaseApplication) } ?: false
        // The overlay needs granted overlay permission and a supported device, must not be the
        // settings case, and must not be a whitelisted name on a device matched by
        // Logger2.isDevice with an empty model.
        if (supportsLockScreen(overlayPermissionGranted)
            && !isLockRequest
            && (!Logger2.isDevice("samsung", "") || !isWhitelisted(data))
        ) {
            result = showLockView(data.packageName!!, data.className ?: "")
        } else {
            launchLockActivity(data.packageName!!, data.className ?: "")
        }

        return result
    }

    @Synchronized
    fun removeLockScreen(pkgName: String) {
        // An underscore-prefixed name, the form used by self-lock keys, removes every overlay
        // rather than one entry.
        if (pkgName.startsWith(
                "_",
                false
            )
        ) {
            dismissAllScreens()
            return
        }

        val map = lockScreens
        if (map.containsKey(pkgName)) {
            try {
                val screen: FingerprintView2? = map.get(pkgName) as FingerprintView2?

                if (screen != null) {
                    try {
                        screen.fingerprintView?.let { (it as AppLockScreenFingerprintView).dismiss() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (screen != null) {
                    (screen.view as FingerprintView2).hide()

                    (windowManager.value as WindowManager).removeView(screen.view)
                }

                (map.get(
                    pkgName
                ) as FingerprintView2?)?.clear()

                // Exceptions in this block are swallowed, and if a step before this removal
                // throws, the entry stays in the map and failedAttempts is not reset.
                map.remove(pkgName)

                if (appContext != null) {
                    AppLockBase.failedAttempts = 0
                }
            } catch (ex: Exception) {
            }
        }
    }
}
