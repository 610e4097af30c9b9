/*
 * Handles broadcasts for a MainService in one of two modes chosen by type. Mode 0 checks the
 * airplane mode setting and, when it is off, reschedules the service's taskRunner on its handler.
 * The other mode queues WorkManager jobs on screen on and off, with a coroutine fallback if
 * WorkManager is unavailable. On screen on it also advances day counters in PrefsHolder.store and
 * sends messages to service.initHandler; on unlock it starts a background task and checks the
 * Wi-Fi alert state.
 */
package app.hub2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.Logger2
import app.task2.BackgroundTask
import app.util3.ScreenOffWorker
import app.util3.ScreenOnWorker
import category.CategorySelection
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.broadcast.MainServiceScreenOffWorker
import com.pelsavio.tmmssuite.broadcast.MainServiceScreenOnWorker
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.service.TmmsBootReceiver
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity
import com.pelsavio.tmmssuite.service.PreferenceHelper
import common.CommonUtils
import kotlinx.coroutines.launch
import app.prefs.PrefsHolder
import app.billing2.AppUtils
import tls.platform.AppScope

/**
 * Type 0 reacts to airplane mode changes; any other type reacts to screen on/off and user present.
 */
class ScreenReceiver(
    val service: MainService,
    val type: Int
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // In mode 0, context and intent are dereferenced with !!, so this mode needs both to be
        // non-null.
        if (type == 0) {
            if (Settings.Global.getInt(
                    context!!.contentResolver,
                    "airplane_mode_on",
                    0
                ) != 0
            ) {
                Logger2.logTagged(
                    TmmsBootReceiver.TAG,
                    "MainService Received: " + intent!!.action + ": On"
                )
            } else {
                Logger2.logTagged(TmmsBootReceiver.TAG, "MainService Received: " + intent!!.action + ": Off")
                // Removing before posting leaves at most one pending taskRunner, so a burst of
                // broadcasts ends in one run 10 seconds after the last one. The handler lock keeps
                // the two steps together.
                synchronized(service.handler) {
                    service.handler.removeCallbacks(service.taskRunner)
                    service.handler.postDelayed(service.taskRunner, 10000)
                }
            }
        } else if (context != null && intent != null && intent.action != null) {
            val action = intent.action
            Logger2.debugTagged("MainService", "ScreenReceiver:" + action)
            if ("android.intent.action.SCREEN_ON" == action) {

                val screenOnBuilder = OneTimeWorkRequest.Builder(
                    MainServiceScreenOnWorker::class.java
                ).addTag("screen_on")


                // From Android S the request is expedited, and if expedited quota is used up it
                // runs as normal work instead of being dropped.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                       screenOnBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }

                try {
                    WorkManager.getInstance(AppGlobals.appContext!!).enqueue(screenOnBuilder.build())
                }catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                    AppScope.getScope().launch { ScreenOnWorker.run() }
                }




                val installTime: Long
                // pastday_for_iap counts days starting at 1 and is advanced only while account
                // setup is not completed. installTime holds the current time.
                var pastDayForIap = PrefsHolder.store.getInt("pastday_for_iap", 1)
                if (!PreferenceHelper.getInstance(context).isSetupAccountCompleted()) {
                    installTime = System.currentTimeMillis()
                    val currentDayForIap = PrefsHolder.store.getLong("current_day_iap", 0)
                    // The counter advances only after a check has already been made
                    // (is_iap_notif_check true) and the stored day differs from now. Advancing
                    // clears the flag so a new check can happen.
                    if (PrefsHolder.store.getBoolean("is_iap_notif_check", false)
                        && !AppUtils.isSameDay(installTime, currentDayForIap)
                    ) {
                        Logger2.logMessage("Not same day.day++")
                        PrefsHolder.store.putInt("pastday_for_iap", ++pastDayForIap)
                        PrefsHolder.store.putLong("current_day_iap", installTime)
                        PrefsHolder.store.putBoolean("is_iap_notif_check", false)
                    }

                    Logger2.logMessage("Past day is:$pastDayForIap")
                    // At most one check runs until the counter next advances: it needs first use
                    // to be over and the flag clear, and it sets the flag at once.
                    if (!PrefsHolder.store.getBoolean("is_first_use", true) && (!PrefsHolder.store.getBoolean(
                            "is_iap_notif_check",
                            false
                        ))
                    ) {
                        PrefsHolder.store.putBoolean("is_iap_notif_check", true)
                        // && binds tighter than ||, so the message goes out on days 1, 4 and 7,
                        // and then on days above 20 where day minus 7 is a multiple of 14, that is
                        // 21, 35, 49 and so on. Message what=101 goes to initHandler.
                        if (pastDayForIap == 1 || pastDayForIap == 4 || pastDayForIap == 7 || pastDayForIap > 14 + 6 && (pastDayForIap - 7) % 14 == 0) {
                            Logger2.logMessage("Send msg for show IAP notif")
                            val msg = service.initHandler!!.obtainMessage()
                            msg.what = 101
                            service.initHandler!!.sendMessage(msg)
                        }
                    }
                } else {

                    // Once account setup is completed, the three IAP keys are reset to their
                    // starting values.
                    PrefsHolder.store.putLong("current_day_iap", 0)
                    PrefsHolder.store.putInt("pastday_for_iap", 1)
                    PrefsHolder.store.putBoolean("is_iap_notif_check", false)
                }

                // Runs only while not activated and before the feature demo has been marked shown.
                // The pastDayForIap variable is reused here for the separate
                // past_day_for_feature_demo counter.
                if (!PrefsHolder.isActivated() && !PrefsHolder.store.getBoolean("first_show_for_feature_demo", false)) {
                    pastDayForIap = PrefsHolder.store.getInt("past_day_for_feature_demo", 1)
                    val currentTimeMillis = System.currentTimeMillis()
                    if (!AppUtils.isSameDay(
                            currentTimeMillis,
                            PrefsHolder.store.getLong("current_day_for_feature_demo", 0)
                        )
                    ) {
                        Logger2.logMessage("Feature Demo Not same day.day++")
                        PrefsHolder.store.putInt("past_day_for_feature_demo", ++pastDayForIap)
                        PrefsHolder.store.putLong(
                            "current_day_for_feature_demo",
                            currentTimeMillis
                        )
                    }
                    // Day 5 marks the demo as shown whether or not the message is sent, so it is
                    // considered at most once. Message 102 is sent only when category selection is
                    // off, the accessibility service is not enabled, or on Android 10 and later
                    // when Logger2.isGranted is false.
                    if (pastDayForIap == 5) {
                        Logger2.logMessage("Send msg for show feature demo notification")
                        PrefsHolder.store.putBoolean("first_show_for_feature_demo", true)
                        if (!CategorySelection.isEnabled() || !TmA11yService.isAccessibilityServiceEnabled(
                                TmmsBaseApplication.application
                            ) || DeviceUtil2.isAndroid10OrLater() && !Logger2.isGranted(context)
                        ) {
                            val msg = service.initHandler!!.obtainMessage()
                            msg.what = 102
                            service.initHandler!!.sendMessage(msg)
                        }
                    }
                }
            } else {
                if ("android.intent.action.SCREEN_OFF" == action) {

                    // Mirrors the screen-on path: a work request tagged screen_off, expedited from
                    // S with a non-expedited fallback, and a direct coroutine run of
                    // ScreenOffWorker if WorkManager throws IllegalStateException.
                    val screenOffBuilder = OneTimeWorkRequest.Builder(
                    MainServiceScreenOffWorker::class.java
                ).addTag("screen_off")

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                        screenOffBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    }

                    try {
                        WorkManager.getInstance(AppGlobals.appContext!!).enqueue(screenOffBuilder.build())
                    }catch (e: java.lang.IllegalStateException) {
                        e.printStackTrace()
                        AppScope.getScope().launch { ScreenOffWorker.run() }
                    }


                    // After the screen-off work is queued, a BackgroundTask built with 8 is also
                    // posted to initHandler with a 20 ms delay; initHandler must be non-null here.
                    service.initHandler!!.postDelayed(
                        BackgroundTask(service, 8),
                        20
                    )
                } else if (Intent.ACTION_USER_PRESENT == action) {
                    Logger2.debugMessage("MainService receive ACTION_USER_PRESENT")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val context1: Context = context.applicationContext
                        // startBackgroundTask starts the 500 ms background task only once per
                        // process.
                        CommonUtils.startBackgroundTask(500, context1)
                    }
                    // Runs on every user-present broadcast, on all API levels, unlike the
                    // background task above, which is limited to N and later.
                    WtpWifiAlertActivity.checkAlertStatus(context)
                }
            }
        }
    }
}
