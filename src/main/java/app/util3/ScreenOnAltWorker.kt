/*
 * Runs the screen-on sequence. It removes any pending delayed timer stop, restarts foreground
 * monitoring, then posts a screen-on event followed by an in-app update event.
 */
package app.util3

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.events.ScreenStateEvent
import app.inappupdate.InAppUpdateEvent
import app.log.Logger2
import app.task4.ForegroundMonitor
import kotlinx.coroutines.cancelAndJoin

/**
 * Handles the screen turning on.
 */
internal object ScreenOnAltWorker {

    suspend fun run(){
        // The stop is joined before monitoring restarts, so a stop that is already running cannot
        // land after startMonitoring.
        ScreenOffDelayTask.pendingJob?.cancelAndJoin()
        ScreenOffDelayTask.pendingJob = null
        ForegroundMonitor.startMonitoring()
        EventBus.send(EventBusHolder.get(), ScreenStateEvent(true))
        EventBus.send(EventBusHolder.get(), InAppUpdateEvent())
        Logger2.info("ScreenOffOnWorker", "ScreenOnWorker-done")
    }
}
