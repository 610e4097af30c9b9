/*
 * Reports each LongValue event, taken as elapsed milliseconds, as a non-fatal exception whose
 * cause message states the scan duration.
 */
package app.scan3

import app.result.model.LongValue
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class ScanTooLongTracker {
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(data: LongValue) {
        val value=data.value
        FireBaseTracker.trackNonFetalException(Exception("Scan App Too Long", Throwable("Scan time used: ${value}ms")))
    }
}
