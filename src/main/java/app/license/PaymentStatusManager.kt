/*
 * Turns stored subscription notifications into one user-facing status at a time. The type of the
 * newest relevant notification drives processPendingNotifications. It posts a grace-period,
 * account-hold, paused or payment-fixed system notification, and boolean flags in statusStore make
 * each state announced once until the state changes. Each issue notification sets its own notified
 * and pop-pending flags and clears the fixed flags; the fixed notification does the reverse, so
 * the cycle can repeat. Canceled, revoked or expired subscriptions stop all scheduled WorkManager
 * work. Activities call showStatusPopupIfNeeded to show a hold or paused dialog, which also
 * withdraws the system notification.
 */
package app.license


import com.pelsavio.tmmspersonal.R
import androidx.work.WorkManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import androidx.core.app.NotificationCompat
import app.dialog2.DialogBuilder
import app.log.AppGlobals
import app.log.Logger2
import app.login.listeners.DismissKeyListener
import app.notification.NotificationDispatcher
import app.permission.DialogActionListener
import app.permission.util.SystemUtils
import app.util.AppUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.license.IAPNotificationType
import com.pelsavio.tmmssuite.license.PlayStoreSubsJumpActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher

object PaymentStatusManager {
    /**
     * Used both as the system notification ID and as the PendingIntent request code, so every
     * status notification replaces the one before it.
     */
    private const val TM_INTERNAL_NOTIFICATION_ID = 9529

    @JvmField
    val statusStore = MMKV.mmkvWithID("payment_status")

    fun setPaymentFixedPopPending(pending: Boolean) {
        statusStore.encode("isPaymentFixedPopPending", pending)
    }

