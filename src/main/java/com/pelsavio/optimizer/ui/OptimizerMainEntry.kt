/*
 * Runs one optimizer screen in two layouts, chosen each time by SystemUtils.isSimpleMode(). Simple
 * mode shows an app list with a clean button, listens for AppList events on the event bus keyed by
 * job, and loads data on background threads. Full mode shows a memory ring, battery level, a
 * smoothed temperature, a permission banner and, where ConnectivityUtils.isLegacyAndroid() is
 * true, a tuner panel. Full mode alone creates transHandler and publishes the activity through
 * instanceRef under a shared lock, so getMessageHandler can reach it. onResume refreshes the
 * screen through updateTemperature, updateBatteryUi and updateButtonState, and onDestroy undoes
 * the setup in the reverse direction.
 */
package com.pelsavio.optimizer.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import app.selection.FreezeSelection
import app.compat2.AppCallbackAdapter
import app.guide.listener.DebouncedClickListener
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.optimizer.widget.CircleProgressMemory
import com.pelsavio.optimizer.widget.CircleView
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import app.log.DeviceUtil2
import app.log.Logger2
import app.receiver.DispatchFunction
import app.debug.AppEntry
import app.debug.AppListAdapter
import app.debug.AppMemoryCleaner
import app.debug.AutoSaverClickListener
import app.debug.MainEntryClickListener
import app.debug.ItemClickListener
import app.debug.MainEntryTask
import app.debug.AdvancedJafClickListener
import app.debug.AppList
import app.debug.AdvancedJafController
import app.debug.DebugItemClickListener
import app.debug.MemoryShortcutClickListener
import app.debug.ControllerRef
import app.coroutine.EventBusHolder
import app.feature.FeatureGate
import app.report.listener.ActivityMessageHandler
import app.dispatch2.TaggedHolder
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import com.pelsavio.tmmssuite.license.LicenseStatus
import battery.listener.BatteryChangeListener
import app.hub2.DeviceUtils
import battery.mode.BatteryModeManager
import app.license.PaymentStatusManager
import com.pelsavio.tmmssuite.util.PermissionUtil
import app.alert.handler.DefaultAppHandler
import app.settings.PreferenceHelper2
import app.sss.SssHelper
import app.battery.estimate.BatteryRecord
import app.prefs.PrefsHolder
import app.permission.util.SystemUtils
import app.util.AppUtils
import app.security.TelephonyFeature
import app.connectivity.ConnectivityUtils

