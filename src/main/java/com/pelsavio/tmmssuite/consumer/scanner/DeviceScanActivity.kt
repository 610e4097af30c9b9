/*
 * Runs a device health check and then a security scan, or only the security scan when the
 * "is_source" extra is "security_scan", and shows progress until it hands off to a result screen.
 * onCreate binds the views, subscribes two event handlers under scanJob, restores saved counters
 * and picks a start path from source. The "security_scan" path calls startScan directly and
 * "main_ui" calls runHealthCheck, which ends by calling startScan. Any other source starts a
 * ScanControlThread built around ScanRunnable(0), unless the instance is being recreated. Progress
 * and status events feed updateScanState, whose result and stop states call finishScanAndNavigate;
 * if the app is in the background, navigation waits for onRestart through isPendingRestart.
 */
package com.pelsavio.tmmssuite.consumer.scanner

import com.pelsavio.tmmspersonal.R

import android.Manifest
import android.app.Dialog
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.transition.y_2

import tls.platform.DeviceAdminHolder
import app.lock2.AppLockSettings
import app.browserhistory.MpaNetworkUtils
import app.callbacks.ScanAgent
import category.CategorySelection
import app.log.DeviceUtil2
import app.log.Logger2
import app.hub2.DeviceUtils
import app.workers.CallbackAdapter
import app.devicescan.ScanControlThread
import app.dialog2.DialogBuilder
import app.coroutine.EventBusHolder
import app.pkg2.ScanProgressEvent
import app.pkg2.ScanStatusChangeEvent
import app.feature.FeatureGate
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.crash.ViewPositionListener
import app.license.LicenseUtils
import app.lifecycle.ActivityLifecycleTracker
import app.login.listeners.DismissKeyListener
import app.messages.ImageHandler
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import app.scan3.ScanRecordManager
import app.scan7.ScanManager
import app.scan7.ScanSettings
import app.devicescan.SimStateListener
import strings.StringUtils2
import app.sylaria.MitaRixChecker
import app.util.AppUtils

import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExpiryHelper
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity
import com.pelsavio.tmmssuite.consumer.scanner.ui.CircleProgress2
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import java.lang.ref.WeakReference

class DeviceScanActivity : TrackedMenuActivity() {
    /**
     * Grows by 10 on each runHealthCheck call, whatever the counts, and is stored under
     * "health_check_issues" when the non-security path finishes.
     */
    var healthIssueTotal = 0
    var healthIssueCount = 0
    var scanAnimation: Animation? = null // 扫描动画
    var contentLayout: LinearLayout? = null // 首次使用Tips界面
    var simStateListener: SimStateListener? = null
    var scanRate = 0 // 扫描进度，0-100
    var currentFileName: String? = null // 当前正在扫描的文件名
    var scannedFileNum = 0 // 已扫描的文件数量
    var malwareNum = 0 // 已扫描出的malware数量
    var privacyNum = 0 // 已扫描出的privacy items数量
    /**
     * Copied from the progress event's extraCount and shown in riskCountText only once it is above
     * zero; saved and restored across recreation.
     */
    var riskNum = 0

    // 圆形View
    var progressView: CircleProgress2? = null
    var percentText: TextView? = null

    // 按钮
    var actionButton: Button? = null

    // 扫描动画
    var scanIcon: ImageView? = null
    var leftIcon: ImageView? = null

    var topLayout: RelativeLayout? = null
    var shieldIcon: ImageView? = null
    var healthStatusText: TextView? = null
    var scanStatusText: TextView? = null

    // 项目数量
    var issueCountText: TextView? = null

    var bottomLayout: RelativeLayout? = null
    var bottomIcon: ImageView? = null

    var malwareLabel: TextView? = null

    var privacyText: TextView? = null

    var unknownSourceText: TextView? = null

    var scanDetailText: TextView? = null

    // 正在扫描的文件
    var scanProgressText: TextView? = null

    // 风险个数
    var riskCountText: TextView? = null

    /**
     * Carries the delayed ScanRunnable(1) that hides the first-use tips; onDestroy clears every
     * pending callback on it.
     */
    val uiHandler = ImageHandler(1)

    /**
     * The "is_source" intent extra; the code tests it against "security_scan", "main_ui" and
     * "tmms_short_cut" to choose the layout, the start path and the result screen.
     */
    var source: String? = null

    /**
     * Non-null only while a waiting dialog exists: showWaitingDialog creates one only when this is
     * null, and dismissProgressDialog sets it back to null.
     */
    var progressDialog: ProgressDialog? = null

