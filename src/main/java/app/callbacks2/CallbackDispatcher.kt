/*
 * Routes callbacks from LiveData observers, switches, entry-show listeners, failed tasks and
 * message sources to one of several screens or helpers, chosen by the integer kind given at
 * construction. Each callback casts target to the type its kind implies, so a kind and target must
 * be paired to match or the cast throws ClassCastException. Switch callbacks record tracking
 * events and then either start a feature or open a permissions screen. The LiveData path reacts to
 * VPN status codes, refreshes a list adapter, or forwards values to a LockListUpdater, while
 * failure and message callbacks pass results on to a waiting function or a lock screen controller.
 */
package app.callbacks2

import app.dispatch2.TaggedHolder
import symenix.ui.SymeNixFragment
import app.guard.MessagingPackages
import app.guard.SafetyNetResultHandler
import app.guide.listener.ExpandableDiffCallback
import app.lock.ui.AppLockFragment
import app.lock.ui.LockListUpdater
import app.lock2.AppLockSettings
import app.lock3.AppLockManager
import app.locator.ServiceLocator
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.Logger2
import app.login.listeners.WelcomeActionCallback
import app.renvedor.LocationHelper
import app.notification.ui.NotificationScanFragment
import app.permission.util.SystemUtils
import app.background.StartupTask
import app.task4.ForegroundMonitor
import app.tutorial.ViewFinder
import app.util.AppUtils
import app.util.MessageCallback
import app.task2.WtpHelper
import landedor.EntryShowListener
import ui.callbacks.OnSwitcherChangedListener
import category.CategorySelection

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.B1_2
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil

import com.google.android.gms.tasks.OnFailureListener
import com.pelsavio.tmmssuite.ContactSupportActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import com.pelsavio.trendvpn.core.VpnManager
import com.pelsavio.uicomponent.BaseListActivity



