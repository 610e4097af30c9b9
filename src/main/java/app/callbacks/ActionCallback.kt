/*
 * Runs one of many unrelated actions chosen by an integer code fixed at construction, casting the
 * stored target and the incoming argument to whatever that code expects. Each branch does one job:
 * it posts work to a handler or coroutine scope, pushes a value into a view or view model, shows
 * an overlay popup, or rebuilds an Epoxy list. Casts happen inside invoke, so a code paired with
 * the wrong target type fails with ClassCastException only when the callback fires. Codes outside
 * 0 to 21 fall to the last branch, and every path returns Unit.
 */
package app.callbacks

import app.report.list2.ActionClickListener
import android.app.ActivityManager
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.work.m_2
import bindings.UpdateRowBinding
import app.callblock.CallBlockUtil
import app.guide.listener.DebouncedClickListener
import com.airbnb.epoxy.EpoxyModel
import com.android.billingclient.api.Purchase
import com.pelsavio.callblock.ui.CallDialerActivity
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.tmmssuite.antimalware.ui.calmerix.SafeInstaller
import com.pelsavio.tmmssuite.consumer.hub.ui.HubMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.SignOutResultCallback
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.scanner.update.UpdateResultPopActivity
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.debug.RemoteConfigDebugMenuView
import com.pelsavio.tmmssuite.scan.internal.core.ScanGuardService
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.trendvpn.core.SwitchRunnable
import app.dispatch.ComparatorFactory
import demo.PayGuardDemoBinding
import app.packages.ScanEvent
import events.UpdateEvent
import app.login.FeedbackPopups
import app.login.PopupSubmitListener
import app.sylaria.ActionItem
import app.sylaria.MitaRixBuckets
import app.mitarix.MitaRixListFragment
import app.fixlist.MitaRixAllFixedEpoxyModel
import app.fixlist.MitaRixExpiredModel
import app.fixlist.MitaRixNormalModel
import app.fixlist.MitaRixSectorHeaderModel
import app.fixlist.MitaRixSignInEpoxyModel
import app.log.AppGlobals
import app.billing2.MultiPurposeHelper
import app.scan3.InsertCalmeRixHistoryAction
import app.pkg2.ScanSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lambdas.AccountSettingsHelper
import app.billing.MitaRixLambda
import app.license.LicenseUtils
import app.lockscreen.listeners.FingerprintLockController
import app.lockscreen.listeners.LockScreenListener
import debug.DebugLog
import app.pattern.ui.PatternUpdateFragment
import app.permissions.ComboPermissionViewModel
import app.permissions.ShortDelayRefreshTask
import app.trust.model.PackageReportEntry
import scan.result.ui.CleanupViewModel
import scan.result.ui.ScanHistoryViewModel
import app.scan.ui.ScanSettingsViewModel
import tls.platform.AppScope
import app.scan7.LaunchFunctionCallback
import O9.StringUtils3
import enums.ConstraintAnchorType
import app.util.AppUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/** Shared one-argument callback; [actionType] selects what is done with [target]. */
class ActionCallback(val target: Any?, val actionType: Int) : (Any?) -> Any? {

