/*
 * EventBus subscriber that, on a background thread, logs each ResultCode event's numeric code and
 * reports it as a non-fatal start-failure exception with the code as the cause message.
 */
package app.scan3

import app.log.Logger2
import app.result.model.ResultCode
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class MarsStartFailureTracker {
    
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(data: ResultCode) {
        val errorMessage = data.code.toString()
        Logger2.log("CrashlyticsTracker", "onMessageEvent,mars sdk error message:$errorMessage")
        FireBaseTracker.trackNonFetalException(Exception("Mars Engine Start Failure", Throwable(errorMessage)))
    }
}
