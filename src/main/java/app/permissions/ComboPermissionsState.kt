package app.permissions

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class ComboPermissionsState {
    val prefs: MMKV = MMKV.mmkvWithID("combo_permissions_cb")
    var locationRequested = false
    /**
     * Set once the user has been sent to app settings from the location request, so that
     * returning to the screen checks location again.
     */
    var pendingLocationRecheck = false
    /** Set when the screen pauses on the run-in-background item, e.g. to open system settings. */
    var leftForBackgroundSettings = false
    var preciseRequested = false
    val job: CompletableJob = Job()
}
