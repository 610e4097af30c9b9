/*
 * Shows the trusted-app list and lets the user remove entries or open an entry's details. On each
 * resume, trusted apps are loaded on an IO coroutine with a callback wrapping the view model,
 * whose cleanupState the list has observed since onCreate. Deletions are also launched on IO,
 * while the single-item path additionally removes the package from the whitelist checker on the
 * calling thread.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.callbacks.ActionCallback
import app.lock4.AppLockBase
import app.log.Logger2
import app.resources2.WtpListAdapter
import app.scan.store.ClearReportsJob
import scan.result.ui.CleanupViewModel
import app.scan7.ScanDataStore
import app.security.ThreatLabel
import app.whitelist.PackageWhiteListChecker
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity
import com.pelsavio.uicomponent.BaseListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.AppResult
import tls.platform.AppScope

class TrustAppListActivity : BaseListActivity<AppResult>() {
    /**
     * Created in onCreate; onResume skips loading while it is still null.
     */
    var viewModel : CleanupViewModel?= null

    override fun onDeleteAll() {
        val trustApps = AppLockBase.trustRepository
        // Runs on Dispatchers.IO, and this method returns before the clear finishes.
        AppScope.get().launch(Dispatchers.IO) { ClearReportsJob(trustApps, null).invokeSuspend(Unit) }
    }

    override fun onDeleteItem(item: Any?) {
        (item as AppResult).let {
            val packageName = it.packageName
            // The store removal is asynchronous, so the whitelist removal below may run before it
            // finishes; any error from the whitelist removal is printed and swallowed so it cannot
            // abort the delete.
            AppScope.get().launch(Dispatchers.IO) { ScanDataStore.removeTrustedApp(packageName) }

            try {
                PackageWhiteListChecker.delPackageScanned(packageName)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.log("BaseListActivity", "onCreate()")
        super.onCreate(savedInstanceState)

        viewModel = CleanupViewModel()
        val adapter = WtpListAdapter(this, this, 9)
        // Editing and delete-all both start disabled before the adapter is attached.
        setEditable(false)
        deleteAllEnabled = false
        setListAdapter(adapter)
        observeItems(viewModel!!.cleanupState)

    }

    override fun onResume() {
        super.onResume()
        val model = viewModel
        if (model != null) {
            val callback = ActionCallback(model, 17)
            AppScope.get().launch(Dispatchers.IO) { ScanDataStore.loadTrustApps(callback) }
        }
    }

    override fun initTitle() {
        this.supportActionBar!!.setTitle(R.string.app_list)
    }

    override fun initToolbar() {
    }

    override fun onItemClick(item: Any?) {
        (item as AppResult).let {
            val i = Intent()
            i.setClass(this, ScanDetailActivity::class.java)
            i.putExtra("KEY_PACKAGE_NAME", it.packageName)
            i.putExtra("KEY_APP_NAME", it.appName)
            i.putExtra("KEY_LEAK_BITS", it.marsLeak)
            i.putExtra("KEY_BEHAVIOR_BITS", it.marsBehaviorLeak)
            i.putExtra("KEY_FILE_PATH", it.fileLocate)
            i.putExtra("KEY_TYPE", it.type)
            // Picks the detail category: a PUA label takes priority, otherwise a non-empty leak
            // value gives Privacy, otherwise null; for example, a PUA-labelled app that also has
            // leak bits is sent as PUA.
            val type = it.virusName.let { virusName ->
                when {
                    ThreatLabel.isPua(virusName) -> "PUA"
                    !TextUtils.isEmpty(it.marsLeak) -> "Privacy"
                    else -> null
                }
            }
            i.putExtra("KEY_VIRUS_TYPE", type)
            // Tells the detail screen that the app was opened from the approved list.
            i.putExtra("KEY_FROM_APPROVE_LIST", true)
            if("PUA" == type) {
                i.putExtra("KEY_VIRUS_NAME", it.virusName)
                i.putExtra("KEY_BEHAVIOR_BITS", it.marsBehaviorLeak)
            }
            i.putExtra("KEY_NEW_ADD_LEAK_BITS", it.marsNewAddLeak)
            i.putExtra("KEY_NEW_ADD_LEAK_LEVEL", it.marsNewAddPrivacyLevel)

            startActivity(i)
        }
    }

    companion object {
        val DEFAULT_MODE = 0
    }
}
