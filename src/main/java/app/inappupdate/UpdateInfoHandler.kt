package app.inappupdate

import app.account.AccountClickListener
import app.log.Logger2
import com.google.android.gms.measurement.internal.a_2
import com.google.android.play.core.appupdate.AppUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * Kind comes from the constructor used. A plain function is run on the main dispatcher; an
 * AccountClickListener gets version bookkeeping first.
 */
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
                a_2.j(
                    info.availableVersionCode(),
                    "update info | currentVersion:170105586, playVersion:",
                    "SuiteInAppUpdate"
                )
                val availableVersion = info.availableVersionCode()
                val latestVersion = ChildCheckChangeListener.prefs
                    .getInt("latest_available_play_version", 0)
                // A newer version than the stored one resets every notification and popup counter
                // and timestamp, so counts start from zero. An equal or lower version leaves them
                // untouched.
                if (availableVersion > latestVersion) {
                    ChildCheckChangeListener.prefs.p(
                        0,
                        "notification_show_count"
                    )
                    ChildCheckChangeListener.prefs.s(
                        "is_notification_tapped",
                        false
                    )
                    ChildCheckChangeListener.prefs.p(
                        0,
                        "immediate_popup_count"
                    )
                    ChildCheckChangeListener.prefs.p(
                        0,
                        "flexible_download_popup_count"
                    )
                    ChildCheckChangeListener.prefs.p(
                        0,
                        "flexible_install_popup_count"
                    )
                    ChildCheckChangeListener.prefs.q(
                        0L,
                        "last_notification_timestamp"
                    )
                    ChildCheckChangeListener.prefs.q(
                        0L, "last_popup_timestamp"
                    )
                }
                // Written after the comparison, so the check above sees the previous value.
                ChildCheckChangeListener.prefs.p(
                    availableVersion,
                    "latest_available_play_version"
                )
                // Availability 2 or 3 is passed as true and anything else as false; the target is
                // always called.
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
                    a_2.j(
                        info.updateAvailability(),
                        "update unavailable, code: ",
                        "SuiteInAppUpdate"
                    )
                    (target as AccountClickListener).invoke(
                        false,
                        info.updateAvailability(), null, info
                    )
                }

            }
            else -> {
                // Runs on the main dispatcher later, so the wrapped function has not run when
                // invoke returns.
                AppScope.get().launch(Dispatchers.Main) {
                    @Suppress("UNCHECKED_CAST")
                    (target as Function1<AppUpdateInfo, Unit>).invoke(info)
                }
            }
        }

    }


}
