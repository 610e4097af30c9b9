/*
 * Waits 888 ms, then calls skipRemaining on the view model.
 */
package app.permissions

import kotlinx.coroutines.delay

class LongDelayRefreshTask(
    private val manager: ComboPermissionViewModel
) {
    suspend fun run() {
        delay(888)
        manager.skipRemaining()
    }
}