    /**
     * Target and arg are cast on every call, not once at construction, so the same instance can be
     * invoked repeatedly with fresh arguments.
     */
    override fun invoke(arg: Any?): Any? {
        when (actionType) {
            0 -> {
                val pattern = target as ScanGuardService
                // Posting through a Handler on the main looper runs the follow-up on the UI thread
                // 500 ms later, whichever thread called invoke.
                Handler(android.os.Looper.getMainLooper()).postDelayed(TaskRunnable(pattern, 1), 500L)
            }
            1 -> {
                val hub = target as HubMainEntry
                hub.refreshViews()
            }
            2 -> {
                val dismiss = target as MitaRixLambda
                dismiss.invoke(null)
            }
            3 -> {
                val listener = arg as ScanSession
                // The nested callback gets the scan result first. Only results flagged as a virus
                // are then written to history, on the IO dispatcher in GlobalScope, which no
                // lifecycle cancels.
                val ack = target as ActionCallback
                val model2 = listener.virusScanResult
                ack.invoke(model2)
                if (model2.isVirus) {
                    GlobalScope.launch(Dispatchers.IO) { InsertCalmeRixHistoryAction(listener)() }
                }
            }
            4 -> {
                val fragment = target as ComboPermissionViewModel
                val scope = fragment.viewModelScope
                // Launching in the view model's own scope cancels the refresh if the view model is
                // cleared first.
                scope.launch(Dispatchers.Main) { ShortDelayRefreshTask(fragment).run() }
            }
            5 -> {
                val endpoint = arg as security.scan.VirusScanResult
                val conn = target as SafeInstaller
                val callback = conn.installFragment
                // With no install fragment attached, the ?. call drops the result without error.
                callback?.onInstallResult(endpoint, conn.filePath, conn.appLabel)
            }
            6 -> {
                val client = arg as Throwable?
                val helper = target as m_2
                // Copies the outcome into helper.b. A null throwable requires b to be done
                // already, otherwise IllegalArgumentException is thrown. A CancellationException
                // cancels b with interruption allowed. Any other error is stored as its cause when
                // it has one, else as itself.
                if (client == null) {
                    val job = helper.b.isDone
                    if (!job) {
                        throw IllegalArgumentException("Failed requirement.".toString())
                    }
                } else if (client is CancellationException) {
                    helper.b.cancel(true)
                } else {
                    helper.b.setException(client.cause ?: client)
                }
            }
            7 -> {
                val view = target as RemoteConfigDebugMenuView
                view.adapter.requestModelBuild()
            }
            8 -> {
                val type = arg as UpdateEvent
                val event = target as PayGuardDemoBinding
                val busy = event.busy
                (busy as AtomicBoolean).set(false)
                val binding = event.binding as UpdateRowBinding
                val isSame = (binding.statusText as TextView).text == "Another update is running, please wait"
                val msg1 = binding.statusText as TextView
                // If the status still shows either wait message, it is simply reset to "Ready" and
                // the result text is left as it was.
                if (isSame || msg1.text == "Another scan is running, please wait") {
                    msg1.text = "Ready"
                } else {
                    // Otherwise the result line is "updated:<updated>, code:<NAME>". For example
                    // code 9 gives "...code:NETWORK_ERROR", and any code outside 1 to 10 prints
                    // "null".
                    val timestamp = StringBuilder("updated:").append(type.updated).append(", code:").append(when (type.code) {
                        1 -> "SUCCESS"
                        2 -> "CANCELED"
                        3 -> "NO_UPDATE_NEEDED"
                        4 -> "AUTO_UPDATE_DISABLED"
                        5 -> "NETWORK_NOT_SUITABLE"
                        6 -> "ANOTHER_UPDATE_RUNNING"
                        7 -> "INSUFFICIENT_MEMORY"
                        8 -> "NON_FATAL_RESULT"
                        9 -> "NETWORK_ERROR"
                        10 -> "INTERNAL_ERROR"
                        else -> "null"
                    }).toString()
                    (binding.resultText as TextView).text = timestamp
                }
            }
            9 -> {
                val step = arg as ScanEvent
                val payload = target as MultiPurposeHelper
                val coroutineHandler = AccountSettingsHelper(step, payload, 3)
                // The work runs in the scope from AppScope.get() on the IO dispatcher, so it is
                // not tied to the caller's lifecycle.
                AppScope.get().launch(Dispatchers.IO, block = LaunchFunctionCallback(coroutineHandler, null))
            }
            10 -> {
                val type = arg as List<Purchase>
                var i = 0
                val env = type.size
                var result = false
                val config = target as SignOutResultCallback
                // Every purchase whose first product id ends in "_ar" is reported with its
                // auto-renew flag, so several matches mean several config calls. A purchase with
                // no products is tested as an empty id. For [x_ar (auto-renewing), y] config gets
                // (true, "x_ar") once.
                while (i < env) {
                    val line = type[i]
                    var product = ""
                    if (line.products.isNotEmpty()) {
                        product += line.products[0]
                    }
                    if (StringUtils3.endsWith(product, "_ar", false)) {
                        config.invoke(line.isAutoRenewing, product)
                        result = true
                    }
                    i++
                }
                // Only when no purchase matched is config called once with (false, null).
                if (!result) {
                    config.invoke(false, null)
                }
            }
            11 -> {
                val event = arg as lock.PatternHolder
                val view = target as AppLockScreenFingerprintView
                val context = view.context.applicationContext
                val am = context.getSystemService("activity") as ActivityManager
                val appProcesses = am.runningAppProcesses
                // A null or empty process list skips this block and dismisses the view at the end.
                if (!appProcesses.isNullOrEmpty()) {
                    // Only the first process entry with our package name is checked
                    val info = appProcesses.firstOrNull { it.processName == context.packageName }
                    // If this app's process is not in the list, the view is dismissed immediately.
                    if (info == null) {
                        view.dismiss()
                        return Unit
                    }
                    // Only importance 100 keeps the lock screen. Authentication also needs
                    // event.shouldStart; without it the method returns without dismissing. Any
                    // other importance falls through to dismiss.
                    if (info.importance == 100) {
                        if (event.shouldStart) {
                            val ctx = view.context
                            view.lockHelper.authenticate(ctx, view.fingerprintEnabled)
                        }
                        return Unit
                    }
                }
                view.dismiss()
            }
            12 -> {
                val view2 = target as AppLockScreenView
                view2.pendingFlag = true
            }
            13 -> {
                val controller = target as FingerprintLockController
                (controller.container as LockScreenListener).setFingerprintEnabled2(false)
                controller.handler.postDelayed(SwitchRunnable(controller, 3), 31000L)
            }
            14 -> {
                val app = target as ApplockScreenViewOIDC
                app.pendingFlag = true
            }
            15 -> {
                val scanDataStore = arg
                // Only a false argument builds and shows the popup. True does nothing, and a
                // non-Boolean fails the cast.
                if (!(scanDataStore as Boolean)) {
                    val report = target as PackageReportEntry
                    val definition = report.entry
                    val score = definition.score
                    val category = definition.category
                    // The inflated view goes into the shared FeedbackPopups.popupView, so it stays
                    // stored there even if adding it to the window fails below.
                    FeedbackPopups.popupView = LayoutInflater.from(AppGlobals.appContext).inflate(2131558820, null)
                    val manager = AppGlobals.appContext?.getSystemService("window") as WindowManager
                    val popup = FeedbackPopups.popupView!!
                    val dropButton = popup.findViewById<View>(2131363150)
                    val url = report.url
                    // Both buttons are wrapped in DebouncedClickListener and get the same window
                    // manager, popup view and URL. The report button also gets the entry's score
                    // and category.
                    dropButton?.setOnClickListener(DebouncedClickListener(ActionClickListener(manager, popup, url, 6)))
                    val reportButton = popup.findViewById<TextView>(2131363149)
                    AppUtils.setText(reportButton, AppGlobals.appContext?.resources?.getString(2131888662))
                    reportButton.setOnClickListener(DebouncedClickListener(PopupSubmitListener(manager, popup, url, score, category)))
                    try {
                        // Popups already on screen, including thanks popups, are dismissed before
                        // this one is added.
                        FeedbackPopups.dismissPopups()
                        FeedbackPopups.dismissThanksPopups()
                        val shownView = FeedbackPopups.popupView
                        val params = WindowManager.LayoutParams()
                        params.width = -1
                        params.format = -3
                        params.gravity = 80
                        params.type = 2003
                        params.flags = 40
                        params.height = -2
                        // The window type is chosen by platform level. isAtLeastO is checked
                        // first, then SDK above 24, then everything older, so the 2003 set above
                        // is always overwritten.
                        if (AppUtils.isAtLeastO()) {
                            params.type = 2038
                        } else if (Build.VERSION.SDK_INT > 24) {
                            params.type = 2002
                        } else {
                            params.type = 2005
                        }
                        // The popup is recorded in popups and currentUrl only after addView
                        // succeeds. If it throws, the error is logged and neither is updated.
                        manager.addView(shownView, params)
                        FeedbackPopups.popups.add(FeedbackPopups.popupView!!)
                        FeedbackPopups.currentUrl = url
                    } catch (e: Exception) {
                        DebugLog.log("show popup, ", e.message, "MaliciousURLFeedback")
                    }
                }
            }
            16 -> {
                val list = arg as List<*>?
                val action = target as ScanHistoryViewModel
                // postValue lets this callback run on any thread, and observers receive the list
                // on the main thread. The cast is unchecked and a null list passes through.
                action.items.postValue(list as List<scanentry.VirusEntry>)
            }
            17 -> {
                val app = arg as List<*>
                val view = target as CleanupViewModel
                view.cleanupState.k(app)
            }
            18 -> {
                val progress = (arg as Number).toInt()
                val component = target as ScanSettingsViewModel
                // MutableStateFlow.update may rerun this lambda when another writer races it, so
                // the debug line can be logged more than once per call. The fetched count is
                // passed into the copied state.
                component.mutableState.update { state ->
                    app.log.Logger2.debug("ScanSettings", "realtime scan count of last 30days fetched: " + progress)
                    app.scan.ui.UiState.copy(state, 0, false, false, progress, false, false, 0, false, 0, 0, false, 2047 and 8.inv())
                }
            }
            19 -> {
                // The number is read from the static dialedNumber before dialing. The dialer is
                // reset only after dialNumber returns.
                val action = CallDialerActivity.dialedNumber
                val adapterAndContext = target as CallDialerActivity
                CallBlockUtil.dialNumber(adapterAndContext, action)
                adapterAndContext.resetDialer()
            }
            20 -> {
                val scope = arg as Int?
                val log = target as PatternUpdateFragment
                // -30 turns loading on, and -20 changes nothing. Any other code turns loading off
                // and refreshes the pattern time.
                if (scope != null && scope == -30) {
                    log.setLoading(true)
                } else if (scope == null || scope != -20) {
                    log.setLoading(false)
                    log.updatePatternTime()
                    val scope3: Int = scope!!
                    // Screens open only while the fragment is resumed and visible to the user.
                    // Otherwise the code has no effect beyond the loading and time update.
                    if (log.isResumed() && log.userVisibleHint) {
                        // Code 26 opens the conflict dialog by class name with conflict type 4
                        // instead of the result popup.
                        if (scope3 == 26) {
                            val state = Intent()
                            val envName = log.activity?.packageName
                            state.setClassName(envName ?: "", "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog")
                            state.putExtra("Au_Scan_Conflict_Type", 4)
                            log.startActivity(state)
                        } else {
                            // Codes 20 and 21 also refresh the update notification before the
                            // result popup opens. For example code 21 refreshes it, then starts
                            // UpdateResultPopActivity with update_result_code 21.
                            if (scope3 == 20 || scope3 == 21) {
                                val appCompatActivity = log.requireActivity()
                                val result = appCompatActivity.applicationContext
                                MpaUtil.refreshUpdateNotification(result)
                            }
                            val input = Intent(log.activity, UpdateResultPopActivity::class.java)
                            input.putExtra("update_result_code", scope3)
                            log.startActivity(input)
                        }
                    }
                }
            }
            21 -> {
                val fragment = target as MitaRixListFragment
                // dataLoaded is set before the activity check, so it is true even when the list
                // below is not rebuilt.
                fragment.dataLoaded = true
                if (fragment.activity is MitaRixActivity) {
                    val num = fragment.arguments?.getInt("category")
                    // Category arguments 1, 2 and 3 are kept. A missing argument or any other
                    // value becomes 4.
                    val categoryType = when (num) {
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        else -> 4
                    }
                    // The view model comes from the activity's ViewModelProvider, so every
                    // fragment in that activity reads the same events value.
                    val expect = androidx.lifecycle.ViewModelProvider(fragment.requireActivity()).get(app.mitarix.MitaRixViewModel::class.java)
                    val delegate = expect.events
                    val extra: List<ActionItem> = if (delegate.value != null) {
                        // ConstraintAnchorType.ordinal picks the bucket: branch 0 reads
                        // pendingItems, 1 fixedItems, 2 ignoredItems, and 3 yields an empty list.
                        // A null events value or null bucket also gives an empty list.
                        when (ConstraintAnchorType.ordinal(categoryType)) {
                            0 -> {
                                val options = delegate.value as MitaRixBuckets?
                                (options?.pendingItems as List<ActionItem>?) ?: emptyList()
                            }
                            1 -> {
                                val buckets = delegate.value as MitaRixBuckets?
                                (buckets?.fixedItems as List<ActionItem>?) ?: emptyList()
                            }
                            2 -> {
                                val buckets = delegate.value as MitaRixBuckets?
                                (buckets?.ignoredItems as List<ActionItem>?) ?: emptyList()
                            }
                            3 -> {
                                emptyList()
                            }
                            else -> throw kotlin.NoWhenBranchMatchedException()
                        }
                    } else {
                        emptyList()
                    }
                    val holder = expect
                    val action = fragment.adapter
                    val bus = holder.eventBus
                    val appContext = AppGlobals.appContext
                    // Without an application context nothing is cleared or rebuilt, and the
                    // adapter is not notified.
                    if (appContext != null) {
                        val models = action.models
                        // The model list is rebuilt from scratch each time. An empty bucket shows
                        // only the all-fixed model.
                        models.clear()
                        if (extra.isEmpty()) {
                            val flag: EpoxyModel<*> = MitaRixAllFixedEpoxyModel()
                            flag.id("all_fixed")
                            models.add(flag)
                        } else {
                            val current = ArrayList<ActionItem>()
                            val expired = ArrayList<ActionItem>()
                            val active = ArrayList<ActionItem>()
                            val licenseExpired = LicenseUtils.isLicenseExpired(AppGlobals.appContext)
                            // With an expired license, enabled items go to the expired group and
                            // the rest to the active group. Without one, every item is active.
                            for (item in extra) {
                                if (licenseExpired && item.enabled) {
                                    expired.add(item)
                                } else {
                                    active.add(item)
                                }
                            }
                            // Each group is sorted with its own comparator, and active items are
                            // placed before expired ones.
                            current.addAll(active.sortedWith(ComparatorFactory(12)))
                            current.addAll(expired.sortedWith(ComparatorFactory(13)))
                            // Number of items before the first expired one
                            var activeCount = 0
                            val counter = current.iterator()
                            // next() is called inside the condition, so the loop stops at the
                            // first expired item and counts the leading active ones. For example 3
                            // active then 2 expired gives activeCount 3 and expiredCount 2.
                            while (counter.hasNext() && (!counter.next().enabled || !LicenseUtils.isLicenseExpired(appContext))) {
                                activeCount++
                            }
                            val expiredCount = current.size - activeCount
                            var activeHeaderAdded = false
                            var expiredHeaderAdded = false
                            var expiredIndex = 0
                            // Each header is added once, just before the first row of its group,
                            // because the flags stay set for the rest of the loop.
                            for (keyframe in current) {
                                val trim = keyframe.enabled && LicenseUtils.isLicenseExpired(appContext)
                                if (trim) {
                                    val license = NetworkJobManager.getInstance(appContext).isTrialLicenseExpired
                                    // The expired header's text depends on whether the trial
                                    // license expired.
                                    val model = if (license) appContext.getString(2131888563) else appContext.getString(2131888564)
                                    if (!expiredHeaderAdded) {
                                        val statics = MitaRixSectorHeaderModel()
                                        statics.id("header")
                                        statics.text = model
                                        statics.isExpiredSector = true
                                        models.add(statics)
                                        expiredHeaderAdded = true
                                    }
                                } else if (!activeHeaderAdded) {
                                    val mutations = MitaRixSectorHeaderModel()
                                    // This header sits above the active rows despite its id. The
                                    // text is the singular string for zero or one row, otherwise
                                    // the formatted string with activeCount.
                                    mutations.id("header_expired")
                                    val callback = if (activeCount <= 1) appContext.getString(2131888566) else appContext.getString(2131888565, activeCount.toString())
                                    mutations.text = callback
                                    mutations.isExpiredSector = false
                                    models.add(mutations)
                                    activeHeaderAdded = true
                                }
                                if (trim) {
                                    val me = MitaRixExpiredModel()
                                    me.id(keyframe.title)
                                    me.data = keyframe
                                    // isSingle marks a lone expired row. For other counts,
                                    // position is -1 for the first row and 1 for the last, 0 in
                                    // between. With exactly one row it is 0. For example
                                    // expiredCount 3 gives -1, 0, 1.
                                    val overlap = expiredCount <= 1
                                    me.isSingle = overlap
                                    val extras = if (expiredCount != 1) {
                                        if (expiredIndex == 0) -1 else if (expiredIndex == expiredCount - 1) 1 else 0
                                    } else {
                                        0
                                    }
                                    me.position = extras
                                    models.add(me)
                                    expiredIndex++
                                } else {
                                    // Only normal rows receive the event bus. Expired rows get
                                    // just their data and position.
                                    val model2 = MitaRixNormalModel()
                                    model2.id(keyframe.title)
                                    model2.bus = bus
                                    model2.data = keyframe
                                    models.add(model2)
                                }
                            }
                            // The sign-in model is appended last whenever the license is expired,
                            // even if no row landed in the expired group.
                            if (LicenseUtils.isLicenseExpired(appContext)) {
                                val builder: EpoxyModel<*> = MitaRixSignInEpoxyModel()
                                builder.id("sign_in_subscription")
                                models.add(builder)
                            }
                        }
                        // Notification happens once, after all edits, so the adapter sees the
                        // whole rebuilt list at once.
                        action.notifyModelsChanged()
                    }
                }
            }
            else -> {
                // Every code not listed above treats the target as NotificationCenterActivity and
                // posts SwitchRunnable mode 10 to its handler.
                val adapter = target as NotificationCenterActivity
                adapter.handler.post(SwitchRunnable(adapter, 10))
            }
        }
        // The early returns in the lock-screen branch also return Unit, so callers always get the
        // same value.
        return Unit
    }
}
