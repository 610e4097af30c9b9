/*
 * Waits 250 ms, then calls skipRemaining on the view model.
 */
package app.permissions

import kotlinx.coroutines.delay

class DelayedRefreshTask(
    private val manager: ComboPermissionViewModel
) {
    suspend fun run() {
        delay(250)
        manager.skipRemaining()
    }
}
