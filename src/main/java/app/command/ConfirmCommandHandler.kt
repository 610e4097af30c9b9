/*
 * Handles the server's reply to a confirm-command request: the reply is parsed into a
 * ConfirmCommandResult and, when its code is "200" and locating is enabled, the command name picks
 * the action. A first switch queues a background job for LICENSE, PMAC, UPGRADE and, in
 * isRootMode, PASSWORD, marking the executor accepted. A second switch, run only in isRootMode,
 * handles device-side commands or forwards the command as a remote command event. Both switches
 * see the same command, so one command can queue a job and also send an event. An accepted command
 * is then handed to an AcceptedCommandExecutor with the same requestId.
 */
package app.command

import android.app.admin.DevicePolicyManager
import android.os.Build
import app.client.SwitchableThrowable
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.guard.SecurityHelper
import app.log.AppGlobals
import app.log.Logger2
import app.permission.util.SystemUtils
import app.sss.SssHelper
import app.util.AppUtils
import com.google.gson.JsonElement
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PmacUpgrade
import com.pelsavio.tmmssuite.service2.AcceptedCommandExecutor
import com.pelsavio.tmmssuite.service2.ConfirmCommandExecutor
import com.pelsavio.tmmssuite.service2.entity.ConfirmCommandResult
import debug.DebugLog
import event.ConfirmCommandEvent
import tls.platform.DeviceAdminHolder

class ConfirmCommandHandler(
    private val executor: ConfirmCommandExecutor,
    private val requestId: String
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        // Anything other than a JsonElement throws ClassCastException before any event is posted.
        val json: JsonElement = o as JsonElement
        // The event is posted before the result is parsed or checked, so listeners see it even
        // when the reply later throws.
        EventBus.post(EventBusHolder.scope(), ConfirmCommandEvent())
        val result = ConfirmCommandResult()
        result.parse(json)
        // One job ID is made per reply and shared by whichever job the first switch queues.
        val jobId = NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.PUSH)
        val isRootMode: Boolean = executor.isRealAccountMode(false)
        // Both tests gate every action; otherwise the else branch below either throws or only
        // logs.
        if (result.code == "200" && SecurityHelper.isLocateEnabled()) {
            when (result.command) {
                "LICENSE" -> {
                    executor.serviceDelegate.storeAndExecuteJob(
                        "com.pelsavio.tmmssuite.start.GetLicenseRequest",
                        arrayOf(true, jobId)
                    )
                    executor.accepted = true
                }
                "PMAC" -> {
                    executor.serviceDelegate.storeAndExecuteJob(
                        "com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest",
                        arrayOf(true, requestId, jobId)
                    )
                    executor.accepted = true
                }
                "UPGRADE" -> {
                    executor.serviceDelegate.storeAndExecuteJob(
                        "com.pelsavio.tmmssuite.start.PmacUpgrade",
                        arrayOf(
                            true,
                            PmacUpgrade.genPmacURL(executor.serviceDelegate,
                                executor.serviceDelegate.prefHelper.locale(),
                                executor.serviceDelegate.prefHelper.pid()),
                            jobId
                        )
                    )
                    executor.accepted = true
                }
                "PASSWORD" -> {
                    // Example: a PASSWORD command in isRootMode queues the sync job here and then,
                    // matching no named case in the second switch, is also sent as a remote
                    // command event.
                    if (isRootMode) {
                        executor.serviceDelegate.storeAndExecuteJob(
                            "com.pelsavio.tmmssuite.start.SyncPasswordRequest",
                            arrayOf(true, jobId)
                        )
                        executor.accepted = true
                    }
                }
            }
            if (isRootMode) {
                when (result.command) {
                    "LOCATE" -> {
                        executor.serviceDelegate.prefHelper.setLastRemoteLocateTime(System.currentTimeMillis())
                        // This repeats the outer isLocateEnabled test, after the last remote
                        // locate time has already been stored.
                        if (SecurityHelper.isLocateEnabled()) {
                            executor.sendLdpRemoteCommandEvent(result.command, requestId)
                        }
                    }
                    "RESET_PASSWORD" -> {
                        var hasError = true
                        var isSuccess = false
                        val context = AppGlobals.appContext!!
                        if (SssHelper.isAdminActive(context)) {
                            SssHelper.initAdminManager(context)
                            // The reset is only tried below API 24; on newer versions isSuccess
                            // stays false and the warning below is logged.
                            if (Build.VERSION.SDK_INT < 24 &&
                                DeviceAdminHolder.manager!!.isAdminActive(DeviceAdminHolder.component!!)) {
                                try {
                                    isSuccess = DeviceAdminHolder.manager!!.resetPassword("0000", 1)
                                    if (isSuccess) {
                                        // After a successful reset, password quality is lowered
                                        // when the new password does not meet the current policy,
                                        // and then the device is locked.
                                        if (!DeviceAdminHolder.manager!!.isActivePasswordSufficient()) {
                                            DeviceAdminHolder.manager!!.setPasswordQuality(DeviceAdminHolder.component!!,
                                                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED)
                                        }
                                        DeviceAdminHolder.manager!!.lockNow()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // hasError is cleared only when the reset succeeded and the command
                            // event was sent.
                            DebugLog.logResult("DeviceAdmin reset password return: ", "DeviceAdmin", isSuccess)
                            if (isSuccess) {
                                executor.sendLdpRemoteCommandEvent(result.command, requestId)
                                hasError = false
                            }
                        }
                        if (hasError) {
                            Logger2.warn("ConfirmCommand", "DeviceAdmin is not activated or failed to reset password")
                        }
                    }
                    "LOCK" -> {
                        val context = AppGlobals.appContext
                        // The command is forwarded only when locating is on, overlays are allowed
                        // or not needed, and usage-stats access is granted; otherwise it is
                        // dropped without a log.
                        if (SecurityHelper.isLocateEnabled() &&
                            (AppUtils.isOverlayNotRequired() || SystemUtils.canDrawOverlays(context))) {
                            if (SystemUtils.hasUsageStatsAccess(context)) {
                                executor.sendLdpRemoteCommandEvent(result.command, requestId)
                            }
                        }
                    }
                    "FREEZE_APP" -> {
                        // Without the accessibility service the command is dropped silently.
                        if (TmA11yService.isAccessibilityServiceEnabled(executor.context)) {
                            executor.sendLdpRemoteCommandEvent(result.command, requestId)
                        }
                    }
                    else -> executor.sendLdpRemoteCommandEvent(result.command, requestId)
                }
            }
        } else {
             if (result.code != "200") {
                 result.code
                 result.errMsg
                 // Any non-200 code ends the handler with this throwable, so the accepted check
                 // below is skipped.
                 throw SwitchableThrowable()
             } else {
                 Logger2.warn("ConfirmCommand", "command received but ldp not open")
             }
        }
        // This reads the executor's field rather than a local flag, so its value from before this
        // call also counts.
        if (executor.accepted) {
            val acceptedCommandExecutor = AcceptedCommandExecutor(executor.acceptedUseCase)
            acceptedCommandExecutor.execute(requestId, result.command)
        }
    }
}
