/*
 * Waits 2000 ms, then stops the ForegroundMonitor timer. Cancelling during the wait skips the
 * stop.
 */
package app.util3

import app.task4.ForegroundMonitor
import kotlinx.coroutines.delay

internal object ScreenOnDelayTask {
    suspend fun run() {
        delay(2000)
        ForegroundMonitor.stopTimer()
    }
}
