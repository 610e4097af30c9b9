/*
 * Schedules and posts one-time reminder notifications, keeping their state in a persisted MMKV
 * store. checkReminders is the entry point: unless the A/B-tested day count is zero or less, it
 * runs reminderCheckCoroutine on the IO dispatcher. That coroutine reads and writes the shown
 * flags and start times through the keys and getters declared here. buildNotification turns a
 * title, a content resource and a target Intent into a notification, which callers cancel and then
 * post under the same request code; showFraudAppNotification is one such caller.
 */
package app.util

import com.pelsavio.tmmspersonal.R

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.Logger2
import app.accessibility.AccessibilityBatchConfig
import app.browserhistory.MpaNetworkUtils
import app.callblock.CallBlockUtil
import app.callblock4.EmergencyContactStore
import app.permission.util.SystemUtils
import app.notification.NotificationDispatcher
import hub.config.HubFeatureFlags
import tls.platform.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FraudScamReminderMgr {

    const val TAG = "FraudScamReminderMgr"
    /**
     * Boolean extra set to true on each reminder Intent built in this code, so the opened screen
     * can tell it was reached from a reminder.
     */
    const val K_FROM_REMINDER = "k_from_reminder"

    /**
     * Each reminder has a pair of keys: an is_*_shown flag, after which the coroutine skips that
     * reminder, and a first_*_time start time in milliseconds, where -1 means not started.
     */
    const val KEY_IS_SCAM_SHOWN = "is_scam_shown"
    const val KEY_FIRST_SCAM_RECORD_TIME = "first_scam_record_time"
    const val KEY_IS_FRAUD_SHOWN = "is_fraud_shown"
    const val KEY_FIRST_FRAUD_RECORD_TIME = "first_fraud_record_time"
    const val KEY_IS_NOTI_FRAUD_SHOWN = "is_noti_fraud_shown"
    const val KEY_FIRST_NOTI_FRAUD_TIME = "first_noti_fraud_time"
    const val KEY_IS_PGM_SHOWN = "is_pgm_shown"
    const val KEY_FIRST_PGM_TIME = "first_pgm_time"

    /**
     * Opened by ID, so values persist across runs; reminderCheckCoroutine works on this same
     * instance.
     */
    val reminderStore: MMKV = MMKV.mmkvWithID("fraud_scam_reminder")

    /**
     * Each getter returns -1 when the key is absent, and callers treat any value of 0 or less as
     * not set.
     */
    fun getFirstFraudRecordTime() = reminderStore.decodeLong(KEY_FIRST_FRAUD_RECORD_TIME, -1L)

    fun getFirstNotiFraudTime() = reminderStore.decodeLong(KEY_FIRST_NOTI_FRAUD_TIME, -1L)

    fun getFirstPgmTime() = reminderStore.decodeLong(KEY_FIRST_PGM_TIME, -1L)

    fun getFirstScamRecordTime() = reminderStore.decodeLong(KEY_FIRST_SCAM_RECORD_TIME, -1L)

    /**
     * The check depends on the build. With call blocking included, it needs both the call-block
     * permissions and the should_show_notification flag in EmergencyContactStore. Otherwise only
     * AccessibilityBatchConfig.isEnabled() counts.
     */
    fun isNotiEnabled(): Boolean {
        return if (HubFeatureFlags.isIncludingCallBlock()) {
            CallBlockUtil.hasCallBlockPermissions() &&
                    EmergencyContactStore.store.getBoolean("should_show_notification", false)
        } else {
            AccessibilityBatchConfig.isEnabled()
        }
    }

    /**
     * Returns at once when the day count is 0 or less, so no start time is recorded and no
     * reminder shows. Otherwise the check runs asynchronously in AppScope, and this call returns
     * before it finishes.
     */
    @JvmStatic fun checkReminders() {
        if (ABTest.fraudScamReminderDays() <= 0) {
            Logger2.log(TAG, "reminder days <= 0, skip checking.")
            return
        }

        AppScope.getScope().launch(Dispatchers.IO) {
            reminderCheckCoroutine()
        }
    }

    @JvmStatic fun refresh() = checkReminders()

    /**
     * 62143 serves as both the PendingIntent request code and the notification id. Cancelling
     * first removes any earlier notification with that id before the new one is posted.
     */
    fun showFraudAppNotification(context: Context) {
        val requestCode = 62143
        val intent = Intent(context, SymeNixActivity::class.java)
        intent.putExtra(K_FROM_REMINDER, true)
        // Opens SymeNixActivity on the tab returned by MpaNetworkUtils.getPremiumTabIndex().
        intent.putExtra("tab_index", MpaNetworkUtils.getPremiumTabIndex())
        val notification = buildNotification(context, requestCode, R.string.notification_fraud_reminder_title_2, R.string.notification_fraud_reminder_content_app_noti_secondary, intent)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(requestCode)
        nm.notify(requestCode, notification)
        FireBaseTracker.getInstance(context.applicationContext).trackReminderNotiShown("app_notification")
        Logger2.log(TAG, "show fraud (fraud buster app notification) remind notification.")
    }

    /**
     * title and content are string resource ids. Their entry names, not their text, go to
     * SystemUtils and NotificationDispatcher, while the builder gets the resolved strings.
     */
    fun buildNotification(context: Context, requestCode: Int, title: Int, content: Int, intent: Intent): Notification {
        val titleStr = context.resources.getResourceEntryName(title)
        val contentStr = context.resources.getResourceEntryName(content)
        SystemUtils.putNotificationExtras(requestCode, titleStr, contentStr, intent)

        val pi: PendingIntent
        val mutableFlag: Int
        // From API 23 the PendingIntent is made immutable. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per request code and replaces its extras with this intent's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mutableFlag = PendingIntent.FLAG_IMMUTABLE
            pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutableFlag)
        } else {
            pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val builder = NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE")
        builder.setTicker(context.getString(R.string.notification_fraud_scam_reminder_title))
        AppUtils.applyNotificationStyle(1, builder, context)
        // Auto-cancel removes the notification when the user taps it, which fires the content
        // intent.
        builder.setAutoCancel(true)
        builder.setContentIntent(pi)
        builder.setContentTitle(context.resources.getString(title))
        builder.setContentText(context.resources.getString(content))
        SystemUtils.applyDeleteIntent(requestCode, titleStr, contentStr, builder)

        // Besides building, this also passes the request code, entry names and intent to
        // NotificationDispatcher; callers still post the returned notification themselves.
        NotificationDispatcher.showNotificationWithIntentType(requestCode, -1, titleStr, contentStr, intent, 1, true, 3)
        return builder.build()
    }
}
