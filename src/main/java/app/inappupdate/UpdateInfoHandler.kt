/*
 * Adapts an AppUpdateInfo result to one of two consumers chosen by constructor. A plain function
 * is invoked on the main dispatcher through AppScope. An AccountClickListener first has the stored
 * update bookkeeping refreshed, then receives whether an update is available. Both modes share one
 * private constructor, with kind recording which cast of target is valid.
 */
package app.inappupdate

import inappupdate.InAppUpdatePrefs
import app.account.AccountClickListener
import app.log.Logger2
import com.google.android.play.core.appupdate.AppUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

class UpdateInfoHandler private constructor(
    private val kind: Int,
    private val target: Any
) : Function1<AppUpdateInfo, Unit> {

    constructor(fn: Function1<AppUpdateInfo, Unit>): this(
        kind = 0,
        target = fn
    )

    constructor(fn: AccountClickListener): this(
        kind = 1,
        target = fn
    )

    override fun invoke(info: AppUpdateInfo) {
        when (kind){
            1 -> {
                Logger2.debug("SuiteInAppUpdate", "update info | currentVersion:170105586, playVersion:" + info.availableVersionCode())
                val availableVersion = info.availableVersionCode()
                val latestVersion = InAppUpdatePrefs.prefs
                    .getInt("latest_available_play_version", 0)
                // A newer Play version resets every counter and timestamp, so limits on
                // notifications and popups start over for it; e.g. stored 100 and offered 101
                // resets them, offered 100 again keeps them.
                if (availableVersion > latestVersion) {
                    InAppUpdatePrefs.prefs.encode("notification_show_count", 0)
                    InAppUpdatePrefs.prefs.encode("is_notification_tapped", false)
                    InAppUpdatePrefs.prefs.encode("immediate_popup_count", 0)
                    InAppUpdatePrefs.prefs.encode("flexible_download_popup_count", 0)
                    InAppUpdatePrefs.prefs.encode("flexible_install_popup_count", 0)
                    InAppUpdatePrefs.prefs.encode("last_notification_timestamp", 0L)
                    InAppUpdatePrefs.prefs.encode("last_popup_timestamp", 0L)
                }
                // Written on every call, so a lower code from Play also replaces the stored one.
                InAppUpdatePrefs.prefs.encode("latest_available_play_version", availableVersion)
                // 2 is UPDATE_AVAILABLE and 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS; the
                // message argument passed on is null in both branches.
                if (info.updateAvailability() == 2 || info.updateAvailability() == 3) {
                    Logger2.info(
                        "SuiteInAppUpdate",
                        "update available."
                    )
                    (target as AccountClickListener).invoke(
                        true,
                        info.updateAvailability(), null, info
                    )
                } else {
                    Logger2.debug("SuiteInAppUpdate", "update unavailable, code: " + info.updateAvailability())
                    (target as AccountClickListener).invoke(
                        false,
                        info.updateAvailability(), null, info
                    )
                }

            }
            else -> {
                // The callback runs on the main thread, whatever thread delivered the info.
                AppScope.get().launch(Dispatchers.Main) {
                    @Suppress("UNCHECKED_CAST")
                    (target as Function1<AppUpdateInfo, Unit>).invoke(info)
                }
            }
        }

    }


}
