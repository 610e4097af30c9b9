/*
 * Lists call history entries using the list view, loading flags and item, delete and action bar
 * callbacks of BaseListActivity. onCreate sets the layout, attaches a WtpListAdapter, turns off
 * automatic loading and binds the view model's history list. Deletes are handed as runnables to
 * the executor of CallHistoryStore.repository.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import app.resources2.WtpListAdapter
import app.log.Logger2
import app.callhistory.CallHistoryEntry
import app.dispatch4.MultiRoleHandler
import app.callblock.CallHistoryStore
import app.callblock.listeners.OpenDialerClickListener
import app.callblock.listeners.OpenHelpClickListener
import app.devicescan.SimStateListener
import scan.ScanTimeStore
import viewmodel.CallHistoryViewModel

import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.trendvpn.core.SwitchRunnable
import com.pelsavio.uicomponent.BaseListActivity

open class CallblockHistoryActivity : BaseListActivity<CallHistoryEntry?>() {
    private lateinit var viewModel: CallHistoryViewModel
    private lateinit var emptyLayout: RelativeLayout

    /**
     * This only logs and casts, and an item that is not a CallHistoryEntry makes the cast throw
     * ClassCastException.
     */
    final override fun onItemClick(item: Any?) {
        Logger2.log("CallblockHistoryActivity", "start history detail info activity")
        item as CallHistoryEntry
    }

    // Nothing to do when the list has been loaded.
    final override fun onListLoaded() {
    }

    /**
     * Deletion of all entries runs as a SwitchRunnable on the repository's executor and is built
     * from the repository's helper.
     */
    final override fun onDeleteAll() {
        val executors = CallHistoryStore.repository
        executors.executor.execute(SwitchRunnable(executors.helper, 4))
    }

    /**
     * Only the entry's uri is passed to the runnable, together with the repository.
     */
    final override fun onDeleteItem(item: Any?) {
        val callHistoryEntry = item as CallHistoryEntry
        val uri = callHistoryEntry.uri
        val executors = CallHistoryStore.repository
        executors.executor.execute(DispatchRunnable(executors, uri, 10))
    }

    final override fun initActionBar() {
        Logger2.log("CallblockHistoryActivity", "initActionBar()")
        val supportActionBar = supportActionBar
        // The !! throws if the theme provides no support action bar.
        supportActionBar!!.setTitle(R.string.canpro_label_title_history) //2131886594
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.log("CallblockHistoryActivity", "onCreate()")
        // This is set before super.onCreate so that it is already in place when the base onCreate
        // runs.
        layoutResId = R.layout.call_block_history_ui //2131558543
        super.onCreate(savedInstanceState)
        viewModel = CallHistoryViewModel()
        val callBlockWtpListAdapter =
            WtpListAdapter(
                this,
                this
            )
        findViewById<View>(R.id.banner).setOnClickListener(OpenDialerClickListener(this))
        findViewById<View>(R.id.help).setOnClickListener(OpenHelpClickListener(this))
        callBlockWtpListAdapter.listener = MultiRoleHandler(this, 23)
        setLoading(false)
        // With automatic loading off, the list content comes from bindData(viewModel.historyList)
        // below.
        autoLoad = false
        setListAdapter(callBlockWtpListAdapter)
        listView.setClickable(true)
        listView.setLongClickable(true)
        bindData(viewModel.historyList)
        emptyLayout = findViewById(R.id.empty_layout)
        refreshEvent.observe(this, SimStateListener(this, 8))
        // Only the presence of the extra is checked and its value is ignored. Opening from the
        // shortcut records the current time as the call block scan time.
        if (getIntent() != null && getIntent()
                .hasExtra("com.pelsavio.callblock.ui.CallblockHistoryActivity.EXTRA_FROM_SHORTCUT")
        ) {
            ScanTimeStore.store.putLong(ScanTimeStore.KEY_CALLBLOCK_SCAN_TIME, System.currentTimeMillis())
        }
    }

    final override fun onResume() {
        super.onResume()
        FireBaseTracker.getInstance(this)
            .trackActivityStart(this, CallblockHistoryActivity::class.java.simpleName)
    }
}
