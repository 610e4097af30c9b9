/*
 * Runs the reminder sequence behind FraudScamReminderMgr.checkReminders after a short delay, and
 * only for a license that is not expired and has bizType "T" or "F". All four stages follow one
 * pattern on the shared MMKV store. While the stage's feature is off, the first run records a
 * start time. A later run, once the A/B-tested number of days has passed, sets the stage's shown
 * flag, resets the start time to -1 and posts a notification. Showing one stage can start the next
 * stage's countdown. shownReminder, set by the Web Guard and Fraud Buster stages, blocks every
 * stage after them in that run.
 */
package app.util

import category.CategorySelection
import com.pelsavio.tmmspersonal.R

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.license.LicenseUtils
import app.util.AppUtils
import hub.config.HubFeatureFlags
import kotlinx.coroutines.delay

// Checks the reminders in order (Web Guard, Fraud Buster, app notifications, Pay Guard);
// a later one is skipped once an earlier one has shown its notification.
suspend fun reminderCheckCoroutine() {
    // Waits 2 seconds before reading any state; the caller has already moved this onto the IO
    // dispatcher.
    delay(2000)
    var shownReminder = false
    val reminderStore = FraudScamReminderMgr.reminderStore
    val isExpired = LicenseUtils.isLicenseExpired(AppGlobals.appContext)
    val bizType = NetworkJobManager.getInstance(AppGlobals.appContext).licenseStatus.bizType
    // Any bizType other than exactly "T" or "F", including null, makes canReminder false, and the
    // whole body is skipped.
    val canReminder = !isExpired && ("T" == bizType || "F" == bizType)
    Logger2.log(FraudScamReminderMgr.TAG, "check license status ($canReminder): isExpired:$isExpired, bizType:$bizType")

    if (canReminder) {
        // One timestamp for the whole run, so every stage compares against, and seeds start times
        // with, the same now.
        val now = System.currentTimeMillis()
        // Web Guard stage: runs until its shown flag is set, and advances only while
        // CategorySelection.isEnabled() is false.
        if (!reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_SCAM_SHOWN, false)) {
            Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) never shown.")
            val scamEnabled = CategorySelection.isEnabled()
            if (!scamEnabled) {
                Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) disabled.")
                // The first run that finds the feature off only records the start time, so the
                // notification needs at least one later run. Any value of 0 or less, including the
                // -1 default, counts as unset.
                if (FraudScamReminderMgr.getFirstScamRecordTime() <= 0) {
                    Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) reminder start time not set, set as $now.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_SCAM_RECORD_TIME, now)
                } else if (now - FraudScamReminderMgr.getFirstScamRecordTime() >= ABTest.fraudScamReminderDays() * 24 * 60 * 60 * 1000L) {
                    // Due once now minus the start time reaches the day count in milliseconds.
                    // With 3 days that is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. The logged
                    // wait converts back to days, for example 172,800,000 / 86400 / 1000 = 2.0.
                    Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) reminder start, wait duration:${(now - FraudScamReminderMgr.getFirstScamRecordTime()) / 86400f / 1000f}" + " days.")
                    // Setting the flag and resetting the start time to -1 means later runs skip
                    // this stage, even if the feature stays off.
                    reminderStore.encode(FraudScamReminderMgr.KEY_IS_SCAM_SHOWN, true)
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_SCAM_RECORD_TIME, -1L)
                    val context = AppGlobals.appContext
                    // This reminder's request code and notification id; cancelling before notify
                    // replaces any earlier notification with that id.
                    val requestCode = 62141
                    val intent = Intent(context, ContentShieldActivity::class.java)
                    intent.putExtra(FraudScamReminderMgr.K_FROM_REMINDER, true)
                    val notification: Notification = FraudScamReminderMgr.buildNotification(context, requestCode, R.string.notification_fraud_scam_reminder_title, R.string.notification_fraud_scam_reminder_content, intent)
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(requestCode)
                    nm.notify(requestCode, notification)
                    FireBaseTracker.getInstance(context.applicationContext).trackReminderNotiShown("scam")
                    Logger2.log(FraudScamReminderMgr.TAG, "show scam (web guard) remind notification.")
                    // Blocks the Fraud Buster, app-notification and Pay Guard stages for the rest
                    // of this run.
                    shownReminder = true

                    // Starts the Fraud Buster countdown right away when its check is off and it
                    // has not been shown, so it can come due later without a separate seeding run.
                    // An existing start time is kept.
                    val isAccEnabled = FraudScamReminderMgr.isNotiEnabled()
                    val isFraudShown = reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_FRAUD_SHOWN, false)
                    if (!isAccEnabled && !isFraudShown) {
                        Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) disabled.")
                        if (FraudScamReminderMgr.getFirstFraudRecordTime() <= 0) {
                            Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) reminder start time not set, set as $now.")
                            reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_FRAUD_RECORD_TIME, now)
                        }
                    }
                } else {
                    Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) reminder not start, wait duration:${(now - FraudScamReminderMgr.getFirstScamRecordTime()) / 86400f / 1000f}" + " days.")
                }
            } else {
                Logger2.log(FraudScamReminderMgr.TAG, "scam (Web Guard) already enabled.")
            }
        }

        // Snapshot of shownReminder taken before this stage, so it reflects only the Web Guard
        // stage.
        val alreadyScam = shownReminder
        val isFraudShown = reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_FRAUD_SHOWN, false)
        // Runs only when CategorySelection.isEnabled() is true, which is the reverse of the Web Guard stage's condition,
        // and only when nothing was shown above.
        if (!alreadyScam && !isFraudShown && CategorySelection.isEnabled()) {
            Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) shown? ${reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_FRAUD_SHOWN, false)}")
            // Advances only while FraudScamReminderMgr.isNotiEnabled() is false. The timing
            // repeats the Web Guard pattern with this stage's own keys.
            if (!FraudScamReminderMgr.isNotiEnabled()) {
                Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) disabled.")
                if (FraudScamReminderMgr.getFirstFraudRecordTime() <= 0) {
                    Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) reminder start time not set, set as $now.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_FRAUD_RECORD_TIME, now)
                } else if (now - FraudScamReminderMgr.getFirstFraudRecordTime() >= ABTest.fraudScamReminderDays() * 24 * 60 * 60 * 1000L) {
                    Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) reminder start, wait duration:${(now - FraudScamReminderMgr.getFirstFraudRecordTime()) / 86400f / 1000f}" + " days.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_IS_FRAUD_SHOWN, true)
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_FRAUD_RECORD_TIME, -1L)
                    val context = AppGlobals.appContext
                    // This reminder's request code and notification id.
                    val requestCode = 62142
                    // With call blocking included, the title, the content and tab index 1 select
                    // the messages variant; otherwise the defaults and tab 0 are used.
                    val title = if (HubFeatureFlags.isIncludingCallBlock()) R.string.notification_fraud_reminder_title_messages else R.string.notification_fraud_reminder_title
                    val content = if (HubFeatureFlags.isIncludingCallBlock()) R.string.notification_fraud_reminder_content_messages else R.string.notification_fraud_reminder_content
                    val intent = Intent(context, SymeNixActivity::class.java)
                    intent.putExtra(FraudScamReminderMgr.K_FROM_REMINDER, true)
                    intent.putExtra("tab_index", if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0)
                    val notification: Notification = FraudScamReminderMgr.buildNotification(context, requestCode, title, content, intent)
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(requestCode)
                    nm.notify(requestCode, notification)
                    FireBaseTracker.getInstance(context.applicationContext).trackReminderNotiShown("fraud")
                    Logger2.log(FraudScamReminderMgr.TAG, "show fraud (fraud buster) remind notification.")
                    // Blocks the app-notification and Pay Guard stages for the rest of this run.
                    shownReminder = true

                    // Seeds the app-notification start time only when isNotificationStatusOn
                    // reports false and that reminder has not been shown.
                    if (!com.google.common.util.concurrent.e_2.isNotificationStatusOn(AppGlobals.appContext) && !reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_NOTI_FRAUD_SHOWN, false)) {
                        Logger2.log(FraudScamReminderMgr.TAG, "noti fraud disabled.")
                        if (FraudScamReminderMgr.getFirstNotiFraudTime() <= 0) {
                            Logger2.log(FraudScamReminderMgr.TAG, "noti fraud reminder start time not set, set as $now.")
                            reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_NOTI_FRAUD_TIME, now)
                        }
                    }
                } else {
                    Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) reminder not start, wait duration:${(now - FraudScamReminderMgr.getFirstFraudRecordTime()) / 86400f / 1000f}" + " days.")
                }
            } else {
                Logger2.log(FraudScamReminderMgr.TAG, "fraud (Fraud Buster) already enabled.")
            }
        }

        // Snapshot after the first two stages; true if either of them showed.
        val alreadyFraud = shownReminder
        val isNotiFraudShown = reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_NOTI_FRAUD_SHOWN, false)
        // Requires isNotiEnabled() to be true, the reverse of the Fraud Buster stage's inner
        // check, so this stage can advance only once that check is on.
        if (!alreadyFraud && !isNotiFraudShown && FraudScamReminderMgr.isNotiEnabled()) {
            Logger2.log(FraudScamReminderMgr.TAG, "noti fraud shown? ${reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_NOTI_FRAUD_SHOWN, false)}")
            // Advances only while isNotificationStatusOn reports false.
            if (!com.google.common.util.concurrent.e_2.isNotificationStatusOn(AppGlobals.appContext)) {
                Logger2.log(FraudScamReminderMgr.TAG, "noti fraud disabled.")
                if (FraudScamReminderMgr.getFirstNotiFraudTime() <= 0) {
                    Logger2.log(FraudScamReminderMgr.TAG, "noti fraud reminder start time not set, set as $now.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_NOTI_FRAUD_TIME, now)
                } else if (now - FraudScamReminderMgr.getFirstNotiFraudTime() >= ABTest.fraudScamReminderDays() * 24 * 60 * 60 * 1000L) {
                    Logger2.log(FraudScamReminderMgr.TAG, "noti fraud reminder start, wait duration:${(now - FraudScamReminderMgr.getFirstNotiFraudTime()) / 86400f / 1000f}" + " days.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_IS_NOTI_FRAUD_SHOWN, true)
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_NOTI_FRAUD_TIME, -1L)
                    val context = AppGlobals.appContext
                    // Posts through showFraudAppNotification, which uses request code 62143 and
                    // records the "app_notification" event. This stage leaves shownReminder
                    // unchanged.
                    FraudScamReminderMgr.showFraudAppNotification(context)

                    // Seeds the Pay Guard start time when app.billing2.AppUtils.canRunProtection
                    // reports false and Pay Guard has not been shown.
                    if (!app.billing2.AppUtils.canRunProtection(AppGlobals.appContext) && !reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_PGM_SHOWN, false)) {
                        Logger2.log(FraudScamReminderMgr.TAG, "pgm disabled.")
                        if (FraudScamReminderMgr.getFirstPgmTime() <= 0) {
                            Logger2.log(FraudScamReminderMgr.TAG, "pgm reminder start time not set, set as $now.")
                            reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_PGM_TIME, now)
                        }
                    }
                } else {
                    Logger2.log(FraudScamReminderMgr.TAG, "noti fraud reminder not start, wait duration:${(now - FraudScamReminderMgr.getFirstNotiFraudTime()) / 86400f / 1000f}" + " days.")
                }
            } else {
                Logger2.log(FraudScamReminderMgr.TAG, "noti fraud already enabled.")
            }
        }

        val alreadyNotiFraud = shownReminder
        val isPgmShown = reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_PGM_SHOWN, false)
        // Requires isNotificationStatusOn to be true, the reverse of the previous stage's inner
        // check. Within a run, only the Web Guard or Fraud Buster stage showing blocks it.
        if (!alreadyNotiFraud && !isPgmShown && com.google.common.util.concurrent.e_2.isNotificationStatusOn(AppGlobals.appContext)) {
            Logger2.log(FraudScamReminderMgr.TAG, "pgm shown? ${reminderStore.decodeBool(FraudScamReminderMgr.KEY_IS_PGM_SHOWN, false)}")
            // Advances only while canRunProtection reports false; the timing follows the same
            // pattern with the Pay Guard keys.
            if (!app.billing2.AppUtils.canRunProtection(AppGlobals.appContext)) {
                Logger2.log(FraudScamReminderMgr.TAG, "pgm disabled.")
                if (FraudScamReminderMgr.getFirstPgmTime() <= 0) {
                    Logger2.log(FraudScamReminderMgr.TAG, "pgm reminder start time not set, set as $now.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_PGM_TIME, now)
                } else if (now - FraudScamReminderMgr.getFirstPgmTime() >= ABTest.fraudScamReminderDays() * 24 * 60 * 60 * 1000L) {
                    Logger2.log(FraudScamReminderMgr.TAG, "pgm reminder start, wait duration:${(now - FraudScamReminderMgr.getFirstPgmTime()) / 86400f / 1000f}" + " days.")
                    reminderStore.encode(FraudScamReminderMgr.KEY_IS_PGM_SHOWN, true)
                    reminderStore.encode(FraudScamReminderMgr.KEY_FIRST_PGM_TIME, -1L)
                    val context = AppGlobals.appContext
                    // Pay Guard request code and notification id; the notification opens
                    // EvriVoActivity.
                    val requestCode = 62144
                    val intent = Intent(context, EvriVoActivity::class.java)
                    intent.putExtra(FraudScamReminderMgr.K_FROM_REMINDER, true)
                    val notification: Notification = FraudScamReminderMgr.buildNotification(context, requestCode, R.string.notification_reminder_pgm_title, R.string.notification_reminder_pgm_content, intent)
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(requestCode)
                    nm.notify(requestCode, notification)
                    // Records the "pay_guard" event only after the notification has been posted.
                    FireBaseTracker.getInstance(context.applicationContext).trackReminderNotiShown("pay_guard")
                    Logger2.log(FraudScamReminderMgr.TAG, "show pay guard remind notification.")
                } else {
                    Logger2.log(FraudScamReminderMgr.TAG, "pgm reminder not start, wait duration:${(now - FraudScamReminderMgr.getFirstPgmTime()) / 86400f / 1000f}" + " days.")
                }
            } else {
                Logger2.log(FraudScamReminderMgr.TAG, "pgm already enabled.")
            }
        }
    }
}
