/*
 * Waits 150 ms, then calls finishFlow and ignores its Boolean result.
 */
package app.permissions

import kotlinx.coroutines.delay

class TimerStopTask(
    private val manager: ComboPermissionViewModel
) {
    suspend fun run() {
        delay(150)
        manager.finishFlow()
    }
}