// One callback object shared by many sources; [kind] selects what each callback does with [target].
class CallbackDispatcher(val target: Any, val kind: Int) : Observer<Any?>, OnSwitcherChangedListener, EntryShowListener,
    OnFailureListener, MessageCallback {

    /**
     * Ignores kind, so target must always be a ContactSupportActivity; a StartupTask built from
     * the flag and the activity is posted to run on the UI thread.
     */
    override fun onEntryShow(isUnityApp: Boolean) {
        val contactSupportActivity = target as ContactSupportActivity
        contactSupportActivity.runOnUiThread(StartupTask(isUnityApp, contactSupportActivity))
    }

    /**
     * Kind 24 feeds the text to the PIN lock screen's controller and any other kind assumes the
     * OIDC lock screen; a null message is passed on as an empty string.
     */
    override fun onMessage(s: String?) {
        when (kind) {
            24 -> {
                (target as AppLockScreenView).pinController.handleInput(s ?: "")
            }
            else -> {
                (target as ApplockScreenViewOIDC).controller.handleInput(s ?: "")
            }
        }
    }

    /**
     * Kinds 2, 7 and 8 select the notification scan, SymeNix and Wi-Fi checker screens; every
     * other kind treats target as the app lock fragment.
     */
    override fun onSwitcherChanged(switcher: Switcher?, isChecked: Boolean, isManualUserAction: Boolean) {
        when (kind) {
            2 -> {
                val notificationListView = target as NotificationScanFragment
                // Turning the scan on needs both overlay permission and notification listener
                // access; if either is missing the fragment opens the permission screen instead of
                // switching the status on.
                if (isChecked) {
                    val firebaseTracker = FireBaseTracker.getInstance(notificationListView.context)
                    firebaseTracker.trackNotiScanSwitchClick("open")
                    if (SystemUtils.canDrawOverlays(notificationListView.requireContext()) &&
                        SystemUtils.isNotificationListenerEnabled(notificationListView.requireContext())) {
                        notificationListView.setNotificationStatus(true)
                    } else {
                        notificationListView.openAllowPermissions()
                    }
                } else {
                    FireBaseTracker.getInstance(notificationListView.context).trackNotiScanSwitchClick("close")
                    notificationListView.setNotificationStatus(false)
                }
            }
            7 -> {
                val webProtectionFragment = target as SymeNixFragment
                if (isChecked) {
                    // Only a user-made toggle is reported to telemetry and sets smsObserverActive;
                    // a programmatic check skips both but still tracks the click and goes on to
                    // the permission or dialog step.
                    if (isManualUserAction) {
                        TelemetryCollectionManager.openSymeNix()
                        webProtectionFragment.smsObserverActive = true
                    }
                    FireBaseTracker.getInstance(webProtectionFragment.context).trackSymeNixSwitchClicked("open")
                    if (webProtectionFragment.isPermissionMissing()) {
                        webProtectionFragment.openPermissionPage()
                    } else {
                        webProtectionFragment.showDialog()
                    }
                } else {
                    FireBaseTracker.getInstance(webProtectionFragment.context).trackSymeNixSwitchClicked("close")
                    webProtectionFragment.setSymeNixStatus(false)
                }
            }
            8 -> {
                val wtpWifiCheckerActivity = target as WtpWifiCheckerActivity
                // The new switch state is stored before any permission check, so it is saved even
                // when the user is sent off to grant permissions.
                CategorySelection.putBoolean("wificheckerstatus", isChecked)
                if (isChecked) {
                    if (isManualUserAction) {
                        TelemetryCollectionManager.openWifiChecker()
                        wtpWifiCheckerActivity.switchTurnedOn = true
                    }

                    // Because && binds tighter than ||, the permission screen opens when, on API
                    // 23 or later, fine location is missing or location is off, or when, on
                    // Android 10 or later, overlays are not allowed; for example API 29 with
                    // location granted and enabled but no overlay permission still opens it.
                    if (Build.VERSION.SDK_INT >= 23 &&
                        (!SystemUtils.hasPermission(wtpWifiCheckerActivity, "android.permission.ACCESS_FINE_LOCATION") ||
                                !LocationHelper.isLocationEnabled()) ||
                        DeviceUtil2.isAndroid10OrLater() && !SystemUtils.canDrawOverlays(wtpWifiCheckerActivity)) {
                        val intent = Intent(wtpWifiCheckerActivity, AllowPermissionsActivity::class.java)
                        intent.putExtra("is_source", "from_wifi_checker")
                        wtpWifiCheckerActivity.startActivity(intent)
                    } else {
                        wtpWifiCheckerActivity.startWifiCheck()
                        // switchTurnedOn is set only by a manual toggle above, so wifiCheckerOn
                        // telemetry fires once for that toggle; clearing it keeps a later
                        // automatic start from reporting again.
                        if (wtpWifiCheckerActivity.switchTurnedOn) {
                            wtpWifiCheckerActivity.switchTurnedOn = false
                            TelemetryCollectionManager.wifiCheckerOn()
                        }
                    }
                    FireBaseTracker.getInstance(wtpWifiCheckerActivity).trackClickEvent("EV_WifiChecker_On_Click")
                } else {
                    (wtpWifiCheckerActivity.binding.wifiStatusIcon as ImageView).visibility = View.GONE
                    (wtpWifiCheckerActivity.binding.wifiStatusText as TextView).visibility = View.GONE
                    FireBaseTracker.getInstance(wtpWifiCheckerActivity).trackClickEvent("EV_WifiChecker_Off_Click")
                }
            }
            else -> {
                val appLockFragment = target as AppLockFragment
                if (isChecked) {
                    // The binding is forced non-null, so this branch throws if the fragment's view
                    // binding is gone.
                    val binding = appLockFragment.binding!!
                    ((binding.badge as B1_2).e as LinearLayout).visibility = View.GONE

                    // App lock needs both usage stats access and overlay permission before it can
                    // be enabled; otherwise the permission path below runs.
                    if (SystemUtils.hasUsageStatsAccess(appLockFragment.requireActivity()) &&
                        SystemUtils.canDrawOverlays(appLockFragment.requireActivity())) {
                        val networkJobManager: NetworkJobManager = NetworkJobManager.getInstance(appLockFragment.activity)
                        // A user who is not logged in is sent to the parent activity's login flow,
                        // which requires that activity to be a ParentalControlsActivity, and the
                        // early return skips enableAppLock and the On click tracking.
                        if (!networkJobManager.isLogin()) {
                            (appLockFragment.activity as ParentalControlsActivity).startLoginFlow()
                            return
                        }
                        appLockFragment.enableAppLock()
                    } else {
                        // pendingPermissionCheck is set and the fragment refreshed before the
                        // permission screen opens with a source tag for app lock.
                        appLockFragment.pendingPermissionCheck = true
                        appLockFragment.refreshState()
                        val intent = Intent(appLockFragment.activity, AllowPermissionsActivity::class.java)
                        intent.putExtra("is_source", "from_parental_control_app_lock")
                        appLockFragment.startActivity(intent)
                    }
                    FireBaseTracker.getInstance(appLockFragment.activity).trackClickEvent("EV_AppLock_On_Click")
                } else {
                    // Switching off refreshes the fragment, persists the disabled flag, then stops
                    // the manager before touching its listener and lock states.
                    appLockFragment.refreshState()
                    AppLockSettings.prefs.encode("app_lock_enabled", false)
                    AppLockManager.stop()
                    // The foreground listener is unregistered only while AppLockManager reports
                    // ready, and isReady is cleared so a repeated off toggle skips the unregister.
                    if (AppLockManager.isReady) {
                        ForegroundMonitor.unregisterListener("AppLockMonitorListener")
                        AppLockManager.isReady = false
                    }
                    AppLockManager.resetLockStates()
                    appLockFragment.setControlsEnabled(false)
                    FireBaseTracker.getInstance(appLockFragment.activity).trackClickEvent("EV_AppLock_Off_Click")
                }
            }
        }
    }

    /**
     * Kind 0 expects an Int VPN status with a Context target, kind 6 a nullable list for a
     * BaseListActivity, and every other kind forwards the raw value to a LockListUpdater.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // VPN status changes
                val context = target as Context
                val vpnStatus = value as Int

                if (vpnStatus == VpnManager.STATUS_PRE_START) {
                    // Pre-start work holds a lock on the VpnUtil class, so concurrent pre-start
                    // events run this setup one at a time.
                    synchronized(VpnUtil::class.java) {
                        AppUtils.onVpnPreStart(context)

                        // The WtpHelper from the service locator is configured only when Logger2
                        // reports the context as not yet initialised, and its fields are assigned
                        // before init is called.
                        if (!Logger2.isInitialized(context)) {
                            val applicationContext = context.applicationContext
                            val wtpHelper = ServiceLocator.getInstance() as WtpHelper

                            wtpHelper.deviceId = AppGlobals.name

                            wtpHelper.wtpConfig = SafetyNetResultHandler(applicationContext, 0)

                            // The spread copies the monitoredPackages array into the list given to
                            // the helper.
                            wtpHelper.urlList = listOf(*MessagingPackages.monitoredPackages)

                            wtpHelper.init(applicationContext)
                        }

                        ViewFinder.update()
                    }
                } else if (vpnStatus == VpnManager.STATUS_RUNNING) {
                    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.cancel(8190)

                    // Notification id 8190, cancelled just above, is the same id posted by the
                    // start-fail and stop branch, so reaching the running state removes any
                    // earlier notice under that id.
                    VpnUtil.changeState(3, context)

                    // A notice with Trigger 22 is posted only when blackListEnabled is set and the
                    // VPN is not paused; both flags are then cleared, so they affect only this one
                    // transition.
                    if (VpnUtil.blackListEnabled && !VpnUtil.isPaused) {
                        val intent = Intent(context.applicationContext, TrackedLauncher::class.java)
                        intent.putExtra("Trigger", 22)

                        com.bumptech.glide.e_2.m(
                            context, 8190, 2131888719,
                            2131888718, true, "", intent
                        )
                    }
                    VpnUtil.isPaused = false
                    VpnUtil.blackListEnabled = false
                } else if (vpnStatus == VpnManager.STATUS_START_FAIL || vpnStatus == VpnManager.STATUS_STOP) {
                    // The lost-VPN notice with Trigger 38 and the VpnLost event are posted only
                    // when VpnUtil is not transitioning, not paused and the previous state is not
                    // 1; since state is then set to 1, a second stop event in a row posts nothing.
                    if (!VpnUtil.isTransitioning() && !VpnUtil.isPaused &&
                        VpnUtil.previousState != 1) {

                        val intent = Intent(context.applicationContext, TrackedLauncher::class.java)
                        intent.putExtra("Trigger", 38)

                        com.bumptech.glide.e_2.m(
                            context, 8190, 2131888712,
                            2131888711, true, "", intent
                        )

                        FireBaseTracker.getInstance(context).trackFeatureNotiReceive("VpnLost")
                    }
                    // On every stop or start failure the pause flag is cleared, state becomes 1
                    // and WhitelistEntry is reset, whether or not a notice was posted.
                    VpnUtil.isPaused = false
                    VpnUtil.changeState(1, context)
                    WhitelistEntry.reset()
                }
            }
            6 -> {
                val list = value as List<Any?>?
                val baseListActivity = target as BaseListActivity<*>

                // Update the adapter items
                val adapter = baseListActivity.adapter
                val oldItems = adapter.items

                // With no previous items there is nothing to diff against, so the list is assigned
                // and the whole adapter is redrawn.
                if (oldItems == null) {
                    adapter.items = list
                    adapter.notifyDataSetChanged()
                } else {
                    // The diff is calculated before items is replaced and dispatched after, so the
                    // adapter receives targeted insert, remove, move and change events instead of
                    // a full refresh.
                    val diffCallback = ExpandableDiffCallback(adapter, list, 1)
                    val result = DiffUtil.calculateDiff(diffCallback)
                    adapter.items = list
                    result.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
                }

                // A null or empty list counts as no items; for example an empty list has size 0,
                // so the empty view becomes VISIBLE and the menu item, when present, is hidden.
                val hasItems = (list != null) && list.size > 0
                // Update the empty view and menu item's visibility
                baseListActivity.emptyView.visibility = if (hasItems) View.GONE else View.VISIBLE
                val menuItem = baseListActivity.menuItem
                menuItem?.setVisible(hasItems)
            }
            // Kind 27 and every other kind both hand the value to a LockListUpdater unchanged.
            27 -> {
                (target as LockListUpdater).invoke(value)
            }
            else -> {
                (target as LockListUpdater).invoke(value)
            }
        }
    }

    /**
     * Every failure logs the same fetch-failed line whatever the kind; the exception itself is not
     * passed on.
     */
    override fun onFailure(exception: Exception) {
        Logger2.log("RemoteConfigMgr", "Fetch Failed(2).")

        // Report the failed fetch to the waiting callback
        when (kind) {
            // Kind 4 resolves a WelcomeActionCallback with null, while any other kind calls a
            // Boolean function with false.
            4 -> {
                (target as WelcomeActionCallback).invoke(null)
            }
            else -> {
                (target as Function1<Boolean?, Unit>).invoke(false)
            }
        }
    }

}