    val scanAgent = ScanRecordManager.defaultInstance
    /**
     * Set to true on every progress refresh (state 7) and carried through onSaveInstanceState.
     */
    var isRunning = false
    var isScanFinished = false // 整个扫描是否完成（包含点击取消后的操作）

    //是否是点击“Cancel”按钮
    var finishOnCancel = false

    // 等待取消的对话框
    var isWaitingCancel = false

    // 扫描过程当中“stop”了扫描
    var isStopScan = false
    /**
     * Assigned in onCreate, so it must not be read before onCreate runs.
     */
    lateinit var permissionHelper: CallbackAdapter
    /**
     * onSaveInstanceState always writes true for this, so every recreated instance restores it as
     * true and runs the health check directly instead of starting a new ScanControlThread.
     */
    var isRotate = false

    // the result screen is opened on the next restart when the scan ended in the background
    var isPendingRestart = false

    /**
     * Computes two counts and shows them before starting the scan. checkItems counts app-level
     * items: smart scan off, missing permissions, the two feature-setup checks, low memory and
     * license state. count1 counts device settings: no secure lock screen, unknown sources, root
     * and USB debugging. Each preference-gated item is skipped when bit value 2 of its stored int
     * is set; "x and 2 == 0" parses as (x and 2) == 0. Each condition adds at most one, so
     * checkItems ranges from 0 to 6 and count1 from 0 to 4.
     */
    fun runHealthCheck() {
        var checkItems = 0

        // 智能扫描错误项
        if (!ScanSettings.isRealtimeScan()) {
            checkItems++ // 智能扫描
        }

        // 权限检查
        if (MpaNetworkUtils.isFeatureEnabled() &&
            !SystemUtils.hasPermission(this, Manifest.permission.CAMERA) ||
            !SystemUtils.hasPermission(this, Manifest.permission.CALL_PHONE) ||
            !SystemUtils.hasStorageAccess(this) ||
            !SystemUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            !SystemUtils.canDrawOverlays(this) ||
            !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext) ||
            !SystemUtils.hasUsageStatsAccess(this) ||
            !SystemUtils.isNotificationListenerEnabled(this)
        ) {
            checkItems++
        }

        // Runs before the preference checks below, so a missing camera or storage grant, or an
        // inactive device admin, turns the snoop camera switch off on every health check.
        resetSnoopCameraSwitch(this)

