/*
 * EventBus subscriber that, on a background thread, logs each ErrorInfo event and reports it as a
 * non-fatal exception whose cause message is the event's text.
 */
package app.scan3

import app.log.Logger2
import app.result.model.ErrorInfo
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class MarsErrorTracker {
    
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(data: ErrorInfo) {
        val errorMessage = data.toString()

        Logger2.log("CrashlyticsTracker", "onMessageEvent,mars sdk error message:$errorMessage")
        FireBaseTracker.trackNonFetalException(Exception("Mars Engine Start Failure", Throwable(errorMessage)))
    }
}
