/*
 * Starts a Play in-app update flow from InAppUpdateHandlingActivity once update info arrives: kind
 * 0 runs the immediate flow (type 1, request 201) and any other kind the flexible flow (type 0,
 * request 202). When info is null or a start returns false, the activity is finished; each started
 * flow adds one to its popup counter in InAppUpdatePrefs. The flexible path first registers a
 * FlexibleUpdateListener and stores it in InAppUpdateHelper.cachedState, so download progress and
 * completion are seen; that listener later lowers the same counter.
 */
package app.inappupdate

import android.content.IntentSender
import app.log.AppGlobals
import app.log.Logger2
import inappupdate.InAppUpdatePrefs
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.pelsavio.tmmssuite.inappupdate.InAppUpdateHandlingActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

// callback
class UpdateInfoCallback(
    private val activity: InAppUpdateHandlingActivity,
    private val kind: Int
) : Function1<AppUpdateInfo?, Unit>{

    override fun invoke(info: AppUpdateInfo?) {
        when(kind) {
            0 -> {
                if (info != null) {
                    Logger2.info(
                        "SuiteInAppUpdate",
                        "start showing immediate update page."
                    )
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackInAppUpdateStart(
                            "immediate",
                            170105586,
                            info.availableVersionCode()
                        )
                    // A false result closes the activity; true counts one more immediate popup
                    // shown.
                    val result = InAppUpdateHelper.getAppUpdateManager().startUpdateFlowForResult(
                        info,
                        1,
                        activity,
                        201
                    )
                    if (!result) {
                        activity.finish()
                    } else {
                        val currentCount =
                            InAppUpdatePrefs.prefs.getInt(
                                "immediate_popup_count",
                                0
                            )
                        InAppUpdatePrefs.prefs.encode("immediate_popup_count", currentCount + 1)
                    }
                } else {
                    activity.finish()
                }
            }
            else -> {
                if (info != null) {
                    // An update already downloaded skips the flow and goes straight to the install
                    // dialog, without registering a listener or touching counters.
                    if (info.installStatus() == InstallStatus.DOWNLOADED) {
                        activity.showFlexibleUpdateInstallDialog()
                    } else {
                        // Unregistering the previous listener before storing the new one means
                        // repeated calls do not leave older listeners attached, each of which
                        // would lower the counter and open the activity again on completion.
                        val previous = InAppUpdateHelper.cachedState
                        if (previous != null) {
                            InAppUpdateHelper.getAppUpdateManager().unregisterListener(previous)
                        }
                        val listener = FlexibleUpdateListener(activity)
                        InAppUpdateHelper.cachedState = listener
                        // The listener is registered before the flow starts and stays registered
                        // even if the start fails below.
                        InAppUpdateHelper.getAppUpdateManager().registerListener(listener)
                        var result = false
                        try {
                            Logger2.info(
                                "SuiteInAppUpdate",
                                "start showing flexible update popup."
                            )
                            FireBaseTracker.getInstance(
                                AppGlobals.appContext
                            ).trackInAppUpdateStart(
                                "flexible",
                                170105586,
                                info.availableVersionCode()
                            )
                            result =
                                InAppUpdateHelper.getAppUpdateManager()
                                    .startUpdateFlowForResult(info, 0, activity, 202)
                            Logger2.info(
                                "SuiteInAppUpdate",
                                "start flexible update popup result: $result"
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                            result = false
                        }
                        if (!result) {
                            activity.finish()
                        } else {
                            val currentCount =
                                InAppUpdatePrefs.prefs.getInt(
                                    "flexible_download_popup_count",
                                    0
                                )
                            // Raised only after a successful start; FlexibleUpdateListener lowers
                            // it again when the download completes.
                            InAppUpdatePrefs.prefs.encode("flexible_download_popup_count", currentCount + 1)
                        }
                    }
                } else {
                    activity.finish()
                }
            }
        }

    }
}
