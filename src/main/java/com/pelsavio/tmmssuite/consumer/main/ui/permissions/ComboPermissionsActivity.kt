/*
 * Drives a permissions checklist screen: it builds a view binding from the inflated layout, fills
 * a RecyclerView with permission items and keeps them in sync through the view model's state flow,
 * which UiStateCollector collects. onCreate must run first, since it sets viewModel.activity and
 * viewModel.cbLogic; onPause, onResume and onRequestPermissionsResult read cbLogic and
 * viewModel.findPendingItem() to decide which follow-up coroutine task to launch for the item in
 * progress. The cbLogic flags leftForBackgroundSettings, pendingLocationRecheck and the stored
 * preciseLocationExplanationShown carry state between those callbacks. Four feature states are
 * captured on entry and compared again in onDestroy, so telemetry reports only features switched
 * on during the visit.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permissions

import app.guide.ActionClickListener
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing2.AppUtils
import callbacks.ViewModelEventCallback
import app.callblock.CallBlockUtil
import com.airbnb.lottie.LottieAnimationView
import com.pelsavio.tmmssuite.consumer.scanner.ui.CirclePermission
import com.pelsavio.tmmssuite.consumer.tutorial.BackgroundView
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import tls.platform.AppScope as AppCoroutineScope
import app.dialog2.DialogBuilder
import app.coroutine.EventBusHolder
import events.PermissionPageClosedEvent
import symenix.ui.SymeNixFragment
import app.log.AppGlobals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.manager.holder.PermissionsBinding
import app.guide.listener.DebouncedClickListener
import app.onboarding.WelcomeIntroController
import app.onboarding.WelcomeIntroPrefs
import app.permission.ComboPermissionsHost
import app.permission.ComboPermissionsUiState
import permissiondata.PermissionEvent
import app.permission.PermissionStateListener
import app.permission.PermissionStatus
import permissiondata.PermissionUpdateEvent
import app.permission.PermissionsItem
import app.permission.buildPsiItems
import app.permissions.AnimatorCallbacks
import permissionflow.BackgroundPermissionRecheckTask
import app.permissions.ComboPermissionViewModel
import app.permissions.ComboPermissionsState
import permissionflow.GrantedEventHandler
import app.permissions.LocationDeniedTask
import permissionflow.LocationFollowUpTask
import permissionflow.LocationRecheckTask
import app.permissions.PermissionClickListener
import permissionflow.PermissionItemCallback
import permissionflow.PreciseLocationDialogListener
import app.permissions.PreciseLocationRequestTask
import permissionflow.SkipPermissionsTask
import permissionflow.SmsDeniedTask
import permissionflow.UiStateCollector
import com.pelsavio.vpn.utils.PermissionUtils
import app.prefs.PrefsHolder as AppPrefs
import app.tutorial.ViewFinder

/**
 * Acts as the host and state listener for the permission flow; helper tasks such as
 * PermissionClickListener, AnimatorCallbacks and the location tasks receive this activity or its
 * view model and call back into it.
 */
class ComboPermissionsActivity : TrackedActivity(), ComboPermissionsHost, PermissionStateListener {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Provided by the viewModels() delegate, so it is created on first access and survives
     * configuration changes while the activity instance does not.
     */
    val viewModel: ComboPermissionViewModel by viewModels()

    /**
     * Assigned once in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PermissionsBinding
    var adapter: WelcomeIntroController? = null
    var layoutManager: LinearLayoutManager? = null
    var helper: SymeNixFragment? = null
    /**
     * Set from the k_show_back extra together with the back button's visibility, and read by
     * onBackPressed.
     */
    private var backVisible = false
    /**
     * This and the next three flags hold feature states captured at the end of onCreate.
     */
    private var webGuardOn = false
    private var wifiCheckerOn = false
    private var preInstallScanOn = false
    private var evriVoOn = false

    /**
     * Replaced in onCreate by the k_from extra; the default is also one of the flows that gets a
     * page title.
     */
    var flowType: String = "f_organic_full_classical"

