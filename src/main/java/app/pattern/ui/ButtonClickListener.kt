/*
 * Routes clicks on the pattern update screen by type. Type 0 asks the hosting activity to show a
 * dialog. Type 1 posts an update request and stops the stored update helper. Any other type starts
 * an update unless a scan is running. Starting an update stores a new ContextHolder on the view
 * model, which a later type 1 click stops, and launches a prefetch on the IO dispatcher.
 */
package app.pattern.ui

import android.content.Intent
import android.view.View
import app.coroutine.EventBus
import app.log.AppLog
import app.scan3.ContextHolder
import app.scan6.PrefetchTask
import app.scan6.UpdateRequest
import app.scan7.ScanManager
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

class ButtonClickListener(
    private val owner: PatternUpdateFragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val activity = owner.activity
                (activity as ThreatScannerMain).showDialog(10111)
            }
            1 -> {
                val vm = owner.vm
                EventBus.post(ScanManager.dispatcher, UpdateRequest())
                // Nothing is stopped when no update task has been stored.
                vm.updateTask?.helper?.stop(true)
            }
            else -> {
                // A running scan conflicts with the update, so show the conflict dialog instead
                if (ScanManager.isScanning()) {
                    val intent = Intent()
                    // Falls back to an empty package name when the fragment has no activity.
                    val packageName = owner.activity?.packageName ?: ""
                    intent.setClassName(packageName, "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog")
                    intent.putExtra("Au_Scan_Conflict_Type", 1)
                    owner.startActivity(intent)
                    return
                }
                // The loading state is set before the update starts.
                owner.setLoading(true)
                val vm = owner.vm
                val holder = ContextHolder(owner.requireActivity())
                vm.updateTask = holder
                holder.helper.startUpdate(false)
                AppLog.debug("special update: social, bitmap, ...")
                // The prefetch runs in the app scope, so it does not depend on this click handler.
                AppScope.get().launch(Dispatchers.IO) {
                    PrefetchTask(2).run()
                }
            }
        }
    }
}
