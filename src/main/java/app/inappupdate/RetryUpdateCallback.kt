/*
 * When an update is reported available, works out a version status from the remote-config entry
 * in_app_update_versions and the last Play version code stored by UpdateInfoHandler (0 if none).
 * It then shows an update notification with the flag false unless the status is 1; unavailable
 * results do nothing.
 */
package app.inappupdate

import inappupdate.InAppUpdatePrefs
import app.account.AccountClickListener
import app.background.RemoteConfigManager2
import com.google.android.play.core.appupdate.AppUpdateInfo

object RetryUpdateCallback : AccountClickListener{
    override fun invoke(
        available: Boolean,
        updateAvailability: Int,
        msg: String?,
        info: AppUpdateInfo?
    ) {
        if (available) {
            val versionStatus = InAppUpdateHelper.getVersionStatus(
                RemoteConfigManager2.getValue(
                    "in_app_update_versions"
                ), InAppUpdatePrefs.prefs.getInt(
                    "latest_available_play_version", 0
                )
            )
            if (versionStatus != 1) {
                InAppUpdateHelper.showUpdateNotification(versionStatus, false)
            }
        }
    }
}
