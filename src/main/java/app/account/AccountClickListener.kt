package app.account

import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Receives the result of an in-app update check: whether an update is available, Play's
 * updateAvailability code, an error message (null on success) and the update info.
 */
interface AccountClickListener {
    fun invoke(available: Boolean, updateAvailability: Int, msg: String?, info: AppUpdateInfo?)
}
