/*
 * Handles several broadcasts with one receiver class, where the kind fixed at construction picks
 * the onReceive branch. Kind 0 shows a success or error toast for a key reset result. Kinds 1 and
 * 2 react to system dialogs closed by the home or recent-apps key. Kind 3 starts the monitor
 * service, and any other kind reacts to clock and date changes. Nothing is kept between calls;
 * each broadcast is handled from its intent and the singletons it touches.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.broadcast.DateChangeWorker
import com.pelsavio.tmmssuite.common.MonitorEnsureRunningService
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import debug.DebugLog
import app.inappupdate.DateChangeRequest
import app.log.AppGlobals
import app.log.Logger2
import app.login.FeedbackPopups
import app.prefs.PrefsHolder
import strings.StringUtils2
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager

/**
 * kind never changes for an instance, so each behaviour needs its own registered instance; every
 * value outside 0 to 3 falls to the clock branch.
 */
class BroadcastHandler(val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                val focusChangeString = "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ"
                // Any action other than this exact success string, including a null one, shows the
                // error toast.
                if (focusChangeString == intent!!.action) {
                    val activity = context!!
                    Toast.makeText(activity, activity.getString(R.string.superkey_reset_ok),
                            Toast.LENGTH_LONG).show()
                } else {
                    val activity = context!!
                    Toast.makeText(activity, activity.getString(R.string.error_recover),
                            Toast.LENGTH_LONG).show()
                }
            }
            1 -> {
                val action = intent!!.action

                if (action!!.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    val reason = intent.getStringExtra("reason")
                    DebugLog.logValue("system dialog:", reason, "FeatureDemoBackView")

                    // Only these two reasons reach the call below; any other reason is only logged
                    // above.
                    if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                        com.bumptech.glide.manager.s_2.b()
                    }
                }
            }
            2 -> {
                val action = intent?.action
                // This branch does nothing when the intent or its action is null.
                if (StringUtils2.areEqual(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, false) && intent != null) {
                    val reason = intent.getStringExtra("reason")
                    if (reason != null) {
                        val hashCode = reason.hashCode()
                        // The hash code is only a quick filter; each path still compares the
                        // string with equals, so popups close only for the two accepted reasons.
                        if (hashCode != 350448461) {
                            if (hashCode == 1092716832 && reason.equals("homekey")) {
                                FeedbackPopups.dismissPopups()
                            }
                        } else if (reason.equals("recentapps")) {
                            FeedbackPopups.dismissPopups()
                        }
                    }
                }
            }
            3 -> {
                try {
                    // startService may throw IllegalStateException when the app may not start a
                    // service at that moment; the inner catch prints it and the receiver returns
                    // normally.
                    if (context != null && Logger2.shouldEnsureMonitor(context)) {
                        val wifiKeepAliveIntent = Intent(context, MonitorEnsureRunningService::class.java)

                        wifiKeepAliveIntent.action = "com.pelsavio.tmms.monitor_ensure"
                        try {
                            context.startService(wifiKeepAliveIntent)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                if (context != null && intent != null && intent.action != null) {
                    val action = intent.action
                    if ((action == Intent.ACTION_TIME_CHANGED)
                            || (action == Intent.ACTION_DATE_CHANGED)) {
                        Logger2.debug("TMMS", "time changed!")

                        Logger2.info("DateChangeWorker", "DateChangeWorker-scheduled")

                        val requestBuilder = OneTimeWorkRequest.Builder(DateChangeWorker::class.java)
                                .addTag("date_change")

                        // Expedited work exists only from Android 12 (API 31); DROP_WORK_REQUEST
                        // drops the request instead of running it as normal work when the
                        // expedited quota is used up.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            requestBuilder.setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
                        }

                        // The work is enqueued through the app-wide context, not the receiver's
                        // own context.
                        val appEntry = AppGlobals.appContext!!
                        WorkManager.getInstance(appEntry).enqueue(requestBuilder.build())

                        EventBus.post(EventBusHolder.get(), DateChangeRequest())

                        // Reset the report start time when the clock was moved back before it
                        if (System.currentTimeMillis() < PrefsHolder.prefs.getLong("report_valid_data_start_time", -1L)) {
                            // Worked example: with a stored start of 1,000,000 ms and the clock
                            // set back to 900,000 ms, the start becomes the current time. The -1
                            // default for a missing key is below any current time, so a missing
                            // key is never written here.
                            val now = System.currentTimeMillis()
                            PrefsHolder.prefs.putLong("report_valid_data_start_time", now)
                        }
                    }
                }
            }
        }
    }
}
