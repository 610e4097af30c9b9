package app.scan3

import app.hub2.UpdateNeverExecutedAction
import app.result.model.EngineRecoveredEvent
import org.greenrobot.eventbus.ThreadMode
import app.common.callback.j_2

class ScanEventHandler(val callback: UpdateNeverExecutedAction) {

    /**
     * The callback runs on a background thread, never on the posting thread's UI path.
     */
    @j_2(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: EngineRecoveredEvent) {
        this.callback.invoke()
    }
}
