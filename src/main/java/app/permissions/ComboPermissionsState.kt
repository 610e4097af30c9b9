package app.permissions

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class ComboPermissionsState {
    val prefs: MMKV = MMKV.mmkvWithID("combo_permissions_cb")
    var locationRequested = false
    /**
     * Set once the user has been sent to app settings.
     */
    var abandoned = false
    var preciseRequested = false
    val job: CompletableJob = Job()
}
