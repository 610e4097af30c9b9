/*
 * Posts the intro price notification when the SKU check reports the offer available and the
 * license has expired; otherwise it only logs. It is built with the free-mode duration in
 * milliseconds, which it reports in seconds to logs and tracking. Before posting, it sets flags in
 * IntroPricePopChecker.store that later checks read.
 */
package app.billing


import com.pelsavio.tmmspersonal.R
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import app.log.AppGlobals
import app.log.Logger2
import app.notification.NotificationDispatcher
import app.permission.util.SystemUtils
import app.util.AppUtils
import app.license.LicenseUtils
import androidx.core.app.NotificationCompat
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher

class IntroPriceNotifier(private val duration: Long) : (Boolean) -> Unit {
    override operator fun invoke(available: Boolean) {
        var _available = available
        // Both conditions must hold; the else branch logs the original argument next to a fresh
        // expiry check.
        if (_available && LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            _available = true
        } else {
            _available = false
        }
        if (_available) {
            val durationInSec = duration / 1000
            Logger2.log("Intro_Pr_Pop_Check", "(user type 1) show n, duration:" + durationInSec.toInt())
            // isIntroPopupShown makes checkFreeModeDuration and checkIntroPricePopup skip later
            // runs, and it is required before showIntroPricePopupIfEligible opens the popup.
            IntroPricePopChecker.store?.encode("isIntroPopupShown", true)
            IntroPricePopChecker.store?.encode("showPopupWhenEnterMainUI", true)
            val mgr = AppGlobals.appContext?.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            val appContext = AppGlobals.appContext!!
            val intent = Intent(appContext, TrackedLauncher::class.java)
            intent.putExtra("Trigger", 33)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val notifyContent = appContext.getString(R.string.lic_expire_notification)
            val notifyContentKey = appContext.getResources().getResourceEntryName(R.string.lic_expire_notification)
            // 9528 is both the notification id and the PendingIntent request code, and it is the
            // id that IntroPricePopChecker.cancelIntroPriceNotification cancels.
            val scanNum = 9528
            SystemUtils.putNotificationExtras(scanNum, notifyContentKey, "", intent)
            // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE on newer releases
            var flagVal = 134217728
            if (Build.VERSION.SDK_INT > 23) {
                flagVal = 67108864 or flagVal
            }
            val i = PendingIntent.getActivity(appContext, scanNum, intent, flagVal)
            val builder = NotificationCompat.Builder(appContext, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE")
            builder.setContentTitle(notifyContent)
            builder.setSmallIcon(R.drawable.ic_notifications_icon)
            builder.setPriority(if (Build.VERSION.SDK_INT >= 24)
                5
            else
                2)
            AppUtils.applyNotificationStyle(1, builder, appContext)
            AppUtils.setContentAndIntent(builder, notifyContent, "", i)
            SystemUtils.applyDeleteIntent(scanNum, notifyContentKey, "", builder)
            NotificationDispatcher.showNotificationWithIntentType(
                scanNum,
                -1,
                notifyContentKey,
                "",
                intent,
                1,
                false,
                1
            )
            val notification = builder.build()
            // FLAG_AUTO_CANCEL dismisses the notification once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL
            mgr.notify(scanNum, notification)
            // durationInSec is whole seconds: 345,600,000 ms becomes 345,600.
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackIntroPriceNotification(true, durationInSec)
        } else {
            Logger2.log(
                "Intro_Pr_Pop_Check",
                "(user type 2) don't show n, available:" + available + ", expired:" + LicenseUtils.isLicenseExpired(
                    AppGlobals.appContext
                ) + ""
            )
        }
    }
}
