/*
 * Handles boot, quick-boot power-on, time, timezone and locale broadcasts, and does nothing until
 * the EULA is accepted. A time change enqueues an expedited IntroPriceNoticeCheckWorker. Actions
 * other than the boot actions re-register the update alarm and resume scheduled alarms, jobs and
 * tasks. All five listed actions pull a stored pattern-update date or license-sync time that lies
 * in the future back to the present, and a locale change reloads LocaleCache. Boot actions set
 * AppGlobals.initialized, start the main service through initService (guarded by the process-wide
 * serviceInitialized flag), handle the SIM-lock state and may request a reboot location upload.
 * Every accepted broadcast ends by starting NetworkCommunicationService.
 */
package com.pelsavio.tmmssuite.consumer.service

import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import app.log.AppLog
import app.log.DeviceUtil2
import app.guard.SecurityHelper
import app.sss.SssHelper
import scanresult.AppLockPage
import app.defaults.PatternParser
import locale.LocaleCache
import app.util.ExpiryNotifier


import alarm.AlarmScheduler

import app.feature.FeatureGate

import app.scan7.ScanDataStore

import app.prefs.PrefsHolder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager

import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.broadcast.IntroPriceNoticeCheckWorker
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.UploadRebootLocationReceiver
import com.pelsavio.tmmssuite.service.NetworkCommunicationService
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.ServiceConfig
import com.pelsavio.tmmssuite.tracker.ABTest

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class TmmsBootReceiver : BroadcastReceiver() {
    /**
     * Reassigned on every accepted broadcast and passed to registerUpdateAlarm and initService.
     */
    @JvmField
    var networkJobManager: NetworkJobManager? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.debug(TAG, "onReceive_consumer")
        if (context == null || intent == null || intent.action == null) {
            return
        }
        // EULA gate: before acceptance, nothing below runs, not even the network service start at
        // the end.
        if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
            // still EULA not accepted.
            return
        }
        AppLog.debug(TAG, intent.action)
        networkJobManager = NetworkJobManager.getInstance(context)
        PreferenceHelper.getInstance(context)
        // When getInstance returns null, the whole broadcast is skipped.
        if (networkJobManager != null) {
            val isBoot: Boolean = intent.action
                .equals(Intent.ACTION_BOOT_COMPLETED)
            val unlockSettings: MMKV = PrefsHolder.prefs
            // Only a real boot clears a set "yamato_reboot_device" flag; other actions, quick-boot
            // included, leave it set.
            if (isBoot &&
                unlockSettings.getBoolean(
                    "yamato_reboot_device",
                    false,
                )
            ) {
                unlockSettings.putBoolean(
                    "yamato_reboot_device",
                    false,
                )
            }
            if (intent.action
                    .equals(Intent.ACTION_TIME_CHANGED)
            ) {
                AppLog.verbose(
                    "TIME_SET received",
                    "Time set as " + System.currentTimeMillis(),
                )
                // With OutOfQuotaPolicy.DROP_WORK_REQUEST, WorkManager drops the request instead
                // of running it as regular work when the expedited quota is used up.
                val introPriceNoticeCheckWorker =
                    OneTimeWorkRequest.Builder(IntroPriceNoticeCheckWorker::class.java)
                        .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
                        .build()
                // An IllegalStateException from WorkManager.getInstance or enqueue is printed and
                // ignored, so the rest of the broadcast still runs.
                try {
                    val appContext: Context? = AppGlobals.appContext
                    WorkManager.getInstance(appContext!!)
                        .enqueue(introPriceNoticeCheckWorker)
                } catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                }
            }
            if (intent.action
                    .equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.action
                    .equals("android.intent.action.QUICKBOOT_POWERON") ||
                intent.action
                    .equals(Intent.ACTION_TIME_CHANGED) ||
                intent.action
                    .equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                intent.action
                    .equals(Intent.ACTION_LOCALE_CHANGED)
            ) {
                // Alarms are re-registered only for time, timezone and locale changes; boot
                // actions rely on initService and the steps further down instead.
                if (!intent.action
                        .equals(Intent.ACTION_BOOT_COMPLETED) &&
                    !intent.action
                        .equals("android.intent.action.QUICKBOOT_POWERON")
                ) {
                    registerUpdateAlarm(context, networkJobManager)
                    AlarmScheduler.resumeAlarms(context)
                    AlarmScheduler.resumeJobs(context)
                    AlarmScheduler.resumeTasks(context, false)
                }
                // This branch only writes a debug line under ExpiryNotifier's tag; it changes no
                // state.
                if ((
                        intent.action
                            .equals(Intent.ACTION_TIME_CHANGED) ||
                            intent.action
                                .equals(Intent.ACTION_TIMEZONE_CHANGED)
                        ) &&
                    !ABTest.shouldHideLDPFeature() &&
                    FeatureGate.isEnabled(3, context)
                ) {
                    AppLog.debug(
                        ExpiryNotifier.TAG,
                        "LDP notifications are disabled",
                    )
                }
                // A ParseException from the date parsing below is caught and printed, which also
                // skips the license-sync check that follows it inside the same try.
                try {
                    val sdf: DateFormat =
                        SimpleDateFormat("yyyy-MM-dd")
                    val store: MMKV = ScanDataStore.dataStore
                    val lastScheduleText: String? = store.decodeString(
                        "last_auto_update_start_time",
                        "0",
                    )
                    // The stored text is parsed with the yyyy-MM-dd pattern as midnight local time
                    // on that day; a value that does not match throws ParseException.
                    val last_schedule_time: Long = sdf.parse(lastScheduleText ?: "0")!!.time
                    val currTime: Long = Date().time
                    // A stored date for today parses to midnight, earlier than now, so it stays. A
                    // later day, seen after the clock moves back, is rewritten as today's date.
                    if (last_schedule_time > currTime) {
                        AppLog.error(
                            TAG,
                            "Last schedule pattern update time is later than now, reset it to now",
                        )
                        val today: String = SimpleDateFormat("yyyy-MM-dd").format(Date())
                        store.encode(
                            "last_auto_update_start_time",
                            today,
                        )
                    }
                    // The default -1 is never later than now, so an unset sync time is left alone.
                    val lastTime: Long = unlockSettings.getLong(
                        "last_license_sync_time",
                        -1L,
                    )
                    // A future sync time is clamped to the current moment rather than to a date.
                    if (lastTime > currTime) {
                        unlockSettings.putLong(
                            "last_license_sync_time",
                            currTime,
                        )
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                if (intent.action
                        .equals(Intent.ACTION_LOCALE_CHANGED)
                ) {
                    // locale changed
                    val vulItems: List<*> = PatternParser.vulItems
                    // Rebuilds locale-dependent cached data after the system language changes.
                    LocaleCache.getInstance().reload()
                }
            }
            if (intent.action
                    .equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.action
                    .equals("android.intent.action.QUICKBOOT_POWERON")
            ) {
                // set the boot flag
                AppGlobals.initialized = true
                val debugStr = "start Service_consumer"
                AppLog.debug(TAG, debugStr)
                // Starts the main service once per process; calls after the first, from later
                // boots or other paths, return early.
                initService(context, networkJobManager, intent.action)
                AppLog.debug(
                    TAG,
                    "need lock:" + SecurityHelper.isLocked(),
                )
                // With the SIM locked, it records that the SIM card was removed in lock state,
                // then posts AppLockPage on the event bus and to the analytics fallback.
                if (SecurityHelper.isSimLocked()) {
                    val xx = "locked by sim, clear lock flag"
                    AppLog.debug(TAG, xx)
                    AppLog.debug("TMMSLDP", "boot receiver, $xx")
                    SecurityHelper
                        .setSimCardRemovedInLockState(
                            true,
                        )
                    val eventBus = EventBusHolder.getEventBus()
                    EventBus.post(eventBus, AppLockPage())
                    AnalyticsTrackerFallback.dispatch(
                        SssHelper.current(),
                        AppLockPage(),
                    )
                } else {
                    AppLog.debug(
                        TAG,
                        "need lock:" +
                            SecurityHelper.isLocked(),
                    )
                }

                var airplaneMode = false
                // A missing setting defaults to 0, which counts as airplane mode off.
                if (Settings.Global.getInt(
                        context.contentResolver,
                        Settings.Global.AIRPLANE_MODE_ON,
                        0,
                    ) != 0
                ) {
                    airplaneMode = true
                }
                // In airplane mode, the SIM-locked handling is repeated and a reboot location
                // upload is requested on every device.
                if (airplaneMode) {
                    AppLog.warn(
                        TAG,
                        "airplane mode is on, don't " +
                            "start sim card lock task now",
                    )
                    if (SecurityHelper.isSimLocked()) {
                        SecurityHelper
                            .setSimCardRemovedInLockState(
                                true,
                            )
                        val eventBus = EventBusHolder.getEventBus()
                        EventBus.post(eventBus, AppLockPage())
                        AnalyticsTrackerFallback.dispatch(
                            SssHelper
                                .current(),
                            AppLockPage(),
                        )
                    }

                    UploadRebootLocationReceiver.sendRebootUpload(context)
                } else {
                    // Outside airplane mode, the upload happens only when LDP is visible and
                    // feature 3 is enabled. For example, a phone with LDP enabled skips the
                    // upload, while a tablet without telephony uploads.
                    val ldpEnable: Boolean = (
                        !ABTest
                            .shouldHideLDPFeature() &&
                            FeatureGate
                                .isEnabled(
                                    3,
                                    context,
                                )
                    )
                    val hasTel: Boolean = DeviceUtil2.isPhoneDevice(context)
                    val logstr = "ldp feature enable:$ldpEnable"
                    AppLog.debug(TAG, logstr)
                    val logstr_4 = "telephone exist:$hasTel"
                    AppLog.debug(TAG, logstr_4)
                    if (ldpEnable && !hasTel) {
                        val debug_str = "upload location for non-tel device"
                        AppLog.debug(TAG, debug_str)
                        UploadRebootLocationReceiver.sendRebootUpload(context)
                    }
                }
            }
            // Reached for every action that passed the EULA and manager checks, whichever branches
            // above ran.
            ServiceConfig.initString(context)
            val intent_service: Intent = Intent()
            intent_service.setClass(
                context,
                NetworkCommunicationService::class.java,
            )
            // The intent carries only the target component, with no action or extras.
            NetworkCommunicationService.runIntentInService(context, intent_service)
        }
    }

    companion object {
        @JvmField
        val TAG: String = AppLog.tagOf(TmmsBootReceiver::class.java)

        @JvmField
        var serviceInitialized: Boolean = false

        @JvmStatic
        fun registerUpdateAlarm(context: Context, networkJobManager: NetworkJobManager?) {
            AppLog.debug(TAG, "start to registerUpdateAlarm")
            if (networkJobManager == null || networkJobManager.isEOS) {
                return
            }
            if (FeatureGate.isEnabled(1, context)) {
                AlarmScheduler.setUpdateCheckAlarm(context, false)
            } else {
                val xx = "do not register alarm to do update when threat scan is disabled"
                AppLog.debug(TAG, xx)
            }
        }

        @JvmStatic
        @Synchronized
        fun initService(context: Context, networkJobManager: NetworkJobManager?, intentAction: String?) {
            AppLog.debug(TAG, "start to initService")
            if (networkJobManager == null ||
                !PreferenceHelper.getInstance(context).getEulaAccepted()
            ) {
                return
            }
            if (serviceInitialized) {
                return
            }
            serviceInitialized = true
            if (!PrefsHolder.shouldSkipMainService()) {
                MainService.startWithNotification(
                    context,
                    "set",
                    intentAction,
                )
            }
        }
    }
}
