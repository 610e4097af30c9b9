/*
 * Reacts to a broadcast about the accessibility service's state and, when the service is found to
 * be off, posts a notification that opens the system accessibility settings. onReceive ignores the
 * broadcast extra for its decision and re-reads the real state through TmA11yService. It marks
 * VpnUtil as paused, then either clears the notification and schedules a delayed background task,
 * or records the loss, shows the notification and stops the VPN. showA11yLostNotification only
 * posts when the need_show_notification_after_restart flag is set, d_2.a passes, the feature gate
 * allows it and the hour is outside the silent window; inside that window it only sets
 * is_a11y_notification_pending. The WebGuardStore flags are shared by both methods: a posted
 * notification clears need_show_notification_after_restart, and onReceive sets it again afterwards
 * whenever web guard is on.
 */
package com.pelsavio.tmmssuite.consumer.wtp.action

import com.pelsavio.tmmspersonal.R

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import app.teltebex.ui.WebGuardStore
import com.bumptech.glide.d_2
import category.CategorySelection
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import common.CommonUtils
import app.feature.FeatureGate
import app.log.Logger2
import app.notification.NotificationDispatcher
import app.permission.util.SystemUtils
import app.util.AppUtils
import app.util.NotificationSettingsStore
import app.callbacks2.VpnUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class A11yStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppUtils.ensureInitialized(context)
        // The extra defaults to false when absent and is only logged; the branch below uses the
        // state queried from TmA11yService.
        val a11yStatus = intent.getBooleanExtra("EXTRA_STATUS", false)
        Logger2.info("A11yStatusReceiver", "A11y status changed, received status: $a11yStatus")

        val isA11yEnabled = TmA11yService.isAccessibilityServiceEnabled(context)
        Logger2.info("A11yStatusReceiver", "A11y status changed, current status: $isA11yEnabled")

        // Set on every broadcast, whichever way the accessibility state turns out.
        VpnUtil.isPaused = true
        if (isA11yEnabled) {
            // The service is back, so any lost-access notification posted under the same id is
            // removed; a null manager skips this.
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.cancel(A11Y_LOST_NOTIFICATION_ID)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppUtils.shouldCheckVpn(context)) {
                    Logger2.info(
                        "A11yStatusReceiver",
                        "A11y status changed, delay 5 seconds to check vpn service ..."
                    )
                    // 5 * 1000 gives 5000 ms, the 5-second delay named in the log; the application
                    // context is passed rather than the receiver's context.
                    CommonUtils.startBackgroundTask(
                        5 * 1000,
                        context.applicationContext
                    )
                }
            }
        } else {
            Logger2.info("A11yStatusReceiver", "A11y status changed, stop vpn service ...")
            // Tracking failures are caught and printed so they cannot block the notification and
            // the VPN stop that follow.
            try {
                FireBaseTracker.trackNonFetalException(Exception("Accessibility Disconnected"))
                FireBaseTracker.getInstance(context).trackAccessibilityDisconnected()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            showA11yLostNotification(context)
            VpnUtil.stopVpn(context)
        }

        // Runs after either branch, so on the disabled path it sets
        // need_show_notification_after_restart again even if showA11yLostNotification just cleared
        // it, and resets the recorded flag so the next posted notification tracks the loss again.
        if (CategorySelection.isWebGuardOn()) {
            Logger2.debug("A11yNotiManager", "webGuardOn")
            WebGuardStore.prefs.encode("need_show_notification_after_restart", true)
            WebGuardStore.prefs.encode("is_accessibility_lost_issue_recorded", false)
        }
    }

    companion object {
        @JvmStatic
        fun showA11yLostNotification(context: Context) {
            // Cleared first; it is set back to true only when the silent-hours check below defers
            // the notification.
            NotificationSettingsStore.notificationSettingsKv.encode("is_a11y_notification_pending", false)
            val needShowNotificationAfterRestart =
                WebGuardStore.prefs.decodeBool("need_show_notification_after_restart", true)
            Logger2.verbose("A11yNotiManager", "needShowNotificationAfterRestart = $needShowNotificationAfterRestart")
            // The stored flag defaults to true when it was never written; both it and d_2.a must
            // hold or the method ends with only the pending flag cleared.
            val shouldShowA11yNoti = needShowNotificationAfterRestart && d_2.a(context)
            Logger2.verbose("A11yNotiManager", "shouldShowA11yNoti = $shouldShowA11yNoti")
            if (shouldShowA11yNoti) {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                val title = context.getString(2131887476 /* R.string.tm_acc_service */)
                val description = context.getString(
                    2131886094 /* R.string.acc_lost */,
                    context.getString(2131886337 /* R.string.tmmssuite_service_name */)
                )
                // Extras are stored before the manager and feature checks, so they are recorded
                // even when those checks end the method early.
                SystemUtils.putNotificationExtras(A11Y_LOST_NOTIFICATION_ID, title, description, intent)

                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as
                        NotificationManager?
                if (manager == null || !FeatureGate.isAllowed(9, context)) {
                    return
                }

                Logger2.info("CSUtil", "setNotification, condition matched")
                // From API 23 the PendingIntent is made immutable; FLAG_UPDATE_CURRENT with the
                // fixed request code updates the extras of an earlier matching PendingIntent
                // instead of creating another.
                val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context, A11Y_LOST_NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    PendingIntent.getActivity(context, A11Y_LOST_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                }
                val builder = NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE")
                builder.setTicker(title)
                AppUtils.applyNotificationStyle(3, builder, context)
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                AppUtils.setNotificationContent(builder, title, description, pi)
                SystemUtils.applyDeleteIntent(A11Y_LOST_NOTIFICATION_ID, title, description, builder)

                val notification = builder.build()
                // Assigned rather than or-ed, so this replaces any flags the builder set.
                notification.flags = Notification.FLAG_AUTO_CANCEL
                // During the silent hours the notification is only marked as pending
                try {
                    val sdf = SimpleDateFormat("HH", Locale.getDefault())
                    val currentLocalTime = Calendar.getInstance().time
                    val hour = sdf.format(currentLocalTime).toInt()
                    val notificationKv = NotificationSettingsStore.notificationSettingsKv
                    // When start is greater than end the window wraps past midnight: with the
                    // defaults 22 and 6, hour 23 passes hour >= 22 and hour 3 passes hour <= 6,
                    // while hour 12 passes neither. Otherwise the window lies within one day, e.g.
                    // start 1 and end 5 silences hours 1 to 5; both ends are inclusive.
                    if (notificationKv.decodeInt("silent_mode_start_hour", 22) > notificationKv.decodeInt("silent_mode_end_hour", 6)) {
                        if (hour >= notificationKv.decodeInt("silent_mode_start_hour", 22)
                                || hour <= notificationKv.decodeInt("silent_mode_end_hour", 6)) {
                            NotificationSettingsStore.notificationSettingsKv.encode("is_a11y_notification_pending", true)
                            return
                        }
                    } else {
                        val startHour = notificationKv.decodeInt("silent_mode_start_hour", 22)
                        if (hour <= notificationKv.decodeInt("silent_mode_end_hour", 6)
                                && startHour <= hour) {
                            NotificationSettingsStore.notificationSettingsKv.encode("is_a11y_notification_pending", true)
                            return
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // Posted directly here and then also handed to NotificationDispatcher with the
                // same id, texts and intent.
                manager.notify(A11Y_LOST_NOTIFICATION_ID, notification)

                NotificationDispatcher.showNotification(A11Y_LOST_NOTIFICATION_ID, 2131231363 /* R.drawable.ic_action_warning */,
                        title, description,
                        true, true, false, false, "",
                        "", intent, true, 2)

                FireBaseTracker.getInstance(context).trackFeatureNotiReceive("AccessibiltyLost")
                Logger2.debug("A11yNotiManager", "a11yLostNotificationFired")
                // trackA11yRealLost fires only once until onReceive sets
                // is_accessibility_lost_issue_recorded back to false while web guard is on.
                val isRecorded = WebGuardStore.prefs.decodeBool("is_accessibility_lost_issue_recorded", false)
                if (!isRecorded) {
                    Logger2.debug("A11yNotiManager", "a11yLostNotificationFired, should record a11y lost")
                    WebGuardStore.prefs.encode("is_accessibility_lost_issue_recorded", true)
                    FireBaseTracker.getInstance(context).trackA11yRealLost()
                }
                // Blocks further notifications until the flag is set to true again, as onReceive
                // does when web guard is on.
                WebGuardStore.prefs.encode("need_show_notification_after_restart", false)
            }
        }

        /**
         * One id used for cancel, notify, the PendingIntent request code and the stored extras, so
         * all of them refer to the same notification.
         */
        private const val A11Y_LOST_NOTIFICATION_ID = 8180
    }
}