    /**
     * Does at most one action per call, because the first matching branch below returns. Null or
     * empty stored JSON leaves every flag untouched; exceptions are printed and swallowed.
     */
    fun processPendingNotifications() {
        var lastNotificationType: String? = null
        try {
            val notificationJson = PreferenceHelper.getInstance(AppGlobals.appContext).getIAPNotificationTypes()
            val notifications = Gson().newBuilder().create().fromJson(notificationJson, Array<IAPNotificationType>::class.java)
            if (notifications != null && notifications.isNotEmpty()) {
                // Drops three types that do not change the shown status, so an older meaningful
                // event can still be the newest one considered.
                val filtered = notifications.filter { 
                    it.NotificationType != "SUBSCRIPTION_PRICE_CHANGE_CONFIRMED" && 
                    it.NotificationType != "SUBSCRIPTION_DEFERRED" && 
                    it.NotificationType != "SUBSCRIPTION_PAUSE_SCHEDULE_CHANGED" 
                }
                val list = ArrayList(filtered)
                if (list.size > 1) {
                    // Newest event first
                    list.sortWith(Comparator<IAPNotificationType> { first, second ->
                        second.EventTimeMillis.compareTo(first.EventTimeMillis)
                    })
                }
                
                val prettyGson = GsonBuilder().setPrettyPrinting().create()
                val json = prettyGson.toJson(list)
                Logger2.log("IAP-Notifications", json)
                // If every entry was filtered out, list[0] throws and the catch ends the call with
                // nothing changed.
                val firstItem = list[0] as IAPNotificationType
                lastNotificationType = firstItem.NotificationType
                val isGrace = lastNotificationType == "SUBSCRIPTION_IN_GRACE_PERIOD"

                // Issue states are checked in the order grace, hold, paused. A state already
                // announced falls through. For example, a newest SUBSCRIPTION_ON_HOLD with
                // isAccountHoldNotified true also matches no later branch, so nothing happens.
                if (isGrace) {
                    if (!statusStore.decodeBool("isGracePeriodNotified", false)) {
                        showGracePeriodNotification()
                        saveLastNotificationType(lastNotificationType)
                        return
                    }
                }
                if (lastNotificationType == "SUBSCRIPTION_ON_HOLD") {
                    if (!statusStore.decodeBool("isAccountHoldNotified", false)) {
                        showAccountHoldNotification()
                        saveLastNotificationType(lastNotificationType)
                        return
                    }
                }
                if (lastNotificationType == "SUBSCRIPTION_PAUSED") {
                    if (!statusStore.decodeBool("isAccountPausedNotified", false)) {
                        showAccountPausedNotification()
                        saveLastNotificationType(lastNotificationType)
                        return
                    }
                }

                // A null or empty type counts as a healthy subscription here.
                val isNormal = (lastNotificationType == null || lastNotificationType.isEmpty() || 
                                lastNotificationType == "SUBSCRIPTION_RECOVERED" || 
                                lastNotificationType == "SUBSCRIPTION_RENEWED" || 
                                lastNotificationType == "SUBSCRIPTION_PURCHASED" || 
                                lastNotificationType == "SUBSCRIPTION_RESTARTED")
                
                // Payment fixed is announced only after some issue was announced. A newest
                // SUBSCRIPTION_RENEWED with isGracePeriodNotified true and isPaymentFixedNotified
                // false posts it. That call clears the issue flags, so a next run with the same
                // data does nothing.
                if (isNormal && !statusStore.decodeBool("isPaymentFixedNotified", false)) {
                    if (statusStore.decodeBool("isGracePeriodNotified", false) || 
                        statusStore.decodeBool("isAccountHoldNotified", false) || 
                        statusStore.decodeBool("isAccountPausedNotified", false)) {
                        showPaymentFixedNotification()
                        saveLastNotificationType(lastNotificationType)
                        return
                    }
                }
                
                // Terminal states reset the schedule flag and cancel every WorkManager job of the
                // app, not only the license fetch; no notification is shown.
                if (lastNotificationType == "SUBSCRIPTION_CANCELED" || 
                    lastNotificationType == "SUBSCRIPTION_REVOKED" || 
                    lastNotificationType == "SUBSCRIPTION_EXPIRED") {
                    statusStore.encode("isFetchLicenseWorkScheduled", false)
                    Logger2.log("PaymentStatusWorker", "f-license work cancelled.")
                    // Cancel the scheduled license work
                    WorkManager.getInstance(AppGlobals.appContext!!).cancelAllWork()
                    return
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Writes only a non-empty type that differs from the stored one, so null never erases the
     * saved value and a repeated type causes no write.
     */
    private fun saveLastNotificationType(type: String?) {
        if (!type.isNullOrEmpty() && statusStore.decodeString("lastTimeIAPNotificationType", null) != type) {
            statusStore.encode("lastTimeIAPNotificationType", type)
        }
    }

    /**
     * Repeats the parse, filter and newest-first sort of processPendingNotifications without
     * touching any flag. Returns null for missing JSON, an empty array, all entries filtered out,
     * or any parse error.
     */
    @JvmStatic
    fun getPriorityNotificationType(): String? {
        try {
            val notificationJson = PreferenceHelper.getInstance(AppGlobals.appContext).getIAPNotificationTypes()
            val notifications = Gson().newBuilder().create().fromJson(notificationJson, Array<IAPNotificationType>::class.java)
            if (notifications != null && notifications.isNotEmpty()) {
                val filtered = notifications.filter { 
                    it.NotificationType != "SUBSCRIPTION_PRICE_CHANGE_CONFIRMED" && 
                    it.NotificationType != "SUBSCRIPTION_DEFERRED" && 
                    it.NotificationType != "SUBSCRIPTION_PAUSE_SCHEDULE_CHANGED" 
                }
                val list = ArrayList(filtered)
                if (list.size > 1) {
                    // Newest event first
                    list.sortWith(Comparator<IAPNotificationType> { first, second ->
                        second.EventTimeMillis.compareTo(first.EventTimeMillis)
                    })
                }
                if (list.size != 0) {
                    return list[0].NotificationType
                }
            }
            return null
        } catch (t: Throwable) {
            t.printStackTrace()
            return null
        }
    }

    /**
     * Shows the account-hold dialog with the fix_now text in bold inside the message, and with
     * separate listeners for the two buttons and for keys.
     */
    fun showAccountHoldPopup(activity: Context) {
        val fixNow = activity.getString(R.string.fix_now)
        val template = activity.getString(2131886798, fixNow)
        val spanned = SpannableStringBuilder(template)
        // Bolds fixNow.length characters from the index indexOf returns. 18 is
        // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
        spanned.setSpan(StyleSpan(Typeface.BOLD), template.indexOf(fixNow), fixNow.length + template.indexOf(fixNow), 18)
        
        val dialog = DialogBuilder(activity).apply {
            setTitle(R.string.subscription_account_hold_title)
            spannedMessage = spanned
            setNegativeButton(R.string.fix_now, DialogActionListener(activity, 3))
            setPositiveButton(R.string.subscription_update_payment_method, ActionClickListener(25))
            keyListener = DismissKeyListener(8)
            canceledOnTouchOutside = false
        }

        // The system notification is withdrawn before the dialog appears, so the user is not
        // prompted twice; a failure in either step is printed and swallowed.
        try {
            cancelNotification()
            dialog.create().show()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }


    /**
     * Posts the account-hold notification, then marks hold as notified with its popup pending. It
     * also clears both payment-fixed flags, so a later healthy event can announce the fix. The
     * flags are written after posting: if posting throws, they stay unchanged and the next
     * processPendingNotifications run enters this branch again.
     */
    fun showAccountHoldNotification() {
        val context = AppGlobals.appContext
        FireBaseTracker.getInstance(context).trackPaymentStatusNotificationShow("account_hold")
        val intent = Intent(context, PlayStoreSubsJumpActivity::class.java).apply {
            putExtra("k_from", "v_account_hold")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotification(R.string.subscription_account_hold_title, R.string.subscription_account_hold_desc, intent, showSync = true, forceActionButtonRed = true)
        statusStore.encode("isAccountHoldNotified", true)
        statusStore.encode("isAccountHoldPopPending", true)
        statusStore.encode("isPaymentFixedNotified", false)
        setPaymentFixedPopPending(false)
    }

    /**
     * Same flag pattern as the account-hold case, applied to the grace period.
     */
    fun showGracePeriodNotification() {
        val context = AppGlobals.appContext
        FireBaseTracker.getInstance(context).trackPaymentStatusNotificationShow("grace_period")
        val intent = Intent(context, PlayStoreSubsJumpActivity::class.java).apply {
            putExtra("k_from", "v_grace_period")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotification(R.string.subscription_grace_period_title, R.string.subscription_grace_period_desc, intent, showSync = true, forceActionButtonRed = true)
        statusStore.encode("isGracePeriodNotified", true)
        statusStore.encode("isGracePeriodPopPending", true)
        statusStore.encode("isPaymentFixedNotified", false)
        setPaymentFixedPopPending(false)
    }

    /**
     * Paused variant; it passes forceActionButtonRed false, so postNotification applies no A/B
     * text to it.
     */
    fun showAccountPausedNotification() {
        val context = AppGlobals.appContext
        FireBaseTracker.getInstance(context).trackPaymentStatusNotificationShow("paused")
        val intent = Intent(context, PlayStoreSubsJumpActivity::class.java).apply {
            putExtra("k_from", "v_account_paused")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotification(R.string.subscription_account_paused_title, R.string.subscription_account_paused_desc, intent, showSync = true, forceActionButtonRed = false)
        statusStore.encode("isAccountPausedNotified", true)
        statusStore.encode("isAccountPausedPopPending", true)
        statusStore.encode("isPaymentFixedNotified", false)
        setPaymentFixedPopPending(false)
    }

    /**
     * Stops scheduled work before posting. It then marks the fix as notified with its popup
     * pending and clears all three issue states and their popups, which restarts the cycle.
     */
    fun showPaymentFixedNotification() {
        statusStore.encode("isFetchLicenseWorkScheduled", false)
        Logger2.log("PaymentStatusWorker", "f-license work cancelled.")
        // Cancel the scheduled license work
        WorkManager.getInstance(AppGlobals.appContext!!).cancelAllWork()

        val context = AppGlobals.appContext
        FireBaseTracker.getInstance(context).trackPaymentStatusNotificationShow("fixed")
        val intent = Intent(context, TrackedLauncher::class.java).apply {
            putExtra("Trigger", 36)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotification(R.string.subscription_payment_fixed_title, R.string.subscription_payment_fixed_desc, intent, showSync = false, forceActionButtonRed = false)
        statusStore.encode("isPaymentFixedNotified", true)
        setPaymentFixedPopPending(true)
        statusStore.encode("isGracePeriodNotified", false)
        statusStore.encode("isGracePeriodPopPending", false)
        statusStore.encode("isAccountHoldNotified", false)
        statusStore.encode("isAccountHoldPopPending", false)
        statusStore.encode("isAccountPausedNotified", false)
        statusStore.encode("isAccountPausedPopPending", false)
    }

    /**
     * Builds and posts one status notification under the shared ID, after removing any
     * notification already shown under it.
     */
    private fun postNotification(titleRes: Int, descRes: Int, intent: Intent, showSync: Boolean, forceActionButtonRed: Boolean) {
        cancelNotification()
        val nm = AppGlobals.appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val context = AppGlobals.appContext!!
        var title = context.getString(titleRes)
        var content = context.getString(descRes)
        var useAb = false
        // Remote A/B texts override the resource strings when present
        if (forceActionButtonRed) {
            // Only the hold and grace titles have A/B sources. A non-empty key replaces the title
            // and a non-empty value replaces the body, each on its own, and either one sets useAb.
            if (titleRes == R.string.subscription_account_hold_title) {
                val pair = ABTest.getSubscriptionOnHoldNoti()
                if (pair != null) {
                    if (!pair.key.isNullOrEmpty()) { title = pair.key; useAb = true }
                    if (!pair.value.isNullOrEmpty()) { content = pair.value; useAb = true }
                }
            } else if (titleRes == R.string.subscription_grace_period_title) {
                val pair = ABTest.getSubscriptionGracePeriodNoti()
                if (pair != null) {
                    if (!pair.key.isNullOrEmpty()) { title = pair.key; useAb = true }
                    if (!pair.value.isNullOrEmpty()) { content = pair.value; useAb = true }
                }
            }
        }

        // Entry names are the resource identifiers as text:
        // R.string.subscription_account_hold_title gives "subscription_account_hold_title". These
        // names are passed instead of the final text unless A/B text is in use.
        val titleKey = context.resources.getResourceEntryName(titleRes)
        val contentKey = context.resources.getResourceEntryName(descRes)
        
        if (useAb) {
            SystemUtils.putNotificationExtras(TM_INTERNAL_NOTIFICATION_ID, title, content, intent)
        } else {
            SystemUtils.putNotificationExtras(TM_INTERNAL_NOTIFICATION_ID, titleKey, contentKey, intent)
        }

        // FLAG_IMMUTABLE is added above API 23. FLAG_UPDATE_CURRENT with the fixed request code
        // makes an existing PendingIntent take the new intent's extras.
        val flags = if (Build.VERSION.SDK_INT > 23) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(context, TM_INTERNAL_NOTIFICATION_ID, intent, flags)
        
        val builder = NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE").apply {
            setTicker(title)
            setSmallIcon(R.drawable.ic_tmms_vanilla)
            priority = if (Build.VERSION.SDK_INT >= 24) 5 else 2
            AppUtils.applyNotificationStyle(1, this, context)
            AppUtils.setNotificationContent(this, title, content, pendingIntent)
        }

        // The A/B branch hands the literal title and body to the delete intent and dispatcher; the
        // other branch hands over resource entry names.
        if (useAb) {
            SystemUtils.applyDeleteIntent(TM_INTERNAL_NOTIFICATION_ID, title, content, builder)
            NotificationDispatcher.showNotification(TM_INTERNAL_NOTIFICATION_ID, -1, title, content, true, true, false, false, "", "", intent, showSync, 1)
        } else {
            SystemUtils.applyDeleteIntent(TM_INTERNAL_NOTIFICATION_ID, titleKey, contentKey, builder)
            NotificationDispatcher.showNotificationWithIntentType(TM_INTERNAL_NOTIFICATION_ID, -1, context.resources.getResourceEntryName(titleRes), context.resources.getResourceEntryName(descRes), intent, 1, showSync, 1)
        }

        val notification = builder.build()
        // Assignment replaces, rather than adds to, any flags the builder set, leaving only
        // auto-cancel on tap.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        nm.notify(TM_INTERNAL_NOTIFICATION_ID, notification)
    }

    /**
     * Opens the Play subscriptions page, scoped to the stored SKU and this package when a SKU
     * exists. For example, sku "premium" gives "...subscriptions?sku=premium&package=" followed by
     * the package name. It then schedules a payment status check.
     */
    fun openSubscriptionsPage(context: Context) {
        val sku = NetworkJobManager.getInstance(AppGlobals.appContext).getSku()
        val uri = if (sku.isNullOrEmpty()) {
            Uri.parse("https://play.google.com/store/account/subscriptions")
        } else {
            val urlBuilder = StringBuilder().apply {
                append("https://play.google.com/store/account/subscriptions?sku=")
                append(sku)
                append("&package=")
                append(AppGlobals.appContext?.packageName)
            }
            Uri.parse(urlBuilder.toString())
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        app.util2.AppUtils.schedulePaymentStatusCheck()
    }

    /**
     * Paused counterpart of showAccountHoldPopup, with resume_now in bold and its own listener
     * codes.
     */
    fun showAccountPausedPopup(activity: Context) {
        val resumeNow = activity.getString(R.string.resume_now)
        val template = activity.getString(2131886799, resumeNow)
        val spanned = SpannableStringBuilder(template)
        spanned.setSpan(StyleSpan(Typeface.BOLD), template.indexOf(resumeNow), resumeNow.length + template.indexOf(resumeNow), 18)

        val dialog = DialogBuilder(activity).apply {
            setTitle(R.string.subscription_account_paused_title)
            spannedMessage = spanned
            setNegativeButton(R.string.resume_now, DialogActionListener(activity, 4))
            setPositiveButton(R.string.subscription_update_payment_method, ActionClickListener(26))
            keyListener = DismissKeyListener(9)
            canceledOnTouchOutside = false
        }

        try {
            cancelNotification()
            dialog.create().show()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * A null context makes the cast throw; the catch swallows that like any other cancel failure.
     */
    fun cancelNotification() {
        try {
            (AppGlobals.appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(TM_INTERNAL_NOTIFICATION_ID)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Returns true when a dialog was shown and logged with the purchase_entry source. Hold is
     * checked before paused, and each check parses the stored notifications again.
     */
    @JvmStatic
    fun showStatusPopupIfNeeded(activity: Context): Boolean {
        if (getPriorityNotificationType() == "SUBSCRIPTION_ON_HOLD") {
            showAccountHoldPopup(activity)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusPopupShow("account_hold", "purchase_entry")
            return true
        }
        if (getPriorityNotificationType() == "SUBSCRIPTION_PAUSED") {
            showAccountPausedPopup(activity)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusPopupShow("paused", "purchase_entry")
            return true
        }
        return false
    }
}