    /**
     * Opens the system details page for this package through a package: URI; any failure, such as
     * no activity handling the intent, is printed and not rethrown.
     */
    fun openAppSettings() {
        try {
            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = android.net.Uri.parse("package:$packageName")
            startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // While the back button is hidden, system back is swallowed and the screen stays open.
        if (backVisible) {
            super.onBackPressed()
        }
    }

    /**
     * Steps run in order: bind views, set content, configure the action bar and list, wire
     * listeners, start state collection, then give the view model its activity and cbLogic before
     * building the initial state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflatedLayout = layoutInflater.inflate(2131558441, null, false)
        // Id of the view being looked up, reported if it is missing
        var missingViewId = 2131362187
        // Each lookup updates missingViewId first, so when the run block returns null at the first
        // missing view the id of that view is left behind; for example, if the RecyclerView lookup
        // fails, missingViewId holds 2131362191. The FrameLayout at 2131362188 is only checked for
        // presence and not stored.
        val createdBinding = run {
            val actionButton = ViewFinder.findChild(2131362187, inflatedLayout) as Button? ?: return@run null
            missingViewId = 2131362188
            if (ViewFinder.findChild(2131362188, inflatedLayout) as FrameLayout? == null) return@run null
            missingViewId = 2131362189
            val headerText = ViewFinder.findChild(2131362189, inflatedLayout) as TextView? ?: return@run null
            missingViewId = 2131362190
            val circlePermission =
                ViewFinder.findChild(2131362190, inflatedLayout) as CirclePermission? ?: return@run null
            missingViewId = 2131362191
            val recyclerView = ViewFinder.findChild(2131362191, inflatedLayout) as RecyclerView? ?: return@run null
            missingViewId = 2131362468
            val container = ViewFinder.findChild(2131362468, inflatedLayout) as FrameLayout? ?: return@run null
            missingViewId = 2131363053
            val animationView =
                ViewFinder.findChild(2131363053, inflatedLayout) as LottieAnimationView? ?: return@run null
            missingViewId = 2131363054
            val animationText = ViewFinder.findChild(2131363054, inflatedLayout) as TextView? ?: return@run null
            missingViewId = 2131363055
            val backgroundView =
                ViewFinder.findChild(2131363055, inflatedLayout) as BackgroundView? ?: return@run null
            val newBinding = PermissionsBinding()
            newBinding.actionButton = actionButton
            newBinding.headerText = headerText
            newBinding.circlePermission = circlePermission
            newBinding.recyclerView = recyclerView
            newBinding.container = container
            newBinding.animationView = animationView
            newBinding.animationText = animationText
            newBinding.backgroundView = backgroundView
            newBinding
        }
        // Fails fast with the resource name of the missing view rather than continuing with a
        // half-built binding.
        binding = if (createdBinding != null) createdBinding else {
            val resourceName = inflatedLayout.resources.getResourceName(missingViewId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        // The cast requires the layout root to be a RelativeLayout; any other root throws
        // ClassCastException here.
        setContentView(inflatedLayout as RelativeLayout)

        flowType = intent.getStringExtra("k_from") ?: "f_organic_full_classical"
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        val actionBarLayoutParams = ActionBar.LayoutParams(-1, -1)
        val actionBarView = layoutInflater.inflate(2131558552, null, false)
        supportActionBar?.setCustomView(actionBarView, actionBarLayoutParams)

        // The back button is looked up as nullable, so if the custom view lacks it, the listener
        // and visibility changes are skipped.
        val backButton: View? = actionBarView.findViewById(2131361949)
        backButton?.setOnClickListener(DebouncedClickListener(PermissionClickListener(this, 0)))
        // k_show_back defaults to true, so callers must pass false explicitly to hide back
        // navigation.
        if (intent.getBooleanExtra("k_show_back", true)) {
            backButton?.visibility = 0
            backVisible = true
        } else {
            backButton?.visibility = 8
            backVisible = false
        }

        layoutManager = LinearLayoutManager(this)
        (binding.recyclerView as RecyclerView).layoutManager = layoutManager

        adapter = WelcomeIntroController(PermissionItemCallback())
        (binding.recyclerView as RecyclerView).adapter = adapter

        // The mask is set through BackgroundView itself, not on binding.backgroundView.
        BackgroundView.setMaskColor(-1)
        BackgroundView.setMaskAlpha(242)

        (binding.animationView as LottieAnimationView).addAnimatorListener(AnimatorCallbacks(this, 0))
        (binding.actionButton as Button).setOnClickListener(PermissionClickListener(this, 1))
        // Collection runs in lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch(block = UiStateCollector(this, null))

        // Reported on every onCreate, including recreation after a configuration change.
        TelemetryCollectionManager.firstPermissionPageView()
        val appContext = applicationContext
        val from = flowType
        val ootSkip = intent.getBooleanExtra("k_oot_skip", false)
        viewModel.activity = this
        viewModel.setFlowType(from)
        val cbLogic = ComboPermissionsState()
        viewModel.cbLogic = cbLogic
        // Both subscriptions live in cbLogic.job, not the activity's scope. Update events are
        // forwarded to the view model.
        EventBusHolder.getInstance().subscribe(
            job = cbLogic.job,
            eventClass = PermissionEvent::class.java,
            handler = GrantedEventHandler.INSTANCE
        )
        // Update events reach the view model through ViewModelEventCallback, so item changes
        // happen in view-model state rather than here.
        EventBusHolder.getInstance().subscribe(
            job = cbLogic.job,
            eventClass = PermissionUpdateEvent::class.java,
            handler = ViewModelEventCallback(viewModel, 4)
        )
        // Fine granted without coarse marks the precise-location explanation as shown, so a later
        // approximate-only result goes straight to PreciseLocationRequestTask instead of showing
        // the dialog.
        if (PermissionUtils.hasPermission(AppGlobals.appContext, "android.permission.ACCESS_FINE_LOCATION")
            && !PermissionUtils.hasPermission(AppGlobals.appContext, "android.permission.ACCESS_COARSE_LOCATION")
        ) {
            cbLogic.prefs.encode("preciseLocationExplanationShown", true)
        }
        // MutableStateFlow.update may run its lambda more than once under contention, so
        // buildPsiItems may be called again before the state is set.
        viewModel.state.update {
            // Title depends on the entry point
            val title = when (from) {
                "f_organic_full_oot",
                "f_organic_lite_oot",
                "f_organic_full_classical",
                "f_organic_lite_classical" -> AppGlobals.appContext?.getString(2131888736)
                "f_store_mob" -> AppGlobals.appContext?.getString(2131887410)
                else -> null
            } ?: ""
            // The title falls back to an empty string when the flow is not listed or the app
            // context is null.
            val loadedItems = buildPsiItems(appContext, from, ootSkip)
            val items = ArrayList<PermissionsItem>()
            // Order is preserved; items whose checks already pass are copied with GRANTED status,
            // so they show as done on first display.
            for (index in 0 until loadedItems.size) {
                val item = loadedItems[index]
                if (viewModel.allChecksPass(item)) {
                    items.add(PermissionsItem.copyWithStatus(item, PermissionStatus.GRANTED))
                } else {
                    items.add(item)
                }
            }
            ComboPermissionsUiState(pageDescription = title, permissionsItems = items)
        }
        // Feature states on entry, compared again in onDestroy
        wifiCheckerOn = com.google.common.util.concurrent.e_2.isWifiCheckerEnabled(this)
        webGuardOn = category.CategorySelection.isWebGuardOn()
        preInstallScanOn = AppPrefs.isPreInstallScanEnabled()
        evriVoOn = app.billing2.AppUtils.canRunProtection(this)
    }

    /**
     * Adds an item with id 403, which onOptionsItemSelected matches; clicks on its custom action
     * view go to ActionClickListener instead.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val menuItem = menu.add(0, 403, 0, getString(2131886146))
            menuItem.setShowAsAction(2)
            menuItem.setActionView(layoutInflater.inflate(2131558927, null, false))
            menuItem.actionView?.setOnClickListener(ActionClickListener(this, menuItem, 4))
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Clears the cache that onResume sets, then reports each feature only if it is on now but was
     * off in onCreate; for example, Wi-Fi checker off at entry and on at exit sends wifiCheckerOn,
     * while on at both points sends nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        WelcomeIntroPrefs.mainUiShownCache = false
        if (com.google.common.util.concurrent.e_2.isWifiCheckerEnabled(this) && !wifiCheckerOn) {
            TelemetryCollectionManager.wifiCheckerOn()
        }
        if (category.CategorySelection.isWebGuardOn() && !webGuardOn) {
            TelemetryCollectionManager.webGuardOn()
        }
        if (AppPrefs.isPreInstallScanEnabled() && !preInstallScanOn) {
            TelemetryCollectionManager.preInstallScanOn()
        }
        if (app.billing2.AppUtils.canRunProtection(this) && !evriVoOn) {
            TelemetryCollectionManager.evriVoOn()
        }
        // Listeners learn the page closed through a PermissionPageClosedEvent posted on the main
        // dispatcher.
        EventBusHolder.getInstance().post(Dispatchers.Main, PermissionPageClosedEvent())
        // The flag is written only when call-block permissions are held and notifications are
        // enabled; otherwise the stored value is left unchanged.
        if (CallBlockUtil.hasCallBlockPermissions() && androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AppPrefs.store.putBoolean("should_show_notification", true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skipping is ignored while the animation runs; the menu event is still passed to the
        // superclass either way.
        if (item.itemId == 403 && !(binding.animationView as LottieAnimationView).isAnimating) {
            lifecycleScope.launch(block = SkipPermissionsTask(this, null))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving the screen while the background item is pending marks that the user went to
     * settings, which onResume uses to decide on a recheck.
     */
    override fun onPause() {
        super.onPause()
        val cbLogic = viewModel.cbLogic
        val item = viewModel.findPendingItem()
        if (item?.id == "psi_run_in_background") {
            cbLogic.leftForBackgroundSettings = true
        }
    }

    /**
     * Only the pending item matters here: location results pick among precise request, explanation
     * dialog, denial handling or follow-up, and SMS results are checked only for denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val cbLogic = viewModel.cbLogic
        val item = viewModel.findPendingItem()
        val itemId = item?.id
        if (itemId == "psi_location") {
            val fineGranted = PermissionUtils.hasPermission(AppGlobals.appContext, "android.permission.ACCESS_FINE_LOCATION")
            val coarseGranted =
                PermissionUtils.hasPermission(AppGlobals.appContext, "android.permission.ACCESS_COARSE_LOCATION")
            val context = AppGlobals.appContext!!
            // Only approximate location was granted
            if (Build.VERSION.SDK_INT >= 31 && !fineGranted && coarseGranted) {
                val prefs = cbLogic.prefs
                // Once the explanation has been shown, precise location is requested directly and
                // the method returns; otherwise the dialog is shown and the flag stored so the
                // next approximate-only result skips the dialog.
                if (prefs.decodeBool("preciseLocationExplanationShown", false)) {
                    val requestContext = AppGlobals.appContext!!
                    viewModel.viewModelScope.launch(
                        Dispatchers.Main,
                        block = { PreciseLocationRequestTask(cbLogic, viewModel, requestContext, item!!).run() }
                    )
                    return
                }
                val activity = viewModel.activity
                if (activity != null) {
                    val message = context.getString(2131887905, context.getString(2131887903))
                    val builder = SpannableStringBuilder(message)
                    val listener = PreciseLocationDialogListener(cbLogic, item, viewModel)
                    val dialogBuilder = DialogBuilder(activity)
                    dialogBuilder.message = builder
                    dialogBuilder.setPositiveButton(2131887572, listener)
                    try {
                        // A failure to show the dialog is printed, and the flag below is still
                        // stored.
                        dialogBuilder.create().show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Stored even when viewModel.activity is null and no dialog appeared.
                prefs.encode("preciseLocationExplanationShown", true)
            } else {
                // With neither location permission granted, the denial task runs on the main
                // dispatcher.
                if (!coarseGranted && !fineGranted) {
                    viewModel.viewModelScope.launch(
                        Dispatchers.Main,
                        block = { LocationDeniedTask(cbLogic, viewModel, context).run() }
                    )
                    return
                }
                // With both granted, the item's first onChecked callback decides; false launches
                // LocationFollowUpTask. Fine without coarse, or approximate-only below SDK 31,
                // matches no branch and nothing is launched.
                if (coarseGranted && fineGranted) {
                    val activity = viewModel.activity
                    if (activity != null) {
                        val secondaryCheck = item!!.permissions[0].onChecked!!
                        if (secondaryCheck(activity) == false) {
                            viewModel.viewModelScope.launch(
                                Dispatchers.Main,
                                block = LocationFollowUpTask(viewModel, item, null)
                            )
                            return
                        }
                    }
                }
            }
        } else if (itemId == "psi_sms" && grantResults.contains(-1)) {
            viewModel.viewModelScope.launch(Dispatchers.Main, block = SmsDeniedTask(viewModel, null))
        }
    }

    /**
     * Rechecks only the pending item: the background item after the user left for settings, or the
     * location item when a recheck was flagged.
     */
    override fun onResume() {
        super.onResume()
        val cbLogic = viewModel.cbLogic
        val item = viewModel.findPendingItem()
        val itemId = item?.id
        if (itemId == "psi_run_in_background") {
            if (cbLogic.leftForBackgroundSettings) {
                val activity = viewModel.activity
                if (activity != null) {
                    val check = item!!.permissions[0].check
                    // The recheck task runs only while the item's first check still fails on
                    // return.
                    if (check(activity) == false) {
                        viewModel.viewModelScope.launch(
                            Dispatchers.Main,
                            block = BackgroundPermissionRecheckTask(viewModel, null)
                        )
                    }
                }
            }
        } else if (itemId == "psi_location" && cbLogic.pendingLocationRecheck) {
            // Launched in the app-wide scope rather than viewModelScope or lifecycleScope, so it
            // is not tied to this activity's lifecycle.
            AppCoroutineScope.get().launch(block = LocationRecheckTask(viewModel, null))
        }
        // Stays true while the screen is in use; onDestroy resets it to false.
        WelcomeIntroPrefs.mainUiShownCache = true
    }

    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return androidx.core.app.f.b(this, permission)
    }
}
