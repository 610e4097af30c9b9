/*
 * Works like RetryUpdateCallback, but the version status comes from the given key and the
 * available version code in the info itself (null when info is null), and the notify flag passed
 * in is forwarded to the notification.
 */
package app.inappupdate

import app.account.AccountClickListener
import com.google.android.play.core.appupdate.AppUpdateInfo

class VersionCheckCallback (
    private val key: String?,
    private val notify: Boolean
) : AccountClickListener{


    override fun invoke(
        available: Boolean,
        updateAvailability: Int,
        msg: String?,
        info: AppUpdateInfo?
    ) {
        if (available) {
            val versionStatus = InAppUpdateHelper.getVersionStatus(
                key, info?.availableVersionCode()
            )
            if (versionStatus != 1) {
                InAppUpdateHelper.showUpdateNotification(versionStatus, notify)
            }
        }
    }
}
