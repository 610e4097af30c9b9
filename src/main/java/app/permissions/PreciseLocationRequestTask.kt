/*
 * Counts precise-location requests in MMKV and pauses 250 ms before choosing what to do. The first
 * two requests mark preciseRequested and call the first check's request with 101. Later calls open
 * app settings with a toast if preciseRequested was never set on this state object. Otherwise they
 * wait another 250 ms and call skipRemaining.
 */
package app.permissions

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.widget.Toast
import app.permission.PermissionsItem
import kotlinx.coroutines.delay

class PreciseLocationRequestTask(
    private val state: ComboPermissionsState,
    private val manager: ComboPermissionViewModel,
    private val context: Context,
    private val item: PermissionsItem
) {
    suspend fun run() {
        delay(250)
        val c = state.prefs.decodeInt("requestPreciseLocationCount", 0) + 1
        state.prefs.encode("requestPreciseLocationCount", c)
        // The counter is stored persistently, but preciseRequested lives only in memory. For
        // example, a stored 2 becomes 3 and skips the request. If this state object has not made a
        // request yet, the user is sent to settings.
        if (state.prefs.decodeInt("requestPreciseLocationCount", 0) <= 2) {
            state.preciseRequested = true
            manager.activity?.let { act ->
                item.permissions[0].request.invoke(act, 101)
            }
        } else {
            if (!state.preciseRequested) {
                manager.activity?.openAppSettings()
                // This flag makes returning from settings trigger a fresh location check.
                state.pendingLocationRecheck = true
                Toast.makeText(
                    context,
                    context.getString(
                        R.string.update_permission_failed_tips_no_permission,
                        context.getString(R.string.update_permission_WHOW_CAN_SEE_REAL_NAME)
                    ),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                delay(250)
                manager.skipRemaining()
            }
        }
    }
}
