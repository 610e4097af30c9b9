package app.sss

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2

object DwmCrossResponseHandler : (DwmCrossResponseEvent) -> Unit {
    override fun invoke(event: DwmCrossResponseEvent) {
        Logger2.log("TMMS_SSS", "DwmCrossResResponseEvent received")
        val response = event.response
        // Example: create_time 0 gives 1, 500 with modify_time 800 gives 2, and equal times give
        // 1.
        val createTime = response.create_time
        // 2 when a creation time is set and differs from the modification time, else 1
        val status = if (createTime > 0L && createTime != response.modify_time) 2 else 1
        FeatureFlags.prefs.putInt("ids_setup_status", status)
        // Posted after the write, so handlers see the new status.
        EventBus.post(EventBusHolder.instance(), ChildRowListener())
    }
}
