/*
 * Hosts the security scanner screen: onCreate inflates a layout, checks that a banner and two
 * frame containers exist, then places a status fragment and a tabbed fragment into them on first
 * creation. The companion flag updateOnStart is read from the launching intent in onCreate and
 * acted on in onResume, where it moves the tabbed fragment's pager to page 1. While
 * ScanSettingsFragment.updateInProgress is set, Back and Up post an UpdateRequest to the scan
 * dispatcher. Each resume shows or hides the banner according to the draw-over-other-apps
 * permission. Two list dialogs and one permission result are routed to scan settings code.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat

import com.pelsavio.tmmspersonal.R

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.alert.ScanAlertHelper
import app.binding.PermissionBannerBinding
import app.coroutine.EventBus
import app.dialog2.DialogBuilder
import app.guide.listener.DebouncedClickListener
import app.log.DeviceUtil2
import app.log.Logger2
import app.permission.util.SystemUtils
import app.scan.ui.ScanDialogClickListener
import app.scan.ui.ScanSettingsFragment
import app.scan.ui.ScanSettingsFragment2
import app.scan.ui.ScanStatusFragment
import app.scan.ui.SettingsChangedListener
import app.scan.ui.TabbedFragment
import app.scan3.ScanRecordManager
import app.scan6.UpdateRequest
import app.scan7.ScanManager
import app.scan7.ScanSettings
import app.tutorial.ViewFinder
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import com.pelsavio.tmmssuite.tracker.TrackerUtils

class ThreatScannerMain : TrackedMenuActivity(), SettingsChangedListener {
    /**
     * Assigned in onCreate only once all three required views are found; onResume reads it, so it
     * relies on onCreate having completed without throwing.
     */
    lateinit var binding : PermissionBannerBinding
    val helper: ScanRecordManager = ScanRecordManager.defaultInstance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TelemetryCollectionManager.securityScanPageView()

        // Inflated with no parent; the cast below requires the layout's root view to be a
        // FrameLayout.
        val root = layoutInflater.inflate(R.layout.layout_security_scanner, null, false)
        // id of the first required child view that is missing
        var missingId = 2131363333
        // Each nested check narrows missingId: if the banner is absent it keeps its first value,
        // if the tabbed container is absent it becomes tabbed_container, and if only the settings
        // container is absent it becomes sec_setting_container. Success returns early, so the
        // throw at the end runs only when some view is missing.
        val bannerView = ViewFinder.findChildViewById(2131363333, root)
        if (bannerView != null) {
            val banner = PermissionBannerBinding.bind(bannerView)
            if (ViewFinder.findChildViewById(R.id.tabbed_container, root) as FrameLayout? != null) {
                if (ViewFinder.findChildViewById(R.id.sec_setting_container, root) as FrameLayout? != null) {
                    val layout = root as FrameLayout
                    binding = banner
                    setContentView(layout)
                    this.supportActionBar!!.setTitle(R.string.setting_page_security_scanner)

                    Intent()
                    val intent = intent
                    // Reset before the early return so a recreated activity does not switch the
                    // pager in onResume; the flag lives in the companion and is shared by all
                    // instances.
                    updateOnStart = false

                    // On recreation the fragment manager restores the fragments added earlier, so
                    // adding them again would stack duplicates in the containers.
                    if(savedInstanceState != null)
                        return

                    updateOnStart = intent.getBooleanExtra("updateOnStart", false)
                    val scanResult = intent.getBooleanExtra("scanResult",true)

                    val statusFragment = ScanStatusFragment()
                    val tabbedFragment = TabbedFragment()
                    // Both fragments are added in one transaction; onResume and
                    // onRequestPermissionsResult later look up the tabbed fragment by its
                    // container id.
                    supportFragmentManager.beginTransaction().let {
                        it.add(R.id.sec_setting_container, statusFragment, null)
                        it.add(R.id.tabbed_container, tabbedFragment, null)
                        it.commit()
                    }

                    (binding.mainEntry as RelativeLayout)
                        .setOnClickListener(DebouncedClickListener(ClickAction(this, 7)))
                    return
                }
                missingId = R.id.sec_setting_container
            } else {
                missingId = R.id.tabbed_container
            }
        }
        // Reports the resource name of the missing view rather than the raw integer id, so the
        // failure message is readable.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        when(id) {
            10110 -> {
                return DialogBuilder(this).apply {
                    setTitle(R.string.sdcard_option)
                    items = arrayOf(getString(R.string.sdcard_option_scan_on_execute),
                    getString(R.string.sdcard_option_scan_before_install))
                    // Only a stored sd card option of 2 selects the second item; any other value
                    // selects the first.
                    selectedIndex = if (ScanSettings.getSdCardScanOption() == 2) 1 else 0
                    itemsListener = ScanDialogClickListener(this@ThreatScannerMain, 0)
                    hasItems = true
                    setPositiveButton(R.string.ok, ActionClickListener(21))
                }.create()

            }
            10111 -> {
                return DialogBuilder(this).apply {
                    setTitle(R.string.schedule_scan)
                    items = arrayOf(getString(R.string.schedule_scan_day_off),
                    getString(R.string.schedule_scan_week),
                    getString(R.string.schedule_scan_month))
                    // Maps the remaining day count to a list position: 1 gives 0, 7 gives 1, 30
                    // gives 2, and any other count, such as 14, falls back to the first item.
                    selectedIndex = TrackerUtils.getRemainingDays().let {
                        when(it) {
                            1 -> 0
                            7 -> 1
                            30 -> 2
                            else -> 0
                        }
                    }
                    itemsListener = ScanDialogClickListener(this@ThreatScannerMain, 1)
                    hasItems = true
                    setPositiveButton(R.string.ok, ActionClickListener(22))
                }.create()
            }
        }
        // Any other dialog id yields no dialog.
        return null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        super.onKeyDown(keyCode, event)
        // The update check runs only for Back while no scan is in progress; during a scan, or for
        // any other key, the normal handling at the end applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && !ScanAlertHelper.isScanInProgress()) {
            if(ScanSettingsFragment.updateInProgress) {
                var request = UpdateRequest()
                EventBus.post(ScanManager.dispatcher, request)
                Logger2.log(LOG_TAG, "update is ongoing, cancel it before leave")
                // Returns here when an update request was posted, skipping the super call at the
                // end.
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId
        Logger2.log(LOG_TAG, "onOptionsItemSelected$id")
        when(id) {
            android.R.id.home -> {
                Logger2.log(LOG_TAG, "onOptionsItemSelected home")
                // Unlike Back, this check ignores whether a scan is running; returning true marks
                // the selection as handled, so super is not reached for Home.
                if(ScanSettingsFragment.updateInProgress) {
                    var request = UpdateRequest()
                    EventBus.post(ScanManager.dispatcher, request)
                    Logger2.log(LOG_TAG, "update is ongoing, cancel it before leave")
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                // Results for code 100 go to the view model of the first tab page, which is cast
                // to ScanSettingsFragment2; if no tabbed fragment is attached, or the page or its
                // view model is null, the result is dropped.
                var main = supportFragmentManager.findFragmentById(R.id.tabbed_container) as TabbedFragment?
                var settingsPage: ScanSettingsFragment2? = null
                if(main != null)
                    settingsPage = main.tabPages.get(0) as ScanSettingsFragment2?
                settingsPage?.viewModel?.onRequestPermissionsResult(permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Rechecked on every resume, so the banner hides once the overlay permission is granted in
        // system settings and the user returns; below Android 10 it is always hidden.
        if(DeviceUtil2.isAndroid10OrLater() && !SystemUtils.canDrawOverlays(this)) {
            (binding.mainEntry as RelativeLayout).setVisibility(View.VISIBLE)
            (binding.mainTitle as TextView).setText(R.string.require_permission_draw_on_top)
        } else {
            (binding.mainEntry as RelativeLayout).setVisibility(View.GONE)
        }
        if(updateOnStart) {
            // Non-null cast: this relies on the fragment added in onCreate being attached by the
            // time onResume runs.
            var main = supportFragmentManager.findFragmentById(R.id.tabbed_container) as TabbedFragment
            Logger2.log(TabbedFragment.TAG, "doUpdate")
            // Page 1 is selected when the flag is set; page 0 is the settings page that receives
            // permission results.
            main.viewPager.setCurrentItem(1)
        }
    }

    companion object {
        val LOG_TAG = Logger2.tagOf(ThreatScannerMain::class.java)
        /**
         * Shared across instances; taken from the launching intent's updateOnStart extra and
         * cleared when the activity is recreated.
         */
        var updateOnStart = false
    }

}