class OptimizerMainEntry : TrackedMenuActivity(), BatteryChangeListener.Callback {
    companion object {
        /**
         * Also the log tag. It is a string literal, so every synchronized block on it locks the
         * same interned object.
         */
        private const val OPTIMIZER_LOCK_KEY = "OptimizerMainEntry"
        @JvmField
        var instanceRef: WeakReference<OptimizerMainEntry>? = null
        /**
         * Preference flag that hides the missing-permission tip once it is true. updateTunerPanel
         * and onDestroy both set it.
         */
        private const val JAF_UNAVAILABLE_TIP_CLOSED = "jaf_unavailable_tip_closed"
        private const val KEY_OPTIMIZER_GAINED_MEMORY = "optimizer_gained_memory"

        private const val SESSION_EXTRA_TRIGGER_FROM = "OptimizerTriggerFrom"

        @JvmStatic
        fun getMessageHandler(): ActivityMessageHandler? {
            synchronized(OPTIMIZER_LOCK_KEY) {
                instanceRef?.let {
                    return it.get()?.transHandler
                }
                return null
            }
        }

        @JvmStatic
        fun launch(from: Int, context: Context) {
            val intent = Intent(context, OptimizerMainEntry::class.java)
            intent.putExtra(SESSION_EXTRA_TRIGGER_FROM, from)
            // With SINGLE_TOP, an instance already on top gets the extras in onNewIntent instead
            // of a new activity being created.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

    /**
     * Key for the event-bus subscription made in simple mode. onDestroy unsubscribes it in both
     * modes.
     */
    val job: CompletableJob = Job()
    lateinit var batteryManager: BatteryModeManager
    lateinit var listHeader: View
    lateinit var listFooter: View
    lateinit var adapter: AppListAdapter
    var transHandler: ActivityMessageHandler? = null
    lateinit var percentText: TextView

    val apps = ArrayList<AppEntry>()
    lateinit var summaryText: TextView
    lateinit var itemList: ListView
    lateinit var cleanButton: Button
    lateinit var headerText: TextView
    lateinit var contentLayout: ViewGroup
    lateinit var footerText: TextView
    lateinit var statusLayout: ViewGroup
    lateinit var batteryIcon: ImageView
    lateinit var temperatureText: TextView
    lateinit var temperatureIcon: ImageView
    lateinit var memoryProgress: CircleProgressMemory
    lateinit var actionButton: Button
    lateinit var tipLink: TextView
    lateinit var tempArea: ViewGroup
    lateinit var permissionBanner: RelativeLayout
    lateinit var tipLayout: ViewGroup
    lateinit var mainLayout: ViewGroup
    /**
     * Created lazily on the first simple-mode resume and reused on later resumes.
     */
    var runningAppLoader: AppMemoryCleaner? = null
    /**
     * True only for a fresh start. It lets onResume post its delayed start-up task exactly once.
     */
    var firstResume = true
    var devModeTapCount = 0
    /**
     * While true, updateTemperature leaves the memory ring untouched and updateButtonState
     * disables the action button.
     */
    var pendingSetup = false
    var triggerFrom: Int = 0

    var keyResume = false
    /**
     * Set when an intent carries KEY_RESUME. The shown code only ever sets it to true, so it stays
     * set for the life of the activity.
     */
    var resumeFromTip = false
    /**
     * Last shown temperature, used to limit how fast the value moves. Zero means there is no
     * earlier reading, which onPause restores.
     */
    var lastTemp = 0.0

    lateinit var optimizeTipView: View
    lateinit var tipView: View
    lateinit var decorLeft: ImageView
    lateinit var decorRight: ImageView
    var systemTunerPanel: AdvancedJafController? = null
    val batteryListener = BatteryChangeListener(this, 1)

    /**
     * Counts unmet requirements, from 0 to 4. CALL_PHONE is checked only outside simple mode.
     * Usage access and overlay permission are checked only above API 23. For example, a full-mode
     * device on API 23 with CALL_PHONE denied and accessibility off returns 2.
     */
    fun countMissingPermissions(): Int {
        var missing = 0
        if (!SystemUtils.isSimpleMode() &&
            !PermissionUtil.hasPermission(this, "android.permission.CALL_PHONE")
        ) {
            missing++
        }
        if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext)) {
            missing++
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasUsageAccess(this)) {
                missing++
            }
            if (!PermissionUtil.canDrawOverlays(this)) {
                missing++
            }
        }

