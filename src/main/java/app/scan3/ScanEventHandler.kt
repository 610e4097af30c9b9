/*
 * Forwards each EngineRecoveredEvent to the injected callback's invoke, on a background thread,
 * once the handler is registered with EventBus.
 */
package app.scan3

import app.hub2.UpdateNeverExecutedAction
import app.result.model.EngineRecoveredEvent
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class ScanEventHandler(val callback: UpdateNeverExecutedAction) {

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: EngineRecoveredEvent) {
        this.callback.invoke()
    }
}
