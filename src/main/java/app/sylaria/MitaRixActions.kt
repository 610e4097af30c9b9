/*
 * Maps numeric action ids to click behaviours. Each shared instance in the companion carries one
 * id, and invoke switches on that id to open an activity, settings screen or intent with p1, then
 * usually records the click with FireBaseTracker under a fixed label. Ids 2, 3, 11 and 13 act only
 * while the license has not expired. Ids 12, 14 and 16 launch demos without tracking. Any id
 * outside 0 to 17 falls through to the security-settings branch. Instances have
 * ActionItem.onClick's (Context, Any?) shape, so they can be assigned there.
 */
package app.sylaria

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri


import app.crash2.AppAuthManager
import app.license.LicenseUtils
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.util.AppUtils

import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.SymeNixDemoActivity
import com.pelsavio.tmmssuite.consumer.mitarix.permission.PermissionJumpActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.WifiCheckerDemoActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import app.browserhistory.MpaNetworkUtils
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import hub.config.HubFeatureFlags

import kotlin.jvm.internal.Lambda

/**
 * The arity goes to Lambda, and every companion instance passes 2 to match invoke's two
 * parameters. The constructor is private, so the companion's instances are the only ones, each
 * with a fixed actionId.
 */
internal class MitaRixActions private constructor(arity: Int, @JvmField val actionId: Int) : Lambda<Unit>(arity),
    Function2<Context, Any?, Unit> {
    /**
     * p2 is ignored in every branch. p1 starts the activities, while tracking always uses
     * AppGlobals.appContext. The intents built here add no FLAG_ACTIVITY_NEW_TASK, so Android
     * rejects them when p1 is not an Activity context.
     */
    override fun invoke(p1: Context, p2: Any?) {
        // The branch is chosen only by the id fixed at construction; for example, LDP_ACTION
        // carries 3 and lands in the lost-device branch.
        when (actionId) {
            0 -> {
                val context = p1
                context.startActivity(Intent(context, ScanningResultActivity::class.java))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("scan_result")
            }
            1 -> {
                val context = p1
                AppUtils.openSettings(context, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("usb_debug")
            }
            2 -> {
                val context = p1
                // When the license has expired, the whole branch is skipped, including tracking,
                // so the click has no visible effect.
                if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    // The self-lock flag is cleared before the activity starts, so it already
                    // reads false when the screen opens. Only ids 2 and 3 touch it.
                    AppLockSettings.setSelfLockDisabled(false)
                    context.startActivity(Intent(context, ParentalControlsActivity::class.java))
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackMitaRixActionClick("parental_control")
                }
            }
            3 -> {
                val context = p1
                if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    AppLockSettings.setSelfLockDisabled(false)
                    context.startActivity(Intent(context, LostDeviceProtectionActivity::class.java))
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackMitaRixActionClick("ldp")
                }
            }
            4 -> {
                val context = p1
                // Ids 4, 5 and 6 open the same PermissionJumpActivity. Only the permission_type
                // extra tells them apart: 303 here, 302 and 301 below.
                context.startActivity(Intent(context, PermissionJumpActivity::class.java).putExtra("permission_type", 303))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("notification_permission")
            }
            5 -> {
                val context = p1
                context.startActivity(Intent(context, PermissionJumpActivity::class.java).putExtra("permission_type", 302))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("scan_notification")
                // Only ids 5 and 8 report permissionSet, and both report it after the activity has
                // been started.
                TelemetryCollectionManager.permissionSet()
            }
            6 -> {
                val context = p1
                context.startActivity(Intent(context, PermissionJumpActivity::class.java).putExtra("permission_type", 301))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("draw_over_permission")
            }
            7 -> {
                val context = p1
                OptimizerMainEntry.launch(2, context)
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("system_tuner")
            }
            8 -> {
                val context = p1
                val intent = Intent()
                intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                // The package: URI names this app's own package, taken from p1, as the target of
                // the battery optimization request.
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivity(intent)
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("ignore_battery_optimizations")
                TelemetryCollectionManager.permissionSet()
            }
            9 -> {
                val context = p1
                context.startActivity(Intent(context, EvriVoActivity::class.java))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("pay_guard")
            }
            10 -> {
                val context = p1
                context.startActivity(Intent(context, ThreatScannerMain::class.java))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("real_time_scan")
            }
            11 -> {
                val context = p1
                // Like ids 2 and 3, this branch is license-gated, but it does not change the
                // self-lock flag.
                if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    context.startActivity(Intent(context, ContentShieldActivity::class.java))
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackMitaRixActionClick("web_guard")
                }
            }
            12 -> {
                val context = p1
                // Demo launches (ids 12, 14, 16) record no tracker event.
                WebGuardDemoActivity.launch(context)
            }
            13 -> {
                val context = p1
                // The license gate wraps both the tab choice and the tracking, so an expired
                // license skips both.
                if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    // Fraud Buster status 22 opens tab 1 when call blocking is included, and tab 0
                    // otherwise. Status 23 opens the premium tab. The partner-onboard lookup is tried first,
                    // then loadResult() is asked again. Any other type, or a null result, opens
                    // nothing, but the click is still tracked.
                    if ((if (AppAuthManager.isPartnerOnboard()) MitaRixChecker.loadResult() else null)?.symeNixStatus == 22) {
                        MpaNetworkUtils.openSymeNixTab(
                            context,
                            if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0
                        )
                    } else if (MitaRixChecker.loadResult()?.symeNixStatus == 22) {
                        MpaNetworkUtils.openSymeNixTab(
                            context,
                            if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0
                        )
                    } else if (MitaRixChecker.loadResult()?.symeNixStatus == 23) {
                        // Tab 2 is chosen only when no earlier status check has matched 22.
                        MpaNetworkUtils.openSymeNixTab(context, 2)
                    }
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackMitaRixActionClick("fraud_buster")
                }
            }
            14 -> {
                val context = p1
                SymeNixDemoActivity.launch(context)
            }
            15 -> {
                val context = p1
                LicenseUtils.isLicenseExpired(AppGlobals.appContext)
                // The activity starts and the click is tracked whatever the license state.
                context.startActivity(Intent(context, WtpWifiCheckerActivity::class.java))
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("wifi_checker")
            }
            16 -> {
                val context = p1
                context.startActivity(Intent(context, WifiCheckerDemoActivity::class.java))
            }
            17 -> {
                val context = p1
                try {
                    // This intent carries only an action, so the system resolves it. If no handler
                    // exists, ActivityNotFoundException is caught; any other exception is caught
                    // by the second clause. The trace is printed either way.
                    context.startActivity(Intent("android.app.action.SET_NEW_PASSWORD"))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Tracking sits after the try, so the click is recorded even when the launch
                // failed.
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("lock_screen")
            }
            else -> {
                val context = p1
                // Reached by every actionId outside 0 to 17; among the companion's instances, only
                // SOURCE_UNKNOWN_ACTION gets here.
                AppUtils.openSettings(context, "android.settings.SECURITY_SETTINGS")
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackMitaRixActionClick("source_unknown")
            }
        }
        return
    }

    /**
     * One shared instance per id. Each holds nothing but its immutable actionId, so the same
     * object can be reused across items.
     */
    companion object {
        internal val SCAN_RESULT_ACTION = MitaRixActions(2, 0)
        internal val USB_DEBUG_ACTION = MitaRixActions(2, 1)
        internal val PARENTAL_CONTROL_ACTION = MitaRixActions(2, 2)
        internal val LDP_ACTION = MitaRixActions(2, 3)
        internal val NOTIFICATION_PERMISSION_ACTION = MitaRixActions(2, 4)
        internal val SCAN_NOTIFICATION_ACTION = MitaRixActions(2, 5)
        internal val DRAW_OVER_PERMISSION_ACTION = MitaRixActions(2, 6)
        internal val SYSTEM_TUNER_ACTION = MitaRixActions(2, 7)
        internal val IGNORE_BATTERY_OPTIMIZATIONS_ACTION = MitaRixActions(2, 8)
        internal val PAY_GUARD_ACTION = MitaRixActions(2, 9)
        internal val REAL_TIME_SCAN_ACTION = MitaRixActions(2, 10)
        internal val WEB_GUARD_ACTION = MitaRixActions(2, 11)
        internal val WEB_GUARD_DEMO_ACTION = MitaRixActions(2, 12)
        internal val FRAUD_BUSTER_ACTION = MitaRixActions(2, 13)
        internal val FRAUD_BUSTER_DEMO_ACTION = MitaRixActions(2, 14)
        internal val WIFI_CHECKER_ACTION = MitaRixActions(2, 15)
        internal val WIFI_CHECKER_DEMO_ACTION = MitaRixActions(2, 16)
        internal val LOCK_SCREEN_ACTION = MitaRixActions(2, 17)
        /**
         * Id 18 has no case of its own and is handled by the else branch.
         */
        internal val SOURCE_UNKNOWN_ACTION = MitaRixActions(2, 18)
    }
}
