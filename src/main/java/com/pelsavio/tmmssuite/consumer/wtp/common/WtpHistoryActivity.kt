/*
 * Lists stored history entries, lets the user delete one or all of them, and opens
 * WtpLogDetailActivity for a tapped entry. initActionBar reads the WtpHistoryType extra into
 * historyType and picks the title; onCreate builds HistoryViewModel from historyType and binds its
 * viewHolder as the list source. Deletions are queued on the WtpDataSource store's executor, and
 * adding is turned off.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import com.pelsavio.uicomponent.BaseListActivity
import datasource.WtpDataSource
import app.log.Logger2
import wtpmodel.HistoryItem
import app.fraud.ClearRunnable
import app.fraud.DeleteRunnable
import app.resources2.WtpListAdapter
import app.util.AppUtils
import com.pelsavio.tmmssuite.util.ActivityHelper
import viewmodel.HistoryViewModel
import java.sql.Date

class WtpHistoryActivity : BaseListActivity<HistoryItem?>() {
    var historyViewModel: HistoryViewModel? = null
    /**
     * Defaults to 0; HistoryViewModel is built from whatever value this holds when onCreate
     * reaches that line.
     */
    var historyType = 0

    /**
     * Left empty because adding is turned off in onCreate.
     */
    override fun onAddItem() {
    }

    override fun deleteAllItems() {
        // The view model's type picks the ClearRunnable argument: type 1 passes 0, and any other
        // type passes 1.
        if (historyViewModel!!.type == 1) {
            val repository = WtpDataSource.store
            repository.runOnExecutor(ClearRunnable(repository.dataStore, 0))
            return
        }
        val repository = WtpDataSource.store
        repository.runOnExecutor(ClearRunnable(repository.dataStore, 1))
    }

    override fun deleteItem(`object`: Any?) {
        val id = (`object` as HistoryItem).id
        val repository = WtpDataSource.store
        repository.runOnExecutor(DeleteRunnable(repository, id, 1))
    }

    override fun startViewItem(`object`: Any?) {
        Logger2.debug("WtpHistoryActivity", "start history detail info activity")
        val info = `object` as HistoryItem
        val showLogIntent = Intent()
        showLogIntent.setClass(
            applicationContext,
            WtpLogDetailActivity::class.java
        )
        showLogIntent.putExtra("itemid", info.id)
        showLogIntent.putExtra("blockurl", info.blockUrl)
        showLogIntent.putExtra("pkgname", info.pkgName)
        showLogIntent.putExtra("risklevel", info.riskLevel)
        val category = info.category
        showLogIntent.putExtra(
            "category",
            if (category > 0) ActivityHelper.getCategoryName(category, this) else getString(2131886392 /* R.string.category_undefined */)
        )
        // The timestamp is formatted here, so the detail screen receives display text and not the
        // raw number.
        showLogIntent.putExtra("blocktime", Logger2.formatDateTime(this, Date(info.blockTime)))
        startActivityForResult(showLogIntent, 13)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debug("WtpHistoryActivity", "onCreate()")
        super.onCreate(savedInstanceState)
        historyViewModel =
            HistoryViewModel(historyType)
        val adapter = WtpListAdapter(this, this, 1)
        setAddEnabled(false)
        setListAdapter(adapter)
        setListSource(historyViewModel!!.viewHolder)
    }

    override fun initActionBar() {
        Logger2.debug("WtpHistoryActivity", "initActionBar()")
        val intent = intent
        historyType = intent.getIntExtra("WtpHistoryType", 0)
        val title: Int
        if (historyType == 0) {
            title = 2131888838 /* R.string.wtp_tap_history */
        } else {
            title = 2131887739 /* R.string.protect_history_title */
        }
        supportActionBar?.setTitle(title)
    }
}
