/*
 * After a 250 ms pause, runs the onResult callback of the item's first check on the attached
 * activity. The item must have at least one check, and that check's onResult must not be null.
 */
package app.permissions

import app.permission.PermissionsItem
import kotlinx.coroutines.delay

class ActivityCallbackTask(
    private val manager: ComboPermissionViewModel,
    private val item: PermissionsItem
) {
    suspend fun run() {
        delay(250)
        manager.activity?.let { act ->
            item.permissions[0].onResult!!.invoke(act)
        }
    }
}