        val prefs = PrefsHolder.prefs
        // Adds one when the license is valid, app lock is not fully usable (lock off, overlay
        // missing where overlays are required, or usage access missing), and either the category
        // is unselected or the accessibility service is off.
        if (prefs.getInt("health_check_pc", 0) and 2 == 0 && !LicenseUtils.isLicenseExpired(this) &&
            (!AppLockSettings.isAppLockEnabled() ||
                    !SystemUtils.canDrawOverlays(this) && !AppUtils.isOverlayPermissionNotRequired() ||
                    !SystemUtils.hasUsageStatsAccess(this)) &&
            (!CategorySelection.isSelected() ||
                    !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext))
        ) {
            checkItems++
        }

        // 行动追踪检查
        if (prefs.getInt("health_check_ldp", 0) and 2 == 0 && !LicenseUtils.isLicenseExpired(this) &&
            (!SecurityHelper.isLocateEnabled() || !SystemUtils.hasScanPermissions(this) ||
                    !SystemUtils.hasUsageStatsAccess(this)) &&
            !PrefsHolder.hasFlag() && MpaNetworkUtils.isFeatureEnabled()
        ) {
            checkItems++
        }

        // 性能与电池寿命检查
        if (prefs.getInt("health_check_optimize", 0) and 2 == 0) {
            if (DeviceUtils.isLowMemory(this)) {
                checkItems++
            }
        }

        // Counts once if the license has already expired or LicenseExpiryHelper reports it
        // expiring within 10; both cases together still add only one.
        if (LicenseUtils.isLicenseExpired(this) || LicenseExpiryHelper.isLicenseExpiringWithin(10, this)) {
            checkItems++
        }
        // Example: an unsecured lock screen plus ADB on, with no suppressing preference bits,
        // gives count1 = 2, which is shown in unknownSourceText.
        var count1 = 0

        // Lock Screen
        var safeLockScreen: Boolean
        var tempInt: Int
        var tempSafeScreenLock = false
        // Below API 23, a non-zero "lock_pattern_autolock" counts as secure. A zero value falls
        // back to calling LockPatternUtils.isSecure through reflection, and any exception there
        // leaves the result false. From API 23 on, KeyguardManager.isDeviceSecure decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tempInt = Settings.System.getInt(contentResolver, "lock_pattern_autolock", 0)
            if (tempInt == 0) {
                try {
                    val lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils")
                    val lockPatternUtils = lockPatternUtilsClass.getConstructor(Context::class.java).newInstance(applicationContext)
                    val isSecure = lockPatternUtilsClass.getMethod("isSecure").invoke(lockPatternUtils) as Boolean

                    if (isSecure) {
                        tempSafeScreenLock = true
                    } else {
                        tempSafeScreenLock = false
                    }
                } catch (e: Exception) {
                }
            } else {
                tempSafeScreenLock = true
            }
            safeLockScreen = tempSafeScreenLock
        } else {
            val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            safeLockScreen = km.isDeviceSecure()
        }
        if (!safeLockScreen) {
            if (prefs.getInt("health_check_lock_screen", 0) and 2 == 0) {
                count1++
            }
        }
        // Unknown Source
        tempInt = Settings.Secure.getInt(
            contentResolver,
            Settings.Secure.INSTALL_NON_MARKET_APPS, 0
        )
        Logger2.info("Settings.Secure.INSTALL_NON_MARKET_APPS: $tempInt")
        if (tempInt != 0) {
            if (prefs.getInt("health_check_unknown_source", 0) and 2 == 0) {
                // 未处理具体项
                count1++
            }
        }
        // Root
        if (DeviceUtil2.isRooted()) {
            if (prefs.getInt("health_check_root", 0) and 2 == 0) {
                // 未处理具体项
                count1++
            }
        }
        // USB
        tempInt = Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0)
        Logger2.info("Settings.Global.ADB_ENABLED: $tempInt")
        if (tempInt != 0) {
            if (prefs.getInt("health_check_usb_debugging", 0) and 2 == 0) {
                // 未处理具体项
                count1++
            }
        }

        // End
        healthIssueTotal += 10
        // Swaps the "start scan" text for the health verdict and the two counts before the scan
        // begins, so the counts stay visible while the scan runs.
        scanStatusText!!.setVisibility(View.GONE)
        healthStatusText!!.setText(resources.getString(R.string.ts_theat))
        healthStatusText!!.textSize = 14f
        healthStatusText!!.setTextColor(resources.getColor(R.color.safety_txt_color_green_health_check))
        issueCountText!!.setTextSize(20f)
        issueCountText!!.text = "" + checkItems
        unknownSourceText!!.setVisibility(View.VISIBLE)
        unknownSourceText!!.setTextSize(20f)
        unknownSourceText!!.text = "" + count1
        riskCountText!!.setVisibility(View.VISIBLE)
        riskCountText!!.setTextSize(40f)

        // startScan may only show the license warning dialog and return, leaving the health result
        // on screen with no scan.
        startScan()
    }

    /**
     * An exception from dismiss is swallowed, and the finally block still clears the field so the
     * next showWaitingDialog builds a new dialog.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            try {
                it.dismiss()
            } catch (e: Exception) {
            } finally {
                progressDialog = null
            }
        }
    }

    /**
     * scanJob and both event handlers are property initializers, so they already exist when the
     * subscriptions below use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_scan_layout)
        AppUtils.applyWindowStyle(this)
        supportActionBar!!.setTitle(R.string.smart_scan_device_activity_title)
        permissionHelper = CallbackAdapter(this)
        simStateListener = SimStateListener(this)
        // Both subscriptions are tied to scanJob and stop when onDestroy releases that job.
        EventBusHolder.get().subscribe(scanJob, ScanProgressEvent::class.java, scanProgressHandler)
        EventBusHolder.get().subscribe(scanJob, ScanStatusChangeEvent::class.java, statusChangeHandler)

        // 恢复页面
        if (savedInstanceState != null) {
            // Restores only the flags and counters written by onSaveInstanceState; the companion
            // flags are static and need no restoring.
            isWaitingCancel = savedInstanceState.getBoolean("is_waiting_cancel")
            isRunning = savedInstanceState.getBoolean("is_running")
            isStopScan = savedInstanceState.getBoolean("is_stop_scan")
            riskNum = savedInstanceState.getInt("num_risk")
            malwareNum = savedInstanceState.getInt("malware_num")
            privacyNum = savedInstanceState.getInt("privacy_num")
            scannedFileNum = savedInstanceState.getInt("scanned_file_num")
            isRotate = savedInstanceState.getBoolean("is_rotate")
        } else {
            Logger2.debug(TAG, "State not saved")
        }
        // reset cancel flag
        PrefsHolder.prefs.putBoolean("security_scan_cancel", false)
        PrefsHolder.prefs.putBoolean("health_check_cancel", false)
        source = intent.getStringExtra("is_source")
        contentLayout = findViewById<View>(R.id.tips_layout) as LinearLayout // 首次使用Tips界面
        // The first-use tips appear once: the flag is written false below, so every later creation
        // takes the else branch and hides the layout.
        val flag = PrefsHolder.prefs.getBoolean("health_check_first_tips", true)
        if (flag) {
            contentLayout?.setVisibility(View.VISIBLE)
            val closeBtn = findViewById<View>(R.id.tips_close) as ImageView
            val arrowImage = findViewById<View>(R.id.tips_arrow) as ImageView
            val tipsText = findViewById<View>(R.id.tips_text) as TextView
            val bulb = findViewById<View>(R.id.scan_bulb) as ImageView
            bulb.setImageDrawable(getResources().getDrawable(R.drawable.hp_bulb_off_default))
            findViewById<View>(R.id.trend_logo).setVisibility(View.GONE)
            findViewById<View>(R.id.scan_shadow).setVisibility(View.GONE)
            tipsText.setText(R.string.quickpaths_scan_guide_text)
            closeBtn.setOnClickListener(DebouncedClickListener(ScanViewClickListener(0)))
            try {
                val windowDecorView: View = window.decorView
                val vto = windowDecorView.getViewTreeObserver()
                if ((vto != null) && vto.isAlive()) {
                    // Attached only while the observer is alive; any exception is printed and the
                    // tips still show.
                    vto.addOnGlobalLayoutListener(ViewPositionListener(this, arrowImage, vto))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PrefsHolder.prefs.putBoolean("health_check_first_tips", false)

            // Delay hide the tips layout in 30 seconds
            val tmp = ScanRunnable(1)
            // 30 * 1000L is 30,000 ms; the runnable hides the tips unless the close button or
            // onDestroy gets there first.
            uiHandler.postDelayed(tmp, 30 * 1000L)
        } else {
            contentLayout?.setVisibility(View.GONE)
        }
        progressView = findViewById<View>(R.id.progress_bar) as CircleProgress2
        percentText = findViewById<TextView>(R.id.progress_text)
        actionButton = findViewById<View>(R.id.health_btn) as Button?
        topLayout = findViewById<View>(R.id.viewTopLayout) as RelativeLayout?
        shieldIcon = findViewById<View>(R.id.health_icon) as ImageView?
        healthStatusText = findViewById<View>(R.id.viewTopHealthStatusText) as TextView?
        scanStatusText = findViewById(R.id.viewStartScanText) as TextView
        issueCountText = findViewById(R.id.viewIssueCountText) as TextView // 具体项数量
        bottomLayout = findViewById(R.id.viewBottomLayout) as RelativeLayout
        bottomIcon = findViewById(R.id.bottom_icon) as ImageView?
        malwareLabel = findViewById(R.id.viewMalwareTxt) as TextView
        privacyText = findViewById(R.id.viewPrivacyTxt) as TextView
        unknownSourceText = findViewById(R.id.viewUnknowSourceTxt) as TextView // 具体项数量
        scanDetailText = findViewById(R.id.viewScanDetailText) as TextView
        scanProgressText = findViewById(R.id.viewScanIngText) as TextView // 正在扫描的文件
        riskCountText = findViewById(R.id.viewScanRiskText) as TextView
        scanIcon = findViewById<View>(R.id.menu_scan_icon) as ImageView
        leftIcon = findViewById<View>(R.id.icon_left) as ImageView


        // 安全扫描
        if (!TextUtils.isEmpty(source) && source == "security_scan") {
            supportActionBar!!.setTitle(R.string.smart_scan)
            scanIcon!!.setBackgroundResource(R.drawable.ldp_spinner_on_icon)
            findViewById<View>(R.id.progress_bar).visibility = View.GONE
            leftIcon!!.setBackgroundResource(R.drawable.hp_ils_on_icon)
            topLayout!!.visibility = View.GONE
            shieldIcon!!.visibility = View.GONE
            bottomLayout!!.visibility = View.GONE
            bottomIcon!!.visibility = View.GONE
            riskCountText!!.visibility = View.VISIBLE
            riskCountText!!.setTextColor(getResources().getColor(R.color.scan_risk_text_color))


            scanDetailText!!.textSize = 19f
            var scanningText = String.format(
                resources.getString(R.string.main_item_txt_desc),
                resources.getString(R.string.security_scan)
            )
            scanDetailText!!.text = scanningText
            scanDetailText!!.setTextColor(getResources().getColor(R.color.scan_text_color2))
            riskCountText!!.setTextSize(40f)
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.hint_loading)
        } else {
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.loading)
        }
        // Starts whichever animation was chosen above; finishScanAndNavigate clears it.
        scanIcon!!.startAnimation(scanAnimation)
        actionButton!!.setOnClickListener(DebouncedClickListener(ScanViewClickListener(1)))
        // Start Scan
        if (!TextUtils.isEmpty(source) && source == "security_scan") {
            startScan()
        } else if (!TextUtils.isEmpty(source) && source == "main_ui") {
            //健康诊断
            runHealthCheck()
        } else {

            if (!TextUtils.isEmpty(source) && source == "tmms_short_cut") {
                FireBaseTracker.getInstance(applicationContext).trackTMMSShortCutClick("scan")
            }

            // On a recreated instance isRotate is true, so the health check runs at once on the UI
            // thread and no second ScanControlThread is created.
            run {
                if (isRotate) {
                    runHealthCheck()
                } else {
                    val scannable = ScanRunnable(0)

                    // The instance field holds only a WeakReference; the local val keeps the
                    // thread strongly reachable until start() is called.
                    val thread = synchronized(ScanControlThread::class.java) {
                        ScanControlThread.instance = WeakReference(ScanControlThread(scannable))
                        ScanControlThread.instance!!.get()!! as ScanControlThread
                    }
                    thread.start()
                }
            }
        }
    }

    override fun onRestart() {
        Logger2.debug(TAG, "onRestart:$isPendingRestart")
        super.onRestart()
        // Set by finishScanAndNavigate when the scan ended in the background. This screen is
        // replaced by MitaRixActivity as soon as the user comes back.
        if (isPendingRestart) {
            val intent = Intent(this, MitaRixActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.debug(
            TAG,
            "ScanningActivity: In onResume, isToStartScan = " + isToStartScan + ", IsWaitingCancel: " + isWaitingCancel
        )
        // onPause dismisses the dialog but leaves isWaitingCancel set, so a waiting dialog comes
        // back on every resume until a result or stop state clears the flag.
        if (isWaitingCancel) {
            showWaitingDialog()
        }

        // True only between onResume and onStop of this screen.
        MitaRixChecker.initialized = true
    }

    override fun onStop() {
        super.onStop()
        MitaRixChecker.initialized = false
    }

    /**
     * This function parses the scan progress event from the scan agent.
     */
    private val scanProgressHandler: (ScanProgressEvent) -> Unit = { event ->
        if (!isFinishing) {
            currentFileName = event.fileName
            scannedFileNum = event.scannedCount
            malwareNum = event.malwareCount
            privacyNum = event.privacyCount
            riskNum = event.extraCount
            scanRate = event.progress
            updateScanState(7)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("is_waiting_cancel", isWaitingCancel)
        outState.putBoolean("is_running", isRunning)
        outState.putBoolean("is_stop_scan", isStopScan)
        outState.putBoolean("is_cancel_scan", isCancelScan)
        outState.putInt("num_risk", riskNum)
        outState.putInt("malware_num", malwareNum)
        outState.putInt("privacy_num", privacyNum)
        outState.putInt("scanned_file_num", scannedFileNum)
        // Always true, which makes any recreated instance skip thread creation in onCreate.
        outState.putBoolean("is_rotate", true)
        Logger2.debug(TAG, "onSaveInstanceState, IsWaitingCancel: " + isWaitingCancel)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val logMessage = StringUtils2.formatLog(item.itemId, "onOptionsItemSelected")
        Logger2.debug(TAG, logMessage)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back during a running scan finishes the activity; the key is still passed to super
     * afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ScanManager.isScanning()) {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both dialogs route their buttons to the shared listener. The warning dialog, shown by
     * startScan when the feature gate fails, has only a negative button, so pressing it finishes
     * or navigates based on source.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            CREATE_WARNING_DIALOG -> {
                val builder = DialogBuilder(this)
                builder.message = resources.getString(
                    if (SecurityHelper.isCesspEnabled())
                        R.string.trial_expired_text_battery_saver_mota
                    else
                        R.string.trial_expired_text_genie
                )
                builder.canceledOnTouchOutside = true
                builder.setNegativeButton(R.string.trial_expired_confirm, listener)
                val localDialog: Dialog = builder.create()
                return localDialog
            }
            CREATE_CONFIRM_DIALOG -> {
                val builder = DialogBuilder(this)
                builder.title = resources.getString(R.string.ts_risk_alert_info)
                builder.canceledOnTouchOutside = false
                builder.setNegativeButton(R.string.ts_risk_alert_continue, listener)
                builder.setPositiveButton(R.string.ts_risk_alert_repair, listener)
                val dialog: Dialog = builder.create()
                return dialog
            }
        }
        return null
    }

    override fun onDestroy() {
        Logger2.debug(TAG, "onDestroy")
        super.onDestroy()
        // stop the event subscriptions
        EventBusHolder.release(scanJob)

        // Drops the pending tips-hiding runnable so it never runs against a destroyed activity.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null)
        }
    }

    override fun onPause() {
        Logger2.debug(TAG, "onPause")
        dismissProgressDialog()
        // Keeps isScanFinished false while the scan manager still reports a running scan.
        if (ScanManager.isScanning()) {
            isScanFinished = false
        }
        super.onPause()
    }

    /**
     * Formats the text into the main_item_txt_desc template and writes it highlighted into
     * scanStatusText.
     */
    fun setTopScanText(text: String?) {
        val scanningText = String.format(
            resources.getString(R.string.main_item_txt_desc), text
        )
        AppUtils.setHighlightedText(this, scanningText, scanStatusText)
    }

    /**
     * Same template as setTopScanText, written into privacyText instead.
     */
    fun setBottomScanText(text: String?) {
        val scanningText = String.format(
            resources.getString(R.string.main_item_txt_desc), text
        )
        AppUtils.setHighlightedText(this, scanningText, privacyText)
    }

    /**
     * Handles four states: -1 init, 7 progress, 9 stopped and 8 result. The states come from
     * status events, and 7 also comes from the progress handler. Any other value, including 2
     * published by startScan, changes nothing here.
     */
    fun updateScanState(state: Int) {
        val scanState = state
        val tag = TAG
        when (scanState) {
            // init
            -1 -> {
                scanProgressText!!.visibility = View.VISIBLE
                scanProgressText!!.setText(R.string.qs_percent_0)
                riskCountText!!.text = ""
                progressView!!.setMainProgress(20)
                Logger2.debug(tag, "init")
            }

            // in progress
            7 -> {
                Logger2.debug(
                    tag, "refreshProgressUI:" + malwareNum + "," + privacyNum
                            + "," + riskNum + "," + scannedFileNum
                )
                if (!TextUtils.isEmpty(source) && source == "security_scan") {
                    percentText!!.text = "$scanRate%"
                } else {
                    // the first 20% of the circle belong to the health check
                    val displayRate: Int = (scanRate * 0.8f).toInt() + 20
                    progressView!!.setMainProgress(displayRate)
                    percentText!!.text = "$displayRate%"
                    Logger2.debug(tag, "rate:$displayRate")
                }
                if (!scanProgressText!!.isShown()) {
                    scanProgressText!!.visibility = View.VISIBLE
                }
                // With files scanned but an empty or null current name, the previous file text
                // stays on screen.
                if (scannedFileNum == 0) {
                    scanProgressText!!.setText(R.string.qs_percent_0)
                } else {
                    if (currentFileName != null && currentFileName!!.length > 0) {
                        AppUtils.setHighlightedText(
                            this, String.format(
                                resources.getString(R.string.main_item_txt_desc),
                                currentFileName!!
                            ), scanProgressText
                        )
                    }
                }

                // The count only changes once risks are found, so a zero count leaves the blank
                // text set at init.
                if (riskNum > 0) {
                    riskCountText!!.setTextColor(getResources().getColor(R.color.scan_risk_color))
                    riskCountText!!.text = "" + riskNum
                }

                isRunning = true
            }

            // stopped
            9 -> {
                // Marks the run as error-stopped in the static flag, which finishScanAndNavigate
                // passes to the result screen. Setting isStopScan makes any later startScan return
                // at once.
                Logger2.debug(tag, "show stop Error stopped:" + isErrorStopped)
                Toast.makeText(getApplicationContext(), R.string.canceled_success, Toast.LENGTH_LONG)
                    .show()
                isErrorStopped = true
                isWaitingCancel = false
                isScanCanceled = false
                isStopScan = true
                finishScanAndNavigate()
            }

            // result
            8 -> {
                // Navigates before resetting the flags; if the app is in the background, only
                // isPendingRestart is set and the activity stays alive.
                finishScanAndNavigate()
                Logger2.debug(tag, "show result Error stopped:" + isErrorStopped)
                isWaitingCancel = false
                isScanCanceled = false
                isStopScan = true

                if (finishOnCancel) {
                    finish()
                }
            }
        }
    }

    /**
     * The event handler for @ScanStatusChangeEvent
     */
    private val statusChangeHandler: (ScanStatusChangeEvent) -> Unit = { event ->
        if (!isFinishing) {
            updateScanState(event.status)
        }
    }

    /**
     * runType 0 runs the health check from a background thread and so posts it to the UI thread;
     * runType 1 runs on uiHandler and hides the tips.
     */
    inner class ScanRunnable(private val runType: Int) : Runnable {
        override fun run() {
            when (runType) {
                0 -> {
                    runOnUiThread { runHealthCheck() }
                }
                1 -> {
                    // hide the tips
                    contentLayout?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets isWaitingCancel before showing, so onResume reopens the dialog after a pause. The
     * dialog cannot be cancelled. If show() throws, the dialog is still kept in the field, so
     * later calls do not build another.
     */
    fun showWaitingDialog() {
        if (progressDialog == null) {
            isWaitingCancel = true
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(resources.getString(R.string.file_processing))
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
            progressDialog!!.setOnKeyListener(DismissKeyListener(6))
            try {
                progressDialog!!.show()
            } catch (ne: Exception) {
            }
        }
    }

    /**
     * scanType 0 closes the tips. scanType 1 handles the action button: when its label equals the
     * repair_now string it opens MitaRixActivity, otherwise it cancels the scan and navigates at
     * once, without waiting for a status event.
     */
    inner class ScanViewClickListener(private val scanType: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            when (scanType) {
                0-> contentLayout?.setVisibility(View.GONE)
                1-> {
                    if (actionButton != null && actionButton!!.getText().toString()
                            == resources.getString(R.string.repair_now)
                    ) {
                        goTicsActivity()
                    } else {
                        ScanAgent.agent.cancelScan()
                        finishScanAndNavigate()
                    }
                }
            }
        }
    }

    private fun goTicsActivity() {
        val intent = Intent(this@DeviceScanActivity, MitaRixActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing MitaRixActivity instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Parent job for both event subscriptions; onDestroy releases it to end them.
     */
    val scanJob: CompletableJob = Job()
    /**
     * The security scan path opens ScanningResultActivity and passes the static cancel and
     * error-stopped flags. The other path stores healthIssueTotal and opens MitaRixActivity.
     * Either way, when the app is not in the foreground it only sets isPendingRestart, and
     * onRestart then opens MitaRixActivity in both cases.
     */
    fun finishScanAndNavigate() {
        if (!TextUtils.isEmpty(source) && source == "security_scan") {
            dismissProgressDialog()
            isScanFinished = true
            scanIcon!!.clearAnimation()
            val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tech_finishing)
            scanIcon!!.animation = operatingAnim
            if (ActivityLifecycleTracker.instance.foreground) {
                val intent = Intent(this, ScanningResultActivity::class.java)
                Logger2.debug(TAG, "cancelScan:" + isCancelScan)
                intent.putExtra("is_cancel", isCancelScan)
                intent.putExtra("is_error_stopped", isErrorStopped)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                isPendingRestart = true
            }
        } else {
            dismissProgressDialog()
            isScanFinished = true
            PrefsHolder.prefs.putInt("health_check_issues", healthIssueTotal)
            scanIcon!!.clearAnimation()
            val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tech_finishing)
            progressView!!.animation = operatingAnim
            if (ActivityLifecycleTracker.instance.foreground) {
                val intent = Intent(this@DeviceScanActivity, MitaRixActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                finish()
            } else {
                isPendingRestart = true
            }
        }
    }

    /**
     * Checks run in order: the feature gate (shows the warning dialog and returns), then
     * isStopScan, then the static cancel flag. A cancelled run with no active scan publishes
     * status 2 and stops; a cancelled run that is still scanning does nothing.
     */
    fun startScan() {
        if (!FeatureGate.isEnabled(1, applicationContext)) {
            Logger2.debug(TAG, "License expired!")
            showDialog(CREATE_WARNING_DIALOG)
            return
        }
        if (isStopScan) {
            return
        }
        if (isScanCanceled) {
            Logger2.warn(TAG, "Scan is canceled")
            if (!ScanManager.isScanning()) {
                Logger2.warn(TAG, "ScanAgent is already stopped.")
                Logger2.debug(TAG, "status: 2")
                ScanAgent.agent.publishStatus(2)
                return
            }
        } else {
            isScanFinished = false
            isScanCanceled = false
            isCancelScan = false
            // isToStartScan only selects which log line is written, and it is reset to false after
            // use.
            if (isToStartScan) {
                Logger2.debug(TAG, "DeviceScanActivity: In onStart, is to start scan")
                isToStartScan = false
            } else {
                Logger2.debug(TAG, "DeviceScanActivity: In onStart, from notification")
            }
            // Starts a new scan only when none is running; otherwise asks the agent to publish
            // progress again, so a returning screen catches up with a scan already in progress.
            if (!ScanManager.isScanning()) {
                Logger2.debug(TAG, "scan init delete all")
                Logger2.debug(TAG, "start scan")
                MitaRixChecker.setConcernsCountUpdate(true)
                // A notifyMode of 1 is kept; any other value becomes 2 before the scan
                // starts.
                if (SystemUtils.notifyMode != 1) {
                    SystemUtils.notifyMode = 2
                }
                y_2.e = "manual"
                ScanManager.pullOnDemand()
            } else {
                Logger2.debug(TAG, "scanAgentInterface.isRunning, refresh progress")
                ScanAgent.agent.publishProgress()
            }
            // Checked again after pullOnDemand: if the manager still reports no scan, status 2 is
            // published.
            if (!ScanManager.isScanning()) {
                Logger2.debug(TAG, "status: 2")
                ScanAgent.agent.publishStatus(2)
            }
        }
    }

    /**
     * Shared by both dialogs. Positive opens MitaRixActivity. Negative navigates through
     * finishScanAndNavigate only for the "main_ui" source and otherwise just finishes.
     */
    var listener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, which ->
            val localBuilder = this@DeviceScanActivity
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    goTicsActivity()
                }
                DialogInterface.BUTTON_NEGATIVE ->
                    if (!TextUtils.isEmpty(localBuilder.source) && localBuilder.source == "main_ui") {
                        localBuilder.finishScanAndNavigate()
                    } else {
                        localBuilder.finish()
                    }
                else -> {}
            }
        }

    /**
     * These flags are static, so they are shared by every instance of the screen and keep their
     * values across recreation for as long as the process lives.
     */
    companion object {
        @JvmField
        val TAG: String = Logger2.tagFor(DeviceScanActivity::class.java)
        /**
         * Dialog ids passed to showDialog and matched in onCreateDialog.
         */
        private const val CREATE_WARNING_DIALOG = 100
        private const val CREATE_CONFIRM_DIALOG = 200

        @JvmField
        var isToStartScan = false // 是否开始新的扫描
        @JvmField
        var isScanCanceled = false // 当前pkg扫描时是否已经“取消”
        @JvmField
        var isCancelScan = false // 是否是手机点击了“Cancel”按钮
        @JvmField
        var isErrorStopped = false
        // Set when the scan is started from the first-scan alert.
        @JvmField
        var fromFirstScanAlert = false

        // Turn the snoop camera switch off when a required permission or the device admin is missing.
        @JvmStatic
        fun resetSnoopCameraSwitch(context: Context) {
            // Returns early, leaving the switch unchanged, only when camera and storage are
            // granted and the device admin is active. The DevicePolicyManager is fetched once from
            // the application context and cached in DeviceAdminHolder. The !! on adminComponent
            // throws if it was never set.
            val cameraGranted = SystemUtils.hasPermission(context, Manifest.permission.CAMERA)
            val storageGranted = SystemUtils.hasStorageAccess(context)
            if (cameraGranted && storageGranted) {
                if (DeviceAdminHolder.devicePolicyManager == null) {
                    DeviceAdminHolder.devicePolicyManager = context.applicationContext
                        .getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                }
                val devicePolicyManager = DeviceAdminHolder.devicePolicyManager!!
                if (devicePolicyManager.isAdminActive(DeviceAdminHolder.adminComponent!!)) {
                    return
                }
            }
            PrefsHolder.prefs.putBoolean("snoop_camera_switch_status", false)
        }
    }
}
