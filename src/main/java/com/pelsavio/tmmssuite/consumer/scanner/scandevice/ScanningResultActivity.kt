/*
 * Shows the outcome of a security scan: a summary of how many items were scanned, a findings
 * count, and either a list of critical items with an advice grid or, when the license has expired,
 * a summary list with a high-risk notice. onCreate binds the views, allocates the item lists and
 * subscribes to event bus and view model updates. onResume then reloads the view model and calls
 * refreshScreen, which picks the layout from the ScanDataStore counts, the ScanSettings protection
 * level and the license state. The per-level advice lists live in the companion object, so every
 * instance and any reader of itemsForMode share them. onActivityResult removes items when a delete
 * screen or an SD card permission request returns, and onDestroy releases the subscriptions and
 * lists.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.tutorial.BackgroundView
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import com.pelsavio.tmmssuite.tracker.VidTracker

import app.coroutine.EventBusHolder
import app.receiver.DialogClickHandler
import app.log.AppLog
import app.log.AppGlobals
import app.log.Logger2
import app.debug.ItemClickListener
import app.scan3.ScanRecordManager
import app.guide.listener.DebouncedClickListener
import app.dialog2.DialogBuilder
import app.alert.ScanAlertHelper
import app.report.list.CompositeAdapter
import app.license.LicenseUtils
import app.util.AppUtils
import app.permission.util.SystemUtils
import app.task4.AppConstants
import app.sylaria.MitaRixChecker
import app.scan7.ScanSettings
import app.scan7.ScanDataStore
import app.text2.EnumMappers
import app.guard.SecurityHelper
import app.browserhistory.MpaNetworkUtils
import security.scan.ScanItem2 as ScanItem
import scan.result.ui.AppLockPage
import scan.result.ui.ThreatListViewModel
import scan.result.ui.CleanupViewModel
import scan.result.ui.ResultActionListener
import scan.result.ui.ResultCallback
import scan.result.ui.ScanResultObserver
import scan.result.ui.DrawableAdapter
import scan.result.ui.ScanResultAdapter
import app.prefs.PrefsHolder
import app.packages.AppPackage
import app.packages.ScanEvent
import viewtree.PreDrawListener

import java.util.regex.Pattern

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.json.JSONObject

class ScanningResultActivity : TrackedMenuActivity(), AppLockPage {
    /**
     * Findings total: viruses, plus privacy risks when the privacy scan is on, minus cleaner PUA
     * items when the PUA cleaner scan is off. It is recomputed at the end of refreshScreen, and
     * refreshScreen reads the old value before that recompute to decide on the review prompt.
     */
    var concernCount = 0

    /**
     * Source list of the ScanResultAdapter shown while the license is valid; onActivityResult
     * removes entries from it, and reportScanResult reports its package names.
     */
    var criticalItems: ArrayList<ScanItem>? = null

    /**
     * Backs the adapter that showSummaryList builds for the expired-license layout.
     */
    var displayItems: ArrayList<ScanItem>? = null
    /**
     * Counted together with the protection-level list for the high-risk notice and for the icon
     * grid in showIconsGrid.
     */
    var extraItems: ArrayList<ScanItem>? = null
    var pendingItems: ArrayList<ScanItem>? = null
    var ignoredItems: ArrayList<ScanItem>? = null
    var removedItems: ArrayList<ScanItem>? = null
    var skippedItems: ArrayList<ScanItem>? = null
    var cachedItems: ArrayList<ScanItem>? = null
    var reservedItems: ArrayList<ScanItem>? = null
    var headerView: LinearLayout? = null
    var isBuyActivate = false
    var isErrorStopped = false
    var isCancelled = false
    /**
     * Path checked against the granted tree URI when request 20 returns in onActivityResult, and
     * the path of the adapter item removed on a match.
     */
    var targetPath: String? = null
    /**
     * Stays null if registration throws in onCreate, so onDestroy unregisters through a safe call.
     */
    var packageMonitor: PackageMonitor? = null
    val activity: ScanningResultActivity = this
    /**
     * Parent job of both event bus subscriptions made in onCreate; onDestroy passes it to
     * EventBusHolder.unsubscribe so the callbacks stop with the activity.
     */
    val completableJob: CompletableJob = Job()

    public override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.unsubscribe(completableJob)
        AppLog.debug(TAG, "onDestroy")
        packageMonitor?.unregister()
        // Instance views and lists are set to null so the destroyed activity no longer holds them.
        adviceGrid?.run {
            adviceGrid = null
        }
        resultList?.run {
            resultList = null
        }
        criticalItems?.run {
            criticalItems = null
        }
        // The three advice lists belong to the companion object and are shared, so they are
        // emptied in place rather than set to null; any other holder of these list objects sees
        // them empty afterwards.
        mode1Items?.run {
            clear()
        }
        mode3Items?.run {
            clear()
        }
        mode2Items?.run {
            clear()
        }
        displayItems?.run {
            displayItems = null
        }
        extraItems?.run {
            extraItems = null
        }
        removedItems?.run {
            removedItems = null
        }
        skippedItems?.run {
            skippedItems = null
        }
        pendingItems?.run {
            pendingItems = null
        }
        ignoredItems?.run {
            ignoredItems = null
        }
        cachedItems?.run {
            cachedItems = null
        }
        reservedItems?.run {
            reservedItems = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle(R.string.result)
        AppUtils.setupWindow(this)
        setContentView(R.layout.layout_scanning_result)
        val intent = intent
        // Example: 5 viruses, privacy scan on with 2 privacy risks, PUA cleaner scan off with 1
        // cleaner PUA item gives 5 + 2 - 1 = 6.
        concernCount =
            ScanDataStore.getVirusCount() +
            (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0) -
            (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount())
        isErrorStopped = intent.getBooleanExtra("is_error_stopped", false)
        // Only the presence of this extra matters, not its value.
        isCancelled = intent.hasExtra("is_cancel")
        val mmkv = PrefsHolder.mmkv
        // Counts every creation of this screen, including recreation after a configuration change
        // or a restore from saved state.
        mmkv.putInt("open_scan_result_page_count", mmkv.getInt("open_scan_result_page_count", 0) + 1)
        // Restores the flag written by onSaveInstanceState; on a fresh start it stays false.
        savedInstanceState?.run {
            isBuyActivate = savedInstanceState.getBoolean("is_buy_activate")
        }

        try {
            packageMonitor = PackageMonitor().also {
                it.register(this)
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "register PackageMonitor error ${e.message}")
        }

        // Both subscriptions are children of completableJob, and each event type gets its own
        // ResultCallback, told apart by the number passed to it.
        EventBusHolder.eventBus().subscribe(
            completableJob,
            AppPackage::class.java,
            ResultCallback(this, 0)
        )
        EventBusHolder.eventBus().subscribe(
            completableJob,
            ScanEvent::class.java,
            ResultCallback(this, 1)
        )
        AppLog.debug(TAG, "init views")
        BackgroundView.setMaskColor(-16777216)
        BackgroundView.setMaskAlpha(0xb2)
        statusIcon = findViewById(R.id.icon_status)
        summaryLayout = findViewById(R.id.layout_summary)
        resultContainer = findViewById(R.id.container_result)
        emptyContainer = findViewById(R.id.container_empty)
        resultList = findViewById(R.id.list_result)
        layoutManager = LinearLayoutManager(this)
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1)
        resultList!!.setLayoutManager(layoutManager)
        // Inflated without a parent; refreshScreen and showSummaryList attach it as the footer of
        // a CompositeAdapter. The advice and notice views below are looked up inside it rather
        // than in the content view.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_advanced_scan, null, false) as LinearLayout
        actionLayout = findViewById(R.id.rl_action)
        warningIcon = findViewById(R.id.icon_warning)
        countText = findViewById(R.id.text_findings)
        suffixText = findViewById(R.id.text_findings_suffix)
        prefixText = findViewById(R.id.text_findings_prefix)
        scanInfoText = findViewById(R.id.text_scan_info)
        actionButton = findViewById(R.id.button_action)
        adviceLayout = headerView!!.findViewById(R.id.advice_layout)
        adviceCountText = headerView!!.findViewById(R.id.advice_count)
        adviceGrid = headerView!!.findViewById(R.id.advice_grid)
        noticeLayout = headerView!!.findViewById(R.id.layout_special_notice)
        noticeText = headerView!!.findViewById(R.id.text_special_notice_info)
        cancelBar = findViewById(R.id.cancel_bar)
        // The cancel bar is set up only when the scan-cancel flag is set in preferences; otherwise
        // it is hidden, and onResume hides it again if the flag has since been cleared.
        if (PrefsHolder.mmkv.getBoolean("security_scan_cancel", false)) {
            val cancelButton = findViewById<ImageView>(R.id.iv_cancelButton)
            val cancelText = findViewById<TextView>(R.id.tv_cancelButton)
            findViewById<View>(R.id.divider_1).visibility = View.GONE
            findViewById<View>(R.id.divider_2).visibility = View.GONE
            cancelText.text = getString(R.string.scan_cancel_message, getString(R.string.security_scan))
            cancelButton.setOnClickListener(DebouncedClickListener(ResultActionListener(this, 2)))
        } else {
            cancelBar!!.visibility = View.GONE
        }
        // Each click listener is wrapped in DebouncedClickListener, and the number given to
        // ResultActionListener is what tells the targets apart.
        actionLayout.setOnClickListener(DebouncedClickListener(ResultActionListener(this, 3)))
        adviceGrid!!.onItemClickListener = ItemClickListener(this, 3)
        actionButton.setOnClickListener(DebouncedClickListener(ResultActionListener(this, 4)))
        noticeLayout.setOnClickListener(DebouncedClickListener(ResultActionListener(this, 0)))
        progressLayout = findViewById(R.id.container_progress)
        itemCountText = findViewById(R.id.text_item_count_scanned)
        detailText = findViewById(R.id.text_details)
        iconGrid = findViewById(R.id.grid)
        iconGridContainer = findViewById(R.id.icon_grid_container)
        bannerIcon = findViewById(R.id.banner_icon)
        findViewById<Button>(R.id.button_review).setOnClickListener(DebouncedClickListener(ResultActionListener(this, 1)))
        // All lists must be allocated here, before onResume calls refreshScreen, because
        // refreshScreen and its helpers dereference them with !!. The shared companion lists are
        // replaced with new empty lists every time an instance is created.
        criticalItems = ArrayList()
        mode1Items = ArrayList()
        mode3Items = ArrayList()
        mode2Items = ArrayList()
        displayItems = ArrayList()
        extraItems = ArrayList()
        pendingItems = ArrayList()
        ignoredItems = ArrayList()
        removedItems = ArrayList()
        skippedItems = ArrayList()
        cachedItems = ArrayList()
        reservedItems = ArrayList()
        // Kept in threatViewModel so that onResume can call load on it each time the screen
        // returns.
        val viewModel = ThreatListViewModel()
        threatViewModel = viewModel
        viewModel.visibleThreats.observe(this, ScanResultObserver(this, 0))
        viewModel.allThreats.observe(this, ScanResultObserver(this, 1))
        // The cleanup state is observed only if the license has already expired when the activity
        // is created.
        if (LicenseUtils.isLicenseExpired(this)) {
            CleanupViewModel().cleanupState.observe(this, ScanResultObserver(this, 2))
        }
    }

    /**
     * Saves the one value that onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("is_buy_activate", isBuyActivate)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // refreshScreen runs before super, so adapters and texts are rebuilt for the new
        // configuration.
        refreshScreen()
        AppLog.debug(TAG, "on Configuration Changed")
        super.onConfigurationChanged(newConfig)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Kept so that refreshScreen can re-enable the menu items and showIconsGrid can hide them;
        // until Android prepares the menu this is null, and both methods skip the menu.
        optionsMenu = menu
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        AppLog.debug(TAG, "onResume")
        // Asks the view model to reload each time the screen resumes; refreshScreen then rebuilds
        // the layout from the current ScanDataStore counts.
        threatViewModel?.load()
        refreshScreen()
        SystemUtils.cancelNotification(AppGlobals.appContext)
        PrefsHolder.mmkv.putBoolean("is_scan_should_notify", false)
        if (!PrefsHolder.mmkv.getBoolean("security_scan_cancel", false)) {
            cancelBar?.visibility = View.GONE
        }
        super.onResume()
        // Set after super.onResume and cleared in onStop, so it is true only between these two
        // callbacks.
        MitaRixChecker.checking = true
    }

    override fun onStop() {
        super.onStop()
        MitaRixChecker.checking = false
    }

    fun onClick(view: View) {
        // Only the advice layout is handled, and it opens AdviceUninstallResult; any other view id
        // is ignored.
        if (view.id == R.id.advice_layout) {
            val intent = Intent(this, AdviceUninstallResult::class.java)
            startActivity(intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the activity finishes, and the event is still
        // passed to super.
        if (keyCode == 4) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // Reports the package names of the critical and the removal-recommended items of this scan.
    fun reportScanResult() {
        // Each array is null when its list is empty, so the report carries null for that key
        // rather than an empty array.
        val criticalSize = criticalItems!!.size
        val uninstallCritical = if (criticalSize > 0) {
            Array(criticalSize) { criticalItems!![it].packageName }
        } else {
            null
        }
        val recommendedSize = mode1Items!!.size
        val removalRecommended = if (recommendedSize > 0) {
            Array(recommendedSize) { mode1Items!![it].packageName }
        } else {
            null
        }
        // The event is sent only while the activity is in the foreground, but the arrays are built
        // either way.
        if (isForeground()) {
            val scanResult = HashMap<String, Any?>()
            scanResult["timestamp"] = TrackerUtils.currentTimeString()
            scanResult["uninstall_critical"] = uninstallCritical
            scanResult["removal_recommended"] = removalRecommended
            val params = HashMap<String?, Any?>()
            params["pid"] = NetworkJobManager.getInstance(this).pid()
            params["vid"] = VidTracker.getVid()
            params["version"] = MpaNetworkUtils.getVersionName()
            // The result map is nested as a JSONObject under one parameter, next to the pid, vid
            // and version.
            params["security_scan_result"] = JSONObject(scanResult)
            TrackerUtils.sendEvent(this, "security_scan_result", params)
        }
    }

    /**
     * Rebuilds the whole result screen from the shared counts and lists. It is called from
     * onResume and onConfigurationChanged, and it undoes the menu and view changes made by
     * showIconsGrid.
     */
    fun refreshScreen() {
        // Every menu item except the scan item is shown and enabled again.
        val menu = optionsMenu; if (menu != null) {
            for (i in 0 until menu.size()) {
                if (menu.getItem(i).getItemId() != R.id.scan) {
                    menu.getItem(i).setVisible(true)
                    menu.getItem(i).setEnabled(true)
                }
            }
        }
        summaryLayout.visibility = View.VISIBLE
        progressLayout.visibility = View.GONE
        // The summary wording depends on whether the scan covered the SD card; both branches read
        // the same latest scanned count.
        if (ScanSettings.isSdCardScan()) {
            scanSummary = AppUtils.getCountString(activity, R.string.scan_summary_sd, R.string.scan_summary_sd_byte, ScanDataStore.dataStore.decodeInt("latest_scanned_count", 0))
        } else {
            scanSummary = AppUtils.getCountString(activity, R.string.scan_summary_apps, R.string.scan_summary_apps_byte, ScanDataStore.dataStore.decodeInt("latest_scanned_count", 0))
        }

        val text = scanSummary!!
        // Finds the first digit and counts every later digit: numStart is the index of the first
        // digit, and numEnd grows by one for each further digit. For "Scanned 128 apps" the digits
        // sit at indices 8, 9 and 10, giving the span [8, 11). With no digit at all, the span
        // covers only index 0.
        var numStart = 0
        var numEnd = 0
        var found = false
        for (i in 0 until text.length) {
            if (Character.isDigit(text[i])) {
                if (!found) {
                    numStart = i
                    numEnd = numStart
                    found = true
                } else {
                    numEnd++
                }
            }
        }
        val summary = SpannableString(text)
        summary.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.gray)),
            numStart,
            numEnd + 1,
            33
        )
        scanInfoText.text = summary
        AppLog.debug(TAG, "Scan Status:" + isErrorStopped + ":" + PrefsHolder.mmkv.getBoolean("scan_network_error", false))
        // The action layout is shown after an error stop, after a recorded network error, or when
        // no network is available. The network error flag is reset once it has been read, so it
        // alone shows the layout for one refresh only.
        if (isErrorStopped || PrefsHolder.mmkv.getBoolean("scan_network_error", false) || !Logger2.isNetworkAvailable()) {
            if (PrefsHolder.mmkv.getBoolean("scan_network_error", false)) {
                PrefsHolder.mmkv.putBoolean("scan_network_error", false)
            }
            actionLayout.visibility = View.VISIBLE
        } else {
            actionLayout.visibility = View.GONE
        }

        val protectionLevel = ScanSettings.getProtectionLevel()
        // Same formula as concernCount; a positive total selects the findings layout, and anything
        // else selects the empty layout.
        if (
            (ScanDataStore.getVirusCount() +
            (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0) -
            (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount())) > 0
        ) {
            resultContainer.visibility = View.VISIBLE
            emptyContainer.visibility = View.GONE
            updateCountText()
            // With a valid license, the critical list is shown with the header as its footer, and
            // an advice grid is chosen by protection level.
            if (!LicenseUtils.isLicenseExpired(this)) {
                noticeLayout.visibility = View.GONE
                resultList!!.visibility = View.VISIBLE
                // A new adapter is built on every refresh; onActivityResult works on whichever
                // adapter is current.
                resultAdapter = ScanResultAdapter(criticalItems!!, this)
                val compositeAdapter = CompositeAdapter(resultAdapter!!)
                compositeAdapter.addFooter(headerView!!)
                resultList!!.setAdapter(compositeAdapter)
                compositeAdapter.notifyDataSetChanged()
                // Level 1 with a non-empty level-1 list shows that grid and returns early after
                // updating concernCount. Otherwise level 3 and then level 2 are tried, and when
                // none matches, the advice layout is hidden.
                if (mode1Items!!.size > 0) {
                    if (ScanSettings.getProtectionLevel() == 1) {
                        showAdviceGrid(mode1Items!!)
                        concernCount =
                            ScanDataStore.getVirusCount() +
                            (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0) -
                            (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount())
                        return
                    }
                }
                // Example: level 2 with two level-2 items passes the first test and shows the
                // level-2 grid. Level 3 with an empty level-3 list falls through to the level-2
                // check, which fails because the level is not 2, so the grid is hidden.
                if (mode3Items!!.size <= 0 || ScanSettings.getProtectionLevel() != 3) {
                    if (mode2Items!!.size <= 0 || ScanSettings.getProtectionLevel() != 2) {
                        adviceLayout.visibility = View.GONE
                    } else if (mode2Items!!.size > 0) {
                        showAdviceGrid(mode2Items!!)
                    }
                } else {
                    showAdviceGrid(mode3Items!!)
                    concernCount =
                        (ScanDataStore.getVirusCount() +
                        (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0) -
                        (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount()))
                    return
                }
            } else {
                // With an expired license, the summary list replaces the critical list, and the
                // list is chosen by the mapped protection level; any value other than 3 or 2 uses
                // the level-1 list.
                when (EnumMappers.toSmallLevel(protectionLevel)) {
                    3 -> showSummaryList(mode3Items!!)
                    2 -> showSummaryList(mode2Items!!)
                    else -> showSummaryList(mode1Items!!)
                }
            }
        } else {
            resultContainer.visibility = View.GONE
            emptyContainer.visibility = View.VISIBLE
            updateCountText()
            // The review request needs three things: no earlier prompt, the locale feature
            // enabled, and a non-zero concernCount. Here concernCount still holds the value from
            // onCreate or from the previous refresh, because it is recomputed only after this
            // branch.
            if (!PrefsHolder.isReviewPrompted()) {
                if (!SecurityHelper.isLocaleFeatureEnabled()) {
                    val constant = AppConstants.TAG
                } else if (concernCount != 0) {
                    com.google.common.util.concurrent.e_2.requestAppReview(this)
                }
            }
        }
        // Final recompute; the early returns above do the same update before leaving.
        concernCount =
            ScanDataStore.getVirusCount() +
            (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0) -
            (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount())
    }

    /**
     * Shows the total finding count from the secondary ScanRecordManager instance, split across
     * the prefix, number and suffix views, and colors them by whether the count is positive.
     */
    fun updateCountText() {
        val scanRecord = ScanRecordManager.secondaryInstance
        val text = AppUtils.getCountString(
            activity,
            R.string.scan_result, R.string.scan_result_more, scanRecord.getTotalCount())
        val prefix = prefixText
        val count = countText
        val suffix = suffixText

        val textWithoutCount = text
        val tempt = scanRecord.getTotalCount()
        // Pattern.split drops trailing empty parts, like String.split in Java
        val array = Pattern.compile(tempt.toString()).split(textWithoutCount)
        count.text = tempt.toString()
        // Splitting the localized text on the count's digits separates the words around the
        // number. For "Found 3 threats" the parts are "Found " and " threats", which are trimmed
        // into the prefix and suffix. If the number is missing or comes last, only one part is
        // left; it goes to the suffix, and the prefix keeps its previous text.
        if (array.size > 1) {
            prefix.text = array[0].trim()
            suffix.text = array[1].trim()
        } else {
            suffix.text = array[0].trim()
        }

        // A positive count switches the texts to the alert color and the icons and button to their
        // warning backgrounds; zero restores the neutral ones.
        if (scanRecord.getTotalCount() > 0) {
            prefixText.setTextColor(resources.getColor(R.color.red_alert))
            countText.setTextColor(resources.getColor(R.color.red_alert))
            suffixText.setTextColor(resources.getColor(R.color.red_alert))
            warningIcon.setBackgroundResource(R.drawable.bg_scan_finding_warning)
            actionButton.setBackgroundResource(R.drawable.btn_select_all_action)
            statusIcon.setBackgroundResource(R.drawable.btn_scan_mobile_threat)
        } else {
            prefixText.setTextColor(resources.getColor(R.color.gray))
            countText.setTextColor(resources.getColor(R.color.scan_result_number))
            suffixText.setTextColor(resources.getColor(R.color.gray))
            warningIcon.setBackgroundResource(R.drawable.ic_scanning_warning)
            actionButton.setBackgroundResource(R.drawable.btn_select_all)
            statusIcon.setBackgroundResource(R.drawable.ic_scan_status_check)
        }
    }

    /**
     * Fills the advice header with a title, whose text after the first colon and whose number are
     * highlighted, and a grid of at most one row of icons for the given items.
     */
    fun showAdviceGrid(advicelist: ArrayList<ScanItem>) {
        adviceLayout.visibility = View.VISIBLE
        val adviceListSize = advicelist.size
        val advice_title_message = AppUtils.getCountString(activity, R.string.message_advice_title, R.string.message_advices_title, adviceListSize)
        val textAdviceTitle = adviceCountText

        val parts = Pattern.compile(":").split(advice_title_message)
        var start: Int
        var end_pos: Int
        // The span runs from just after the first colon to the end of the text. For "Advice: 4
        // apps" (length 14), parts[0] is "Advice", so start is 7 and end_pos2 is 14. Without a
        // colon, the span is [0, 1).
        if (parts.size > 1) {
            start = parts[0].length + 1
            end_pos = advice_title_message.length - 1
        } else {
            start = 0
            end_pos = 0
        }

        val str = SpannableString(advice_title_message)
        val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.settings_tab_selector))
        val end_pos2 = end_pos + 1
        str.setSpan(
            foregroundColorSpan,
            start,
            end_pos2,
            33
        )
        // The second argument, true, makes 14 a size in dp rather than pixels.
        str.setSpan(
            AbsoluteSizeSpan(14, true),
            start,
            end_pos2,
            33
        )
        // Same first-digit scan as in refreshScreen, which gives the number the red alert color as
        // well; in the example above, the 4 at index 8 gets [8, 9).
        var startNum = 0
        var endNum = 0
        var set_flv = true
        for (i in 0 until advice_title_message.length) {
            if (Character.isDigit(advice_title_message[i])) {
                if (set_flv) {
                    startNum = i
                    endNum = startNum
                    set_flv = false
                } else {
                    endNum++
                }
            }
        }
        str.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.red_alert)),
            startNum,
            endNum + 1,
            33
        )
        textAdviceTitle.text = str
        val gallery_res = ArrayList<Drawable>()
        // gwidth is the number of columns that fit in one row; the loop fills at most gwidth - 1
        // cells, which leaves room for the trailing jigsaw.
        val gwidth = getGridColumnCount()
        var virus = false
        try {
            val pm = activity.packageManager
            var iappcnt = 0
            var i = 0
            // An item with appInfo shows its app icon. The first item without appInfo shows the
            // generic Android icon; a second such item shows the jigsaw image, sets virus and ends
            // the loop. Example with 5 columns and 7 items that all have appInfo: four app icons,
            // then the jigsaw added below, because 7 >= 5.
            while (i < gwidth - 1 && i < advicelist.size) {
                if (advicelist[i].appInfo != null) {
                    gallery_res.add(pm.getApplicationIcon(advicelist[i].packageName))
                } else if (iappcnt == 0) {
                    gallery_res.add(resources.getDrawable(R.drawable.ic_android).also {
                        ++iappcnt
                    })
                } else {
                    gallery_res.add(resources.getDrawable(R.drawable.img_scan_jigsaw)).also {
                        virus = true
                    }
                    break
                }
                ++i
            }
            // The jigsaw marks that there are more items than one row can show; the virus check
            // keeps it from being added twice.
            if (advicelist.size >= gwidth && !virus) {
                gallery_res.add(resources.getDrawable(R.drawable.img_scan_jigsaw))
            }
        } catch (unused: Exception) {
            AppLog.error(TAG, "NameNotFoundException")
        }

        (DrawableAdapter(gallery_res, activity)).let {
            adviceGrid!!.adapter = it
        }
    }

    /**
     * Expired-license layout: the display list with the header as footer, plus a notice counting
     * extraItems together with the given list.
     */
    fun showSummaryList(advicelist: ArrayList<ScanItem>) {
        adviceLayout.visibility = View.GONE
        val gallery_res = ScanResultAdapter(displayItems!!, this)
        val compositeAdapter = CompositeAdapter(gallery_res)
        compositeAdapter.addFooter(headerView!!)
        resultList!!.setAdapter(compositeAdapter)
        compositeAdapter.notifyDataSetChanged()
        val numHighRisk = extraItems!!.size + advicelist.size
        AppLog.debug(TAG, "numHighRisk:" + numHighRisk)
        if (numHighRisk == 0) {
            noticeLayout.visibility = View.GONE
            return
        }
        noticeLayout.visibility = View.VISIBLE
        var special_notice_info =
            String.format(
                resources.getString(R.string.special_notice_info),
                Integer.valueOf(numHighRisk)
            )
        if (numHighRisk == 1) {
            special_notice_info =
                String.format(
                    resources.getString(R.string.special_notice_info2),
                    Integer.valueOf(numHighRisk)
                )
        }
        val textRiskTotalInfo = noticeText
        var start = 0
        var end_pos = 0
        var set_flv = true
        // Highlights the first number together with its inner commas. start is the first digit,
        // end_pos grows over the later digits and commas, and the loop stops at the first other
        // character after the number. For "1,024 items" the span is [0, 5); a comma before any
        // digit is skipped.
        for (i in 0 until special_notice_info.length) {
            if ((!Character.isDigit(special_notice_info[i])) && (set_flv || special_notice_info[i] != ',')) {
                if (!set_flv) {
                    break
                }
            } else {
                if (set_flv) {
                    start = i
                    end_pos = start
                    set_flv = false
                } else {
                    end_pos++
                }
            }
        }
        val str = SpannableString(special_notice_info)
        str.setSpan(
            ForegroundColorSpan(activity.resources.getColor(R.color.special_notice)),
            start,
            end_pos + 1,
            33
        )
        textRiskTotalInfo.text = str
    }

    /**
     * Switches to the progress view: hides the menu items and every result container, and fills a
     * grid with one row of icons for extraItems and the given list.
     */
    fun showIconsGrid(advicelist: ArrayList<ScanItem>) {
        val menu = optionsMenu
        if (menu != null) {
            for (i in 0 until menu.size()) {
                menu.getItem(i).setVisible(false)
                menu.getItem(i).setEnabled(false)
            }
        }
        summaryLayout.visibility = View.GONE
        resultContainer.visibility = View.GONE
        emptyContainer.visibility = View.GONE
        cancelBar!!.visibility = View.GONE
        actionLayout.visibility = View.GONE
        progressLayout.visibility = View.VISIBLE
        val gallery_res = ArrayList<Drawable?>()
        val virus = ArrayList<Drawable?>()
        val gwidth = getGridColumnCount()
        try {
            val pm = activity.packageManager
            var gWidth = gwidth
            // The grid shows min(columns, item count) icons.
            if (extraItems!!.size + advicelist.size <= gwidth) {
                gWidth = extraItems!!.size + advicelist.size
            }

            // Items with appInfo add their app icon directly, while items without it queue the
            // Android placeholder in virus. The placeholders are appended after all the app icons,
            // so real icons come first, and virus is then reused to hold the first gWidth entries.
            for (i in extraItems!!.indices) {
                if (extraItems!![i].appInfo != null) {
                    gallery_res.add(pm.getApplicationIcon(extraItems!![i].packageName))
                } else {
                    virus.add(resources.getDrawable(R.drawable.ic_android))
                }
            }

            for (i in advicelist.indices) {
                if (advicelist[i].appInfo != null) {
                    gallery_res.add(pm.getApplicationIcon(advicelist[i].packageName))
                } else {
                    virus.add(resources.getDrawable(R.drawable.ic_android))
                }
            }

            for (i in virus.indices) {
                gallery_res.add(virus[i])
            }
            virus.clear()

            for (i in 0 until gWidth) {
                virus.add(gallery_res[i])
            }
        } catch (unused: Exception) {
            AppLog.error(TAG, "NameNotFoundException")
        }

        iconGrid.adapter = DrawableAdapter(virus, activity)
        iconGridContainer.viewTreeObserver.addOnPreDrawListener(PreDrawListener(this, 2))
        // The count uses the same combined total as the grid. detailText repeats the summary built
        // by refreshScreen and shows nothing if refreshScreen has not run yet.
        itemCountText.text = AppUtils.getCountString(this, R.string.special_notice_info2, R.string.special_notice_info, extraItems!!.size + advicelist.size)
        detailText.text = scanSummary
    }

    /**
     * Screen width in dp, rounded to the nearest integer, minus spacing on both sides, divided by
     * one column plus one spacing, using integer division. Example: 1080 px at density 3 is 360
     * dp; if the spacing were 8 and the column width 64, (360 - 16) / 72 gives 4 columns.
     */
    fun getGridColumnCount(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return ((metrics.widthPixels / activity.resources.displayMetrics.density + 0.5f).toInt() -
                resources.getInteger(R.integer.grid_horizontal_spacing) * 2) / (resources.getInteger(R.integer.grid_horizontal_spacing) + resources.getInteger(R.integer.grid_column_width))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request 1 with RESULT_OK (-1): the first critical item whose filePath equals the
        // returned KEY_FILE_PATH and whose type is 2 is removed. The break ends the loop right
        // after the removal, so the indices never shift under it.
        if (requestCode == 1 && resultCode == -1) {
            val packageNameToDelete = intent!!.getStringExtra("KEY_FILE_PATH")
            for (i in criticalItems!!.indices) {
                if (criticalItems!![i].filePath.equals(packageNameToDelete) && criticalItems!![i].type == 2) {
                    criticalItems!!.removeAt(i)
                    ScanAlertHelper.scheduleReminder(activity)
                    resultAdapter?.let {
                        it.notifyDataSetChanged()
                    }
                    break
                }
            }
        }
        // Request 20 with RESULT_OK: an empty or missing uri does nothing. A tree URI that matches
        // targetPath removes that item and persists the grant, and any other URI shows a dialog
        // offering to review again.
        if (requestCode == 20 && resultCode == -1) {
            val treeUri = intent!!.getStringExtra("uri")
            if (!TextUtils.isEmpty(treeUri)) {
                val treeUri2 = Uri.parse(treeUri)
                AppLog.debug(TAG, "treeUri:" + treeUri2.toString())
                if (AppUtils.isTreeUriForPath(this, treeUri2, targetPath)) {
                    ScanAlertHelper.scheduleReminder(activity)
                    resultAdapter!!.removeItemByPath(targetPath)
                    // Masking with 3 keeps only the read and write grant flags (1 and 2), the ones
                    // takePersistableUriPermission accepts.
                    val takeFlags = intent.flags and 3
                    contentResolver.takePersistableUriPermission(treeUri2, takeFlags)
                    PrefsHolder.setSdPermissionGranted(true)
                    PrefsHolder.setSdTreeUri(treeUri2.toString())
                    AppLog.debug(TAG, "set permission grant:" + treeUri2.toString())
                    return
                }
                val builder = DialogBuilder(this)
                builder.setMessage(R.string.no_permission_on_sd)
                builder.setNegativeButton(R.string.cancel, ActionClickListener(19))
                builder.setPositiveButton(R.string.review, DialogClickHandler(this, 10))
                builder.create().show()
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = AppLog.makeTag(ScanningResultActivity::class.java)

        /**
         * Per-protection-level advice lists held statically, so every instance and itemsForMode
         * share them; onCreate replaces them, and onDestroy empties them.
         */
        @JvmField
        var mode1Items: ArrayList<ScanItem>? = null

        @JvmField
        var mode3Items: ArrayList<ScanItem>? = null

        @JvmField
        var mode2Items: ArrayList<ScanItem>? = null

        /**
         * A different ScanRecordManager instance from the secondaryInstance that updateCountText
         * reads.
         */
        @JvmField
        val scanRecordManager: ScanRecordManager = ScanRecordManager.tertiaryInstance

        /**
         * Returns the list for the current protection level: levels 1 and 2 map to their own
         * lists, and any other level maps to mode3Items.
         */
        @JvmStatic
        val itemsForMode: ArrayList<ScanItem>?
            get() {
                return if (ScanSettings.getProtectionLevel() == 1) {
                    mode1Items
                } else {
                    if (ScanSettings.getProtectionLevel() == 2) {
                        mode2Items
                    } else {
                        mode3Items
                    }
                }
            }
    }

    /**
     * Bound in onCreate; reading any of these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var summaryLayout: RelativeLayout
    lateinit var resultContainer: LinearLayout
    lateinit var emptyContainer: LinearLayout
    /**
     * Nullable because onDestroy sets it to null.
     */
    var resultList: RecyclerView? = null
    lateinit var layoutManager: LinearLayoutManager
    lateinit var actionLayout: RelativeLayout
    lateinit var warningIcon: ImageView
    lateinit var countText: TextView

    lateinit var prefixText: TextView

    lateinit var suffixText: TextView
    lateinit var scanInfoText: TextView
    lateinit var actionButton: Button
    /**
     * Set only in refreshScreen's valid-license branch; request 1 in onActivityResult notifies it
     * only when it is present.
     */
    var resultAdapter: ScanResultAdapter? = null
    lateinit var statusIcon: ImageView
    lateinit var adviceLayout: LinearLayout
    lateinit var adviceCountText: TextView
    var adviceGrid: GridView? = null
    lateinit var noticeLayout: LinearLayout
    lateinit var noticeText: TextView
    /**
     * Built by refreshScreen and reused by showIconsGrid.
     */
    var scanSummary: String? = null
    /**
     * Shown only when the scan-cancel preference is set; onCreate, onResume and showIconsGrid hide
     * it.
     */
    var cancelBar: LinearLayout? = null
    lateinit var progressLayout: FrameLayout
    lateinit var itemCountText: TextView
    lateinit var detailText: TextView
    lateinit var iconGrid: GridView
    lateinit var iconGridContainer: LinearLayout
    lateinit var bannerIcon: ImageView
    var optionsMenu: Menu? = null
    var threatViewModel: ThreatListViewModel? = null
}
