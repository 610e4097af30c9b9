/*
 * Reacts to license-request broadcasts and clock changes. On the license success action or a date
 * or time change, it posts a ChildRowListener event (the alias for events.LicenseRefreshEvent) on
 * the app event bus and refreshes expiry notices; for an expired license it also clears the expiry
 * and cancels notification 50000. Only the success action goes further. Unless the app is
 * starting, it aligns the stored location-check schedule with the LDP premium login state. It then
 * reads the JobResult from the extras, passes a no-license status to f.signOut, re-registers
 * routine jobs and records trial-license data, reporting a trial that stays valid past ten days.
 * The error action reads an integer result code and calls c_2.l for two codes.
 */
package com.pelsavio.tmmssuite.consumer.service

import app.coroutine.EventBus
import app.coroutine.EventBusHolder

import app.log.AppLog
import events.LicenseRefreshEvent as ChildRowListener
import app.browserhistory.MpaNetworkUtils
import app.renvedor.LocationHelper
import app.guard.SecurityHelper
import app.util.ExpiryNotifier
import alarm.AlarmScheduler
import app.license.LicenseStore
import app.license.LicenseUtils

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle

import com.bumptech.glide.c_2
import com.google.common.util.concurrent.f
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import app.prefs.PrefsHolder

class GetLicenseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with a null context, intent or action are ignored.
        if (context == null || intent == null || intent.action == null) {
            return
        }
        val xx = "receive broadcast: " + intent.action
        AppLog.info(TAG, xx)
        if (intent.action
                .equals("com.pelsavio.tmmssuite.GetLicenseRequest.succ") ||
            intent.action
                .equals(Intent.ACTION_DATE_CHANGED) ||
            intent.action
                .equals(Intent.ACTION_TIME_CHANGED)
        ) {
            val eventBus = EventBusHolder.getEventBus()
            EventBus.post(eventBus, ChildRowListener())
            ExpiryNotifier.refresh(2, context)
            // The expiry is cleared before notification 50000 is cancelled; a license that is
            // still valid leaves both untouched.
            if (LicenseUtils.isLicenseExpired(context)) {
                LicenseUtils.clearExpiry(context)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(50000)
            }
            if (intent.action
                    .equals("com.pelsavio.tmmssuite.GetLicenseRequest.succ")
            ) {
                val extras: Bundle? = intent.extras
                if (extras != null) {
                    // The location schedule is only synced once the application has finished
                    // starting; the license handling below runs either way.
                    if (!TmmsBaseApplication.appStarting) {
                        val isLdpLoggedIn: Boolean =
                            MpaNetworkUtils.isLdpPremiumLoggedIn
                        val locationManager: LocationManager? =
                            LocationHelper.locationManager
                        // A stored value of -1 (also the default) means no GPS check is scheduled.
                        val locationTaskScheduled: Boolean = PrefsHolder.prefs.getLong(
                            "next_gps_check_time",
                            -1L,
                        ) != -1L
                        // Logged in but not scheduled: schedules the GPS check and stores
                        // LOCATE=true. If settingsStore is null, the flag write is skipped.
                        if (isLdpLoggedIn && !locationTaskScheduled) {
                            val x = "get ldp premium service, schedule location servcie check"
                            AppLog.debug(TAG, x)
                            LocationHelper.scheduleGpsCheck()
                            val settingsStore: MMKV? =
                                SecurityHelper.settingsStore
                            settingsStore?.putBoolean(
                                "LOCATE",
                                true,
                            )
                        }
                        // Logged out while a check is scheduled: only the time is reset to -1, so
                        // a later login can schedule it again through the branch above.
                        if (!isLdpLoggedIn && locationTaskScheduled) {
                            PrefsHolder.prefs.putLong(
                                "next_gps_check_time",
                                -1L,
                            )
                        }
                    }
                    // The success broadcast is expected to carry a
                    // NetworkJobManager.LicenseInformation result. Any other type throws
                    // ClassCastException on the next line, outside the try below.
                    val jobResult: JobResult<*>? = JobResult.getJobResult(extras)
                    if (jobResult != null) {
                        val license: NetworkJobManager.LicenseInformation =
                            jobResult.result as NetworkJobManager.LicenseInformation
                        // licenseStatus is a string, so the code is compared in its decimal string
                        // form.
                        if (95000515.toString() == license.licenseStatus) {
                            AppLog.warn(TAG, "Recevice no license status")
                            // When isNoLicenseSelectPopup is false, the receiver stops here, which
                            // also skips routine-job registration and trial tracking.
                            if (!NetworkJobManager.getInstance(context)
                                    .isNoLicenseSelectPopup
                            ) {
                                return
                            }
                            FireBaseTracker.trackNonFetalException(
                                java.lang.Exception("User Forced To Sign Out")
                            )
                            //get top activity
                            val activityManager: ActivityManager =
                                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            val runningTaskInfo =
                                activityManager.getRunningTasks(1)
                            // True only when the most recent task's top activity belongs to this
                            // package; an empty task list gives false.
                            val isTopApp =
                                runningTaskInfo.isNotEmpty() && context.packageName.equals(
                                    runningTaskInfo[0].topActivity!!.packageName,
                                )

                            // The message embeds the license status. After this call, execution
                            // continues to the routine-job registration below.
                            f.signOut(
                                context,
                                "signout because of no license, ERROR NO LICENSE, license status = " + license.licenseStatus,
                                isTopApp,
                            )
                        }
                        // Runs for every success broadcast that has a job result, except where the
                        // no-license check returned early.
                        AlarmScheduler.registerRoutineJob(context)
                        // track trial licenses that stay valid for more than ten days
                        try {
                            val status =
                                NetworkJobManager.getInstance(context).licenseStatus
                            if (status != null && status.bizType.equals("T")) {
                                // Only trial licenses (bizType "T") that have not expired are
                                // tracked.
                                if (LicenseUtils.isLicenseExpired(context)) {
                                    return
                                }
                                val licenseStore: MMKV =
                                    LicenseStore.store
                                // First valid trial seen: sets the flag, stores the current time
                                // and the expiry date, and returns, so the ten-day clock starts at
                                // this broadcast.
                                if (!licenseStore.getBoolean(
                                        "trial_valid_before",
                                        false,
                                    )
                                ) {
                                    licenseStore.putBoolean(
                                        "trial_valid_before",
                                        true,
                                    )
                                    licenseStore.putLong(
                                        "first_time_trial_valid",
                                        System.currentTimeMillis(),
                                    )
                                    licenseStore.putString(
                                        "trail_valid_expire_date_pre",
                                        status.expireDate,
                                    )
                                    return
                                }
                                // The status is read again here; this copy is used for the expiry
                                // date from this point on.
                                val newLicenseStatus =
                                    NetworkJobManager.getInstance(context).licenseStatus
                                // The flag is set but no start time is stored: the clock restarts
                                // from now instead of measuring from -1.
                                if (licenseStore.getLong(
                                        "first_time_trial_valid",
                                        -1L,
                                    ) == -1L
                                ) {
                                    licenseStore.putLong(
                                        "first_time_trial_valid",
                                        System.currentTimeMillis(),
                                    )
                                    licenseStore.putString(
                                        "trail_valid_expire_date_pre",
                                        newLicenseStatus.expireDate,
                                    )
                                    return
                                }
                                val firstTrialTime: Long = licenseStore.getLong(
                                    "first_time_trial_valid",
                                    -1L,
                                )
                                // 864000000 ms is 10 days. For example, a start stored 11 days ago
                                // gives a gap above the limit, so the stored and current expiry
                                // dates are reported. Nothing here resets the start time, so every
                                // later success broadcast reports again.
                                if ((
                                        System.currentTimeMillis() -
                                            firstTrialTime
                                    ) > 864000000L
                                ) {
                                    FireBaseTracker
                                        .getInstance(context)
                                        .trackTrialValidTooLong(
                                            licenseStore.getString(
                                                "trail_valid_expire_date_pre",
                                                "",
                                            ) ?: "",
                                            newLicenseStatus.expireDate,
                                        )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else if (intent.action
                .equals("com.pelsavio.tmmssuite.GetLicenseRequest.erro")
        ) {
            val extras: Bundle? = intent.extras
            if (extras != null) {
                val jobResult: JobResult<*>? = JobResult.getJobResult(extras)
                if (jobResult != null) {
                    // The error broadcast is expected to carry an Int result; any other type
                    // throws ClassCastException.
                    val resultCode: Int = jobResult.result as Int
                    AppLog.error(TAG, "err:$resultCode")
                    // Only 95000518 and 95000519 lead to c_2.l; every other code is only logged.
                    if (resultCode == 95000518 || resultCode == 95000519) {
                        c_2.l(context)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Log tag derived from the class, shared by every log call in this receiver.
         */
        @JvmField
        val TAG: String = AppLog.tagOf(
            GetLicenseBroadcastReceiver::class.java,
        )
    }
}
