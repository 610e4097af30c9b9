/*
 * Casts one stored delegate to whatever type each callback needs. Scan steps and completion become
 * update tasks on the activity's UI thread. Scan results feed byte chunks into a transfer's digest
 * and then advance the transfer. Failures go to a work item, and putValue stores into a hashtable.
 * Each method assumes the delegate has the matching type and throws ClassCastException otherwise.
 */
package app.workers

import android.view.accessibility.AccessibilityNodeInfo
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import data.DataListener
import download.ChunkReceiver
import download.DownloadState
import app.callback2.FailureCallback
import java.util.Hashtable
import work.WorkItem
import model.Transfer
import scanner.ScanProgressListener
import scanui.ScanUpdateTask

/**
 * Adapts a single captured [delegate] to several callback interfaces.
 */
class CallbackAdapter(@JvmField var delegate: Any?) : ScanProgressListener, FailureCallback, DataListener {

    constructor() : this(null)

    // ScanProgressListener impl
    override fun onScanStep(i: Int) = (delegate as DeviceScanActivity).runOnUiThread(ScanUpdateTask(this, i, 1))

    /**
     * Builds the same task as onScanStep; only the last argument differs, 0 here and 1 there.
     */
    override fun onScanDone(i: Int) = (delegate as DeviceScanActivity).runOnUiThread(ScanUpdateTask(this, i, 0))

    override fun onScanResult(o: Any?) {
        val bytes = o as ByteArray
        (delegate as ChunkReceiver).run {
            // The digest is updated only when verifyDigest is set, but next() runs on every chunk
            // either way.
            if ((transfer as Transfer).verifyDigest) ((transfer as Transfer).state as DownloadState).digest.update(bytes, 0, bytes.size)
            (transfer as Transfer).next()
        }
    }

    // WorkItem impl
    override fun onFailure2(e: Exception) { (delegate as WorkItem).fail(e) }

    fun putValue(t: Any?, str: String) {
        (delegate as Hashtable<String, Any?>).put(str, t)
    }


    companion object {
        /**
         * The heading argument is always false; only the selected flag is passed through.
         */
        @JvmStatic
        fun obtainCollectionItem(rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int, selected: Boolean): CallbackAdapter =
            CallbackAdapter(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected))
    }
}
