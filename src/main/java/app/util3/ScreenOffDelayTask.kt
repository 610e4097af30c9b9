package app.util3

import app.task4.ForegroundMonitor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal object ScreenOffDelayTask {
    /** The delayed stop started at the last screen-off; a screen change cancels it first. */
    @JvmStatic
    var pendingJob: Job? = null

    suspend fun run() {
        // delay is cancellable, so cancelling within 2 seconds skips stopTimer.
        delay(2000)
        ForegroundMonitor.stopTimer()
    }
}
