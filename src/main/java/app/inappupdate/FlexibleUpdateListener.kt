/*
 * Reacts to install-state changes of a flexible Play in-app update. It logs download progress and
 * cancellation. When the download finishes, it lowers the flexible popup counter and, if the app
 * is in the foreground, opens InAppUpdateHandlingActivity with the flexible_install flag.
 * UpdateInfoCallback registers one instance before starting the flexible flow and raises the same
 * counter, so a completed download cancels out that increment.
 */
package app.inappupdate

import android.app.Activity
import android.content.Intent
import app.lifecycle.ActivityLifecycleTracker
import app.log.Logger2
import inappupdate.InAppUpdatePrefs
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.pelsavio.tmmssuite.inappupdate.InAppUpdateHandlingActivity

class FlexibleUpdateListener(
    private val activity: Activity
) : InstallStateUpdatedListener{

    override fun onStateUpdate(state: InstallState) {
        val currentCount: Int
        when (state.installStatus()) {
            // Status 11 is InstallStatus.DOWNLOADED; the decrement undoes the +1 made when the
            // popup was launched, e.g. a count of 3 becomes 2.
            11 -> {
                Logger2.info(
                    "SuiteInAppUpdate",
                    "flexible update download completed."
                )
                currentCount = InAppUpdatePrefs.prefs.getInt(
                    "flexible_download_popup_count",
                    0
                )
                InAppUpdatePrefs.prefs.encode("flexible_download_popup_count", currentCount - 1)
                // In the background no activity is started, but the counter has still been
                // lowered.
                if (ActivityLifecycleTracker.instance.foreground) {
                    val intent = Intent(
                        activity,
                        InAppUpdateHandlingActivity::class.java
                    )
                    intent.putExtra("flexible_install", true)
                    activity.startActivity(intent)
                }
            }
            6 -> {
                Logger2.info(
                    "SuiteInAppUpdate",
                    "flexible update download canceled."
                )
            }
            // Status 2 is DOWNLOADING; e.g. 5,000,000 of 20,000,000 bytes logs 25.0%, and a zero
            // total gives a non-numeric float in the log rather than an exception.
            2 -> Logger2.info(
                "SuiteInAppUpdate", "flexible update progress:" + (state.bytesDownloaded() /
                        state.totalBytesToDownload().toFloat()) * 100 + "%"
            )
        }
    }

}