        return missing
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558765)
        // Simple mode styles the action bar and status bar to be transparent with dark status
        // icons. Any failure is only printed, so the rest of onCreate still runs.
        if (SystemUtils.isSimpleMode()) {
            try {
                supportActionBar!!.setTitle(2131887143)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00ffffff")))
                val decorView = window.decorView
                val statusBarColor = WindowCompat.getInsetsController(window, decorView)
                statusBarColor.isAppearanceLightStatusBars = true
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        } else {
            supportActionBar!!.setTitle(2131887595)
        }

        val intent = intent
        // Simple mode ignores the launch extras.
        if (intent != null && !SystemUtils.isSimpleMode()) {
            keyResume = intent.getBooleanExtra("KEY_RESUME", false)
            if (keyResume) {
                resumeFromTip = true
            }
            intent.getIntExtra(SESSION_EXTRA_TRIGGER_FROM, 0)
        }

        tipLayout = findViewById(2131363880)
        mainLayout = findViewById(2131363881)
        statusLayout = findViewById(2131363879)
        itemList = findViewById(2131361924)
        cleanButton = findViewById(2131361921)
        headerText = findViewById(2131361923)
        listHeader = findViewById(2131361927)
        listFooter = findViewById(2131361925)
        footerText = findViewById(2131361926)
        contentLayout = findViewById(2131361922)
        summaryText = findViewById(2131362473)
        tempArea = findViewById(2131363334)

        // Simple mode never sets the battery, progress, tuner or transHandler fields. Any code
        // that runs in both modes must avoid them, which is why onDestroy returns early.
        if (SystemUtils.isSimpleMode()) {
            tipLayout.visibility = View.VISIBLE
            mainLayout.visibility = View.GONE
            statusLayout.visibility = View.GONE

            permissionBanner = findViewById(2131363331)
            permissionBanner.findViewById<TextView>(2131361891).setText(2131888280)
            permissionBanner.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 0)))

            EventBusHolder.getInstance().subscribe(job, AppList::class.java, DispatchFunction(this, 4))

            itemList.setOnItemClickListener(ItemClickListener(this, 0))
            cleanButton.setOnClickListener(MainEntryClickListener(this, 5))
        } else {
            tipLayout.visibility = View.GONE
            mainLayout.visibility = View.VISIBLE
            statusLayout.visibility = View.VISIBLE

            // Stays true only when this is neither a rebuild after an orientation change nor a
            // KEY_RESUME launch. pendingSetup starts with the same value.
            firstResume = (firstResume and !isScreenOrientationChanged()) and !keyResume
            pendingSetup = firstResume
            transHandler = ActivityMessageHandler(this)

            batteryManager = BatteryModeManager.getInstance(this)
            // Registered here and removed in onDestroy. Its callback reaches onBatteryChanged.
            batteryManager.addBatteryChangeListener(batteryListener)
            permissionBanner = findViewById(2131363331)
            tipLink = findViewById(2131364090)
            tipLink.text = Html.fromHtml("<u>${getString(2131888204)}</u>")
            memoryProgress = findViewById(2131362552)
            batteryIcon = findViewById(2131363657)
            temperatureIcon = findViewById(2131363658)
            percentText = findViewById(2131363941)
            temperatureText = findViewById(2131363970)
            actionButton = findViewById(2131362098)

            memoryProgress.setTransHandler(transHandler)

            val batteryInfo: BatteryRecord? = batteryManager.getBatteryInfo()
            // Fills the battery views once right away, because the listener only reports later
            // changes. A null record leaves them blank.
            updateBatteryUi(batteryInfo)

            optimizeTipView = findViewById(2131363066)
            optimizeTipView.visibility = View.GONE
            tipView = findViewById(2131362556)
            // The optimize tip shows only when the tuner panel, which needs isLegacyAndroid(),
            // does not.
            tipView.visibility = if (ConnectivityUtils.isLegacyAndroid()) View.GONE else View.VISIBLE
            tipView.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 6)))
            findViewById<View>(2131363123).setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 7)))
            findViewById<View>(2131363124).setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 8)))
            actionButton.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 1)))
            tipLink.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 2)))
            decorLeft = findViewById(2131362519)
            decorRight = findViewById(2131364376)
            val configuration = resources.configuration
            // Landscape shows both decorations and portrait shows only the left one. Any other
            // orientation keeps the layout's default visibility.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                decorLeft.visibility = View.VISIBLE
                decorRight.visibility = View.VISIBLE
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                decorLeft.visibility = View.VISIBLE
                decorRight.visibility = View.GONE
            }
            updateTunerPanel()

            val accessibilityDesc = findViewById<TextView>(2131363759)
            val directlyOptSvc = getString(2131888432)
            // The position of "%1$s" in the raw template is taken as the start of the inserted
            // text in the formatted string. This holds only if the template contains that
            // placeholder and no earlier placeholder changes the text length.
            val indexOf = getString(2131887101).indexOf("%1\$s")
            val accessibilityText =
                SpannableStringBuilder(getString(2131887101, directlyOptSvc))
            accessibilityText.setSpan(
                StyleSpan(Typeface.BOLD),
                indexOf,
                indexOf + directlyOptSvc.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            accessibilityDesc.text = accessibilityText

            // Published only after every view and transHandler exist, so getMessageHandler
            // never returns a handler for a half-built screen.
            synchronized(OPTIMIZER_LOCK_KEY) {
                instanceRef = WeakReference(this)
            }
            // Runs off the main thread once the screen is built.
            Thread(MainEntryTask(this, 0)).start()
        }
    }

    /**
     * super.onDestroy() runs first, but teardown still clears every listener, reference and
     * handler this activity registered, so none of them keeps it alive or calls back into it.
     */
    public override fun onDestroy() {
        super.onDestroy()
        val job = job
        EventBusHolder.unsubscribe(job)
        if (SystemUtils.isSimpleMode()) {
            // The later steps touch lateinit fields that only full mode initializes. Reading them
            // here would throw.
            return
        }
        // After the first full-mode session ends, updateTunerPanel keeps the unavailable tip
        // hidden.
        PreferenceHelper2.prefs.putBoolean(JAF_UNAVAILABLE_TIP_CLOSED, true)
        batteryManager.removeBatteryChangeListener(batteryListener)
        val h2 = systemTunerPanel
        if (h2 != null) {
            h2.release()
        }
        synchronized(OPTIMIZER_LOCK_KEY) {
            val r2 = instanceRef
            if (r2 != null) {
                r2.clear()
            }
            instanceRef = null
        }
        // Dropping queued messages stops the delayed tasks posted in onResume from running against
        // a destroyed activity.
        transHandler?.let {
            it.removeCallbacksAndMessages(null)
            transHandler = null
        }
        // Stops the memory ring's animation and detaches both its update handler and its circle's
        // drawing handler, so neither can post further redraws.
        val progress = memoryProgress
        progress.animating = false
        val progressHandler = progress.updateHandler
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null)
            progress.updateHandler = null
        }
        progress.transHandler = null
        val circleView: CircleView = progress.circleView
        val drawHandler = circleView.progressHandler
        if (drawHandler != null) {
            drawHandler.removeCallbacksAndMessages(null)
            circleView.progressHandler = null
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Applies the same KEY_RESUME handling as onCreate, for an instance reused through
        // SINGLE_TOP.
        if (intent == null || SystemUtils.isSimpleMode()) {
            return
        }
        keyResume = intent.getBooleanExtra("KEY_RESUME", false)
        if (keyResume) {
            resumeFromTip = true
        }
        intent.getIntExtra(SESSION_EXTRA_TRIGGER_FROM, 0)
    }

    override fun onPause() {
        super.onPause()
        // The first temperature read after coming back is shown without the 2-degree limit.
        lastTemp = 0.0
    }

    public override fun onResume() {
        super.onResume()
        if (SystemUtils.isSimpleMode()) {
            // With any requirement missing, only the banner shows and no loading starts until a
            // later resume finds everything granted.
            if (countMissingPermissions() > 0) {
                permissionBanner.visibility = View.VISIBLE
                contentLayout.visibility = View.GONE
                return
            }
            permissionBanner.visibility = View.GONE
            contentLayout.visibility = View.VISIBLE
            // The button is disabled when FreezeSelection holds no apps. The shown code never
            // re-enables it here.
            if (FreezeSelection.apps.isEmpty()) {
                cleanButton.isEnabled = false
                cleanButton.setTextColor(resources.getColor(2131100003))
            }
            if (runningAppLoader == null) {
                // transHandler is never created in simple mode, so the cleaner receives null for
                // it.
                runningAppLoader = AppMemoryCleaner(this, this, true, null, transHandler)
            }

            Thread(MainEntryTask(this, 1)).start()
            return
        }

        updateTemperature()
        updateTunerPanel()
        // The temperature area and the banner are shown and hidden together, based on the same
        // permission count as the banner inside updateTemperature.
        if (countMissingPermissions() > 0) {
            tempArea.visibility = View.VISIBLE
            permissionBanner.visibility = View.VISIBLE
        } else {
            tempArea.visibility = View.GONE
            permissionBanner.visibility = View.GONE
        }

        val systemTunerPanel = systemTunerPanel
        if (systemTunerPanel != null) {
            val mainEntry = systemTunerPanel.entryActivity
            // Each gate controls one row. When the feature is unavailable, the row shows either a
            // fixed string while the license is unexpired or ABTest's expiry text.
            if (FeatureGate.isAvailable(6, mainEntry)) {
                systemTunerPanel.modeStatusText.visibility = View.GONE
            } else {
                if (LicenseStatus.isUnexpired()) {
                    systemTunerPanel.modeStatusText.setText(2131887954)
                } else {
                    systemTunerPanel.modeStatusText.text = ABTest.getExpiredString(mainEntry)
                }
                systemTunerPanel.modeStatusText.visibility = View.VISIBLE
            }

            if (FeatureGate.isAvailable(7, mainEntry)) {
                systemTunerPanel.autoStatusText.visibility = View.GONE
                systemTunerPanel.autoSwitcher.setCanChange(true)
                systemTunerPanel.autoSwitcher.setChecked(mainEntry.batteryManager.isAutoActivateEnabled())
            } else {
                if (LicenseStatus.isUnexpired()) {
                    systemTunerPanel.autoStatusText.setText(2131887954)
                } else {
                    systemTunerPanel.autoStatusText.text = ABTest.getExpiredString(mainEntry)
                }
                systemTunerPanel.autoStatusText.visibility = View.VISIBLE
                // The switch is turned off before it is locked, so a locked switch never appears
                // checked.
                systemTunerPanel.autoSwitcher.setChecked(false)
                systemTunerPanel.autoSwitcher.setCanChange(false)
            }
        }

        if (firstResume) {
            firstResume = false
            // Posted only on the first resume of a fresh start, 200 ms later, through the handler
            // that onDestroy clears.
            transHandler!!.postDelayed(MainEntryTask(this, 2), 200)
        }

        // Shows the optimize tip for a KEY_RESUME launch, but only where the tuner panel is absent
        // and the tip has not been auto-shown before. A second task follows 3 seconds later.
        if (resumeFromTip && !ConnectivityUtils.isLegacyAndroid() &&
            !PrefsHolder.prefs.getBoolean("system_tuner_shortcut_tip_auto_shown", false)
        ) {
            optimizeTipView.visibility = View.VISIBLE
            transHandler!!.postDelayed(MainEntryTask(this, 3), 3000)
        }
    }

    /**
     * Builds a purchase intent for the system_tuner feature. The premium-features extra is added
     * only outside trial mode, and "from" records which switch asked. The intent starts only when
     * PaymentStatusManager reports that it showed no status popup.
     */
    fun requestFeaturePermission(justAPhoneMode: Boolean) {
        val context: Context
        val value: String
        var purchaseIntent: Intent
        if (ABTest.isOptTrialMode(this)) {
            context = this
            value = "system_tuner"
            purchaseIntent = SssHelper.createPurchaseIntent(context, value, false)
        } else {
            context = this
            value = "system_tuner"
            purchaseIntent = SssHelper.createPurchaseIntent(context, value, false)
            purchaseIntent.putExtra("intent_extra_from_premium_features", true)
        }
        if (justAPhoneMode) {
            purchaseIntent.putExtra("from", "just_a_phone_mode")
        } else {
            purchaseIntent.putExtra("from", "smart_power_saver")
        }
        if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
            startActivity(purchaseIntent)
        }
    }

    /**
     * Chooses the button's text and state from three cases. pendingSetup disables everything. Not
     * resuming from a tip enables the underlined tip link. Resuming from a tip changes the link
     * text and keeps it unclickable. With active true, no pending setup and memory at 85%, the
     * button is clickable with the 80% background and the link is clickable too.
     */
    fun updateButtonState(active: Boolean) {
        var shouldEnable = active
        // The value assigned to appName is what makes the tip link clickable. It is true only in
        // the plain-launch case.
        val appName = if (pendingSetup) {
            shouldEnable = false
            actionButton.setText(2131887594)
            false
        } else if (!resumeFromTip) {
            actionButton.setText(2131887586)
            tipLink.setTextColor(resources.getColor(2131100076))
            tipLink.text = Html.fromHtml("<u>${getString(2131888204)}</u>")
            true
        } else {
            actionButton.setText(2131887593)
            tipLink.setText(2131886351)
            tipLink.setTextColor(resources.getColor(2131099707))
            false
        }
        tipLink.isClickable = appName && shouldEnable
        actionButton.isClickable = shouldEnable
        if (shouldEnable) {
            val level = DeviceUtils.getMemoryUsagePercent(this)
            // Memory usage picks the background: 80% or more, 60% up to 80%, or below 60%.
            if (level >= 80.0f) {
                actionButton.setBackgroundResource(2131231112)
            } else if (level >= 60.0f) {
                actionButton.setBackgroundResource(2131231113)
            } else {
                actionButton.setBackgroundResource(2131231111)
            }
            actionButton.setTextColor(resources.getColor(2131099707))
        } else {
            tipLink.setTextColor(resources.getColor(2131099707))
            actionButton.setTextColor(resources.getColor(2131100003))
            actionButton.setBackgroundResource(2131231110)
        }
    }

    /**
     * Called from onCreate and again on every full-mode resume, so the tuner panel is built only
     * while systemTunerPanel is null. This keeps the scheduler from gaining a duplicate listener.
     */
    fun updateTunerPanel() {
        val tunerLayout = findViewById<View>(2131363114)
        val missPermTip = findViewById<View>(2131363113)
        val enabledTuner = ConnectivityUtils.isLegacyAndroid()
        val vis = if (enabledTuner) View.VISIBLE else View.GONE
        tunerLayout.visibility = vis
        if (ConnectivityUtils.isLegacyAndroid()) {
            missPermTip.visibility = View.GONE
            if (systemTunerPanel == null) {
                val h2 = AdvancedJafController()
                h2.progressDialog = null
                val stateListener = ControllerRef(h2)
                h2.listenerRef = stateListener
                h2.entryActivity = this
                h2.manager = ActivityMessageHandler(h2)
                systemTunerPanel = h2

                val scheduler = batteryManager.scheduler
                // The listener list is a shared object, so the add is done under that list's own
                // lock.
                synchronized(scheduler.listeners) {
                    scheduler.listeners.add(stateListener)
                }

                val modeRow = findViewById<View>(2131362825)
                h2.modeSwitcher = findViewById(2131362811)
                // The switches start from the current phone-only mode and auto-activation
                // settings. onResume later rechecks the auto switch against its feature gate.
                h2.modeSwitcher.setChecked(DefaultAppHandler.isPhoneOnlyMode())

                val autoRow = findViewById<View>(2131362826)
                h2.autoSwitcher = findViewById(2131363668)
                h2.autoSwitcher.setChecked(batteryManager.isAutoActivateEnabled())

                h2.modeStatusText = findViewById(2131363791)
                h2.autoStatusText = findViewById(2131363792)
                h2.titleText = findViewById(2131363796)
                h2.summaryText = findViewById(2131363794)
                // The title and summary text depend on whether the device has telephony.
                h2.titleText.setText(
                    if (TelephonyFeature.getInstance(this).hasTelephony) 2131887847 else 2131887848
                )
                h2.summaryText.setText(
                    if (TelephonyFeature.getInstance(this).hasTelephony) 2131888439 else 2131888440
                )
                h2.modeSwitcher.listener = AppCallbackAdapter(h2, 17)
                h2.autoSwitcher.listener = TaggedHolder(h2, 9)
                modeRow.setOnClickListener(DebouncedClickListener(AdvancedJafClickListener(h2)))
                autoRow.setOnClickListener(DebouncedClickListener(AutoSaverClickListener(h2)))
                findViewById<View>(2131363088)
                    .setOnClickListener(DebouncedClickListener(MemoryShortcutClickListener(h2)))
            }
        } else {
            val justAPhoneLayout = findViewById<View>(2131363105)
            // While no gained-memory value is saved, the tip is shown and the closed flag is set.
            // Once a value exists, the flag hides it. For example, one empty call followed by a
            // call after the value is saved shows the tip and then hides it.
            if (TextUtils.isEmpty(PreferenceHelper2.prefs.getString(KEY_OPTIMIZER_GAINED_MEMORY, ""))) {
                missPermTip.visibility = View.VISIBLE
                justAPhoneLayout.visibility = View.GONE
                PreferenceHelper2.prefs.putBoolean(JAF_UNAVAILABLE_TIP_CLOSED, true)
            } else {
                missPermTip.visibility = if (PreferenceHelper2.prefs.getBoolean(
                        JAF_UNAVAILABLE_TIP_CLOSED,
                        false
                    )
                ) View.GONE else View.VISIBLE
            }
            findViewById<View>(2131363842).setOnClickListener(DebouncedClickListener(DebugItemClickListener(justAPhoneLayout, 0)))
        }
    }

    /**
     * Besides the temperature, it refreshes the memory ring, the battery views, the permission
     * banner and the button state, so onResume relies on it for most of the full-mode UI.
     */
    fun updateTemperature() {
        if (!pendingSetup) {
            val powerLevel = DeviceUtils.getMemoryUsagePercent(this)
            memoryProgress.setProgress(powerLevel)
        }
        val temperature = SystemUtils.readThermalTemp(9)
        val temperature1 = SystemUtils.readThermalTemp(10)
        val temperature2 = SystemUtils.readThermalTemp(11)
        val temperature3 = SystemUtils.readThermalTemp(12)
        // Takes the hottest of thermal zones 9 to 12.
        var maxTemp: Double = Math.max(Math.max(temperature, temperature1), Math.max(temperature2, temperature3))
        val batteryLevel = if (batteryManager.getBatteryInfo() != null) batteryManager.getBatteryInfo().level else 0
        // Sony, SHARP and TINNO devices on API 23 or higher take the CPU-zone path. So does any
        // device whose thermal maximum equals the battery level.
        val specialDevice = DeviceUtil2.matchesDevice("Sony", null) && Build.VERSION.SDK_INT >= 23
                || DeviceUtil2.matchesDevice("SHARP", null) && Build.VERSION.SDK_INT >= 23
                || DeviceUtil2.matchesDevice("TINNO", null) && Build.VERSION.SDK_INT >= 23
                || batteryLevel.toDouble() == maxTemp
        if (specialDevice) {
            // Look for the first thermal zone that reports a CPU sensor
            var cpuTemp = -100.0
            // Scans thermal zones 0 to 99 and uses the first one whose type starts with "cpu". If
            // none matches, cpuTemp stays at -100, which forces the battery-temperature fallback
            // below.
            for (i in 0 until 100) {
                val type = AppUtils.readFile("/sys/class/thermal/thermal_zone${i}/type", true) ?: "-100"
                if (type === "-100") {
                    break
                }
                if (type.startsWith("cpu")) {
                    Logger2.info("getCpuTempForSpecialDevice :index:$i,type:$type")
                    cpuTemp = SystemUtils.readThermalTemp(i)
                    break
                }
            }
            maxTemp = cpuTemp
        }
        Logger2.debug(OPTIMIZER_LOCK_KEY, "CPU Temp: $maxTemp,mLastTemp:$lastTemp")
        // A negative reading, or a reading above 50 that equals the battery level, is replaced
        // with the battery temperature.
        if (maxTemp < 0 || batteryLevel.toDouble() == maxTemp && maxTemp > 50.0) {
            maxTemp = SystemUtils.toBatteryTemp(batteryManager.getBatteryInfo().temperature)
            Logger2.debug(OPTIMIZER_LOCK_KEY, "Battery Temp$maxTemp")
        }
        // Limit the change to 2 degrees per refresh
        if (lastTemp != 0.0) {
            // For example, with lastTemp at 40.0, a reading of 45.0 is shown as 42.0 and a reading
            // of 37.5 as 38.0.
            if (maxTemp > lastTemp + 2.0) {
                maxTemp = lastTemp + 2.0
            } else if (maxTemp < lastTemp - 2.0) {
                maxTemp = lastTemp - 2.0
            }
        }
        lastTemp = maxTemp
        Logger2.debug(OPTIMIZER_LOCK_KEY, "smooth Temp: $maxTemp")
        if (maxTemp > 50.0) {
            temperatureIcon.setImageResource(2131231436)
        } else {
            temperatureIcon.setImageResource(2131231437)
        }
        val localLocale = AppUtils.getLanguage(applicationContext)
        val lan = localLocale.lowercase(Locale.ENGLISH)
        // Any language code containing "fr" gets a space before the unit, the same rule
        // updateBatteryUi uses for the percent sign.
        val spaceRequest = lan.contains("fr")

        temperatureText.text = if (spaceRequest) "${maxTemp.toInt()} \u00b0C"
        else "${maxTemp.toInt()}\u00b0C"
        updateBatteryUi(batteryManager.getBatteryInfo())
        if (countMissingPermissions() > 0) {
            permissionBanner.visibility = View.VISIBLE
            permissionBanner.findViewById<TextView>(2131361891).setText(2131888280)
            // In full mode the banner and the temperature area get their own click actions, 3 and
            // 4, which differ from the simple-mode banner's action 0.
            permissionBanner.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 3)))
            tempArea.setOnClickListener(DebouncedClickListener(MainEntryClickListener(this, 4)))
        } else {
            permissionBanner.visibility = View.GONE
        }
        // The action button is enabled only while usage access is granted.
        updateButtonState(PermissionUtil.hasUsageAccess(this))
    }

    /**
     * Battery updates go straight to the same rendering that onCreate and updateTemperature use.
     */
    override fun onBatteryChanged(record: BatteryRecord?) = updateBatteryUi(record)

    fun updateBatteryUi(record: BatteryRecord?) {
        // A null record, or one with a null level, leaves the battery views unchanged.
        val level = record?.level ?: return
        val status = record.status
        val isFrench = AppUtils.getLanguage(applicationContext).lowercase(Locale.ENGLISH).contains("fr")
        percentText.text = if (isFrench) "$level %" else "$level%"
        // Status 2 takes priority over level. A record at 15% with status 2 gets the first icon,
        // not the low-battery one.
        if (status == 2) {
            batteryIcon.setImageResource(2131231349)
        } else if (level <= 20) {
            batteryIcon.setImageResource(2131231350)
        } else {
            batteryIcon.setImageResource(2131231351)
        }
    }
}
