/*
 * Lists scan history entries in a base list activity, with edit mode off. If the license has
 * expired the list is bound to the view model's items, otherwise to its history. Tapping an entry
 * that has a package name checks it against the trust store on the IO dispatcher and reports the
 * result to a callback. Single and bulk deletes run on IO in the application scope, so they are
 * not tied to this activity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice

import android.os.Bundle
import app.lock4.AppLockBase
import app.license.LicenseUtils
import app.login.listeners.WelcomeActionCallback
import app.resources2.WtpListAdapter
import app.scan.store.PrivacyApprovedStore
import tls.platform.AppScope
import app.tasks.ScanHistoryRepository
import com.pelsavio.uicomponent.BaseListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scan.result.ui.ScanHistoryViewModel
import scanentry.ScanHistoryItem

class ScanHistoryActivity : BaseListActivity<ScanHistoryItem>() {
    lateinit var viewModel: ScanHistoryViewModel
    override fun setupTitle() {
        supportActionBar!!.setTitle(tmms.emoji.R.string.only_apk_risks_found_title)
    }

    /**
     * Left empty, so this screen records no page view.
     */
    override fun trackPageView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ScanHistoryViewModel()
        val adapter = WtpListAdapter(this, this, 8)
        setEditMode(false)
        bindAdapter(adapter)

        // A null source is skipped, which leaves the list without a bound source.
        if (LicenseUtils.isLicenseExpired(this)) {
            val items = viewModel.items
            if (items != null) {
                setListSource(items)
            }
        } else {
            val scanHistory = viewModel.history
            if (scanHistory != null) {
                setListSource(scanHistory)
            }
        }
    }

    /**
     * Entries without a package name do nothing on tap.
     */
    override fun onItemClick(item: Any) {
        item as ScanHistoryItem
        val packageName = item.packageName
        if (packageName != null) {
            val listener = WelcomeActionCallback(this, item, 4)
            val filePath = item.fileLocate
            val trustRepo: PrivacyApprovedStore = AppLockBase.trustRepository
            AppScope.get().launch(Dispatchers.IO) {
                trustRepo.checkAndNotify(packageName, filePath, listener)
            }
        }
    }

    override fun onDeleteAll() {
        val repo: ScanHistoryRepository = AppLockBase.scanHistoryRepository
        AppScope.get().launch(Dispatchers.IO) {
            repo.deleteAllHistory()
        }
    }

    /**
     * Deletes by the entry id, not by its position in the list.
     */
    override fun onDeleteItem(item: Any) {
        item as ScanHistoryItem
        val key = item.id
        val repo: ScanHistoryRepository = AppLockBase.scanHistoryRepository
        AppScope.get().launch(Dispatchers.IO) {
            repo.deleteHistory(key)
        }
    }

    companion object {
        const val TYPE_DEFAULT = 0
    }
}
