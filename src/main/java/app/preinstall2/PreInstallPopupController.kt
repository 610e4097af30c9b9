/*
 * Subscribes to two EventBus events. The first shows or dismisses a pre-install popup, and the
 * second shows a toast for a package. Both handlers do nothing once the license has expired. The
 * popup handler checks its conditions in a fixed order, and the check order affects what happens.
 * A disabled event or setting dismisses any open popup, while the other failed checks just return.
 * Repeat popups for the same package are throttled through timestamp state in the companion, which
 * every instance shares.
 */
package app.preinstall2

import android.content.Context
import android.os.Build
import android.widget.Toast
import app.log.AppGlobals
import app.log.DeviceUtil2
import com.pelsavio.tmmssuite.scan.internal.gpblocker.GooglePlayAccessibility
import app.pkg2.PackageInfo2
import events.PreInstallPopupEvent
import app.license.LicenseUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permission.util.SystemUtils
import app.preinstall.PreInstallPopup
import app.prefs.PrefsHolder
import app.util.AppUtils

class PreInstallPopupController(val context: Context){
    companion object {
        /**
         * Shared across instances, so the throttle holds even if several controllers are
         * registered.
         */
        var lastShownTime: Long = 0
        var lastPackage: String? = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreInstallPopupEvent(event: PreInstallPopupEvent) {
        if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            // no show when license expire
            return
        }
        if (!event.enabled || !PrefsHolder.isPreInstallPopupEnabled()) {
            PreInstallPopup.dismissPopup()
            return
        }
        // On API levels up to N the overlay permission isn't checked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !SystemUtils.canDrawOverlays(context)) {
            return
        }
        val packageName: String? = event.packageName
        if (packageName.isNullOrEmpty()) {
            return
        }
        val appName: String? = event.appName
        if (appName.isNullOrEmpty()) {
            return
        }
        // Drops a repeat for the same package within 1500 ms. For example, package A is shown at
        // t=0, dropped again at t=1000 and shown at t=1600. Package B at t=1000 is shown, because
        // its name differs.
        if (System.currentTimeMillis() - lastShownTime <= 1500 && lastPackage == packageName) {
            return
        }
        lastPackage = packageName
        // The time is recorded only when the popup is actually shown, so dropped events don't
        // extend the window.
        lastShownTime = System.currentTimeMillis()

        PreInstallPopup.showPopup(packageName, appName)
    }

    /**
     * MAIN_ORDERED always queues delivery on the main thread. Even when the event is posted from
     * the main thread, the poster isn't blocked while the toast is built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onShowPreInstallToastEvent(event: PackageInfo2) {
        if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            // no show when license expire
            return
        }

        val packageName = event.pkgName
        // The message depends on whether the package is Google Play, and the toast style depends
        // on whether the device runs Android 10 or later.
        if (GooglePlayAccessibility.isGooglePlay(packageName)) {
            if (DeviceUtil2.isAndroid10OrLater()) {
                AppUtils.showCustomToast(
                    context,
                    2131231688,
                    context.getResources().getString(2131887893),
                    2131558822
            )
            } else {
                AppUtils.showGooglePlayToast(this.context)
            }
        } else if (DeviceUtil2.isAndroid10OrLater()) {
            AppUtils.showCustomToast(
                context,
                2131231389,
                context.getResources().getString(2131888833),
                -1
            )
        } else {
            AppUtils.showToast(context, 2131231389, 2131888833, Toast.LENGTH_LONG)
        }
    }
}
