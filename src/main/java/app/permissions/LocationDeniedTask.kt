/*
 * Counts location denials in persistent MMKV storage, then waits 250 ms before reacting. The first
 * two denials call skipRemaining. From the third denial on, it opens app settings, sets
 * pendingLocationRecheck and shows a long toast.
 */
package app.permissions

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.delay

class LocationDeniedTask(
    private val state: ComboPermissionsState,
    private val manager: ComboPermissionViewModel,
    private val context: Context,
) {
    suspend fun run() {
        delay(250)
        // The count survives restarts because it is stored in MMKV. For example, a stored 2
        // becomes 3, which is greater than 2, so the settings branch runs.
        val c = state.prefs.decodeInt("requestLocationCount", 0) + 1
        state.prefs.encode("requestLocationCount", c)
        val count = state.prefs.decodeInt("requestLocationCount", 0)
        if (count > 2) {
            manager.activity?.openAppSettings()
            state.pendingLocationRecheck = true
            Toast.makeText(context, context.getString(R.string.extra_permission_tips_location), Toast.LENGTH_LONG).show()
        } else {
            manager.skipRemaining()
        }
    }
}
