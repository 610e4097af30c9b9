/*
 * Lists update log entries from the view model's updateLogs and opens LogDetail for a tapped
 * entry. Delete-all launches a job over the update repository on an IO coroutine, while deleting
 * one entry passes its id to the view model's refreshLog.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import app.lock4.AppLockBase
import app.log.Logger2
import app.melrebex.DeleteAllContinuation
import app.resources2.WtpListAdapter
import app.scan.ui.UpdateLogViewModel
import app.util.AppUtils
import com.pelsavio.uicomponent.BaseListActivity
import java.sql.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.UpdateLogItem
import tls.platform.AppScope

class UpdateLog : BaseListActivity<UpdateLogItem>() {
    /**
     * Both lateinit fields are set in onCreate; any item callback that arrived earlier would
     * throw.
     */
    lateinit var viewModel: UpdateLogViewModel
    lateinit var adapter: WtpListAdapter

    override fun onDeleteAll() {
        val updateLogs = AppLockBase.updateRepository
        AppScope.get().launch(Dispatchers.IO) { DeleteAllContinuation(updateLogs, null).invokeSuspend(Unit) }
    }

    override fun onDeleteItem(item: Any?) {
        (item as UpdateLogItem).let {
            viewModel.refreshLog(it.id);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = UpdateLogViewModel()

        adapter = WtpListAdapter(this, this, 10)
        setEditable(false)
        adapter.let { setListAdapter(it) }
        observeItems(viewModel.updateLogs)

    }

    override fun onItemClick(item: Any?) {
        var info = (item as UpdateLogItem)
        val data = Intent()
        // LogDetail receives only these extras, not the item itself; logcategory marks the entry
        // as an update log.
        data.putExtra("logcategory", "updatelog")
        data.putExtra("logtype", AppUtils.getLogType(this, info.status))
        data.putExtra("logresult", info.message)
        // The Date constructor takes the timestamp as epoch milliseconds, and the value is
        // formatted for the device before being passed as text.
        data.putExtra("logtime", Logger2.formatTime(this, Date(info.timestamp)))
        data.putExtra("logindex", info.id)
        data.setClass(applicationContext,LogDetail::class.java)
        startActivity(data)
        Logger2.log(LOG_TAG, "update log info:" + info.status + ";" + info.timestamp)
    }

    override fun initTitle() {
        this.supportActionBar!!.setTitle(R.string.update_info)
    }

    override fun initToolbar() {
    }

    companion object {
        val LOG_TAG = Logger2.tagOf(UpdateLog::class.java)
    }
}
