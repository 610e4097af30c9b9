/*
 * Receives scan engine callbacks, where only scan results are handled, by logging them as JSON.
 * Pattern updates and task completions are accepted and ignored.
 */
package app.scan4

import app.log.AppLog
import com.pelsavio.mars.marssdk.scan.OnScanEventsListener
import com.pelsavio.mars.marssdk.scan.PTaskResult
import com.pelsavio.mars.marssdk.scan.ScanResult

class ScanReportListener : OnScanEventsListener {

    override fun onReportResult(result: ScanResult?) {
        if (result != null) {
            val json = result.toJson()
            AppLog.info("OnScanEventsListener", json)
            return
        }
        AppLog.info("OnScanEventsListener", "get report, but result is null.")
    }

    override fun onPatternUpdated(s: String) {

    }

    override fun onPTaskDone(result: PTaskResult?) {

    }
}
