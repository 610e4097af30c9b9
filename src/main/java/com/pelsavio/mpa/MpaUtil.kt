/*
 * Groups static helpers, callable from Java, that clear and post app notifications, build a tag
 * prefix from recent scan times and blocking settings, work out an uninstall-protection status
 * from permissions, check Room database names and report login events. The notification helpers
 * read and reset NotificationTypeManager's type while holding a lock on that class. They do the
 * clearing and posting after the lock is released. The companion's mutable fields are shared by
 * every caller. recordLoginTrigger must set loginSource before trackLoginSuccess reports it, or an
 * empty source is sent. Subclasses only have to supply lookupItems.
 */
package com.pelsavio.mpa

import com.pelsavio.tmmspersonal.R

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.common.util.concurrent.e_2
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import app.log.AppGlobals
import app.log.Logger2
import app.locator.ServiceLocator
import app.util.AppUtils
import app.util.NotificationTypeManager
import app.scan.apps.PromptInfo
import app.notification.NotificationDispatcher
import scan.ScanTimeStore
import app.guard.SecurityHelper
import service.WifiServiceImpl
import app.callblock4.EmergencyContactStore
import app.permission.util.SystemUtils
import wifi.network.WifiNetworkUtils
import wtpfactory.WtpRepositoryFactory

abstract class MpaUtil {

    companion object {
        /**
         * Clears the notification when it is of the update type, then refreshes it.
         */
        @JvmStatic
        fun refreshUpdateNotification(context: Context) {
            // Reads the type under the same class lock that showBadgeNotification uses, and clears
            // only after that lock is released.
            val isUpdateType = synchronized(NotificationTypeManager::class.java) {
                7 == NotificationTypeManager.notificationType
            }
            if (isUpdateType) {
                Logger2.log(
                    "ServiceNotification4update",
                    "no need update, should clear notification for update"
                )
                NotificationTypeManager.clearNotification(context)
            }
            // Runs whether or not the type was 7, so every call sets the type to 0.
            NotificationTypeManager.trySetNotificationType(0, context)
        }

        @JvmStatic
        @Synchronized
        fun getStore(context: Context): MpaManager {
            return MpaManager.getInstance(context)
        }

        /**
         * A null, empty or whitespace-only name such as "  " is rejected with
         * IllegalArgumentException before Room is called; the cast to Class<RoomDatabase> is
         * unchecked at run time because of type erasure.
         */
        @JvmStatic
        fun buildDatabase(context: Context, klass: Class<*>, name: String?): RoomDatabase.Builder<*> {
            if (name.isNullOrBlank()) {
                throw IllegalArgumentException(
                    "Cannot build a database with null or empty name."
                            + " If you are trying to create an in memory"
                            + " database, use Room.inMemoryDatabaseBuilder"
                )
            }
            return Room.databaseBuilder(context, klass as Class<RoomDatabase>, name)
        }


        /**
         * Returns first when it is non-null, else second, and throws only when both are null; for
         * example firstNonNull(null, "b") gives "b".
         */
        @JvmStatic
        fun <T : Any?> firstNonNull(first: T?, second: T?): T {
            return first ?: second ?: throw NullPointerException("Both parameters are null")
        }


        /*
        * Thirty days in milliseconds.
        * */
        private const val THIRTY_DAYS_MS: Long = 30L * 24 * 60 * 60 * 1000

        /**
         * recordLoginTrigger sets this and trackLoginSuccess reads it, replacing null with an
         * empty string before reporting.
         */
        @JvmField
        var loginSource: String? = null

        @JvmField
        var loginFlag: Boolean = false

        /**
         * The uninstall-protection step left pending when the screen went away: 1 back from
         * login, 2 the permission guide, 3 the device-admin prompt; 0 when none is pending.
         */
        @JvmField
        var statusCode: Int = 0

        @JvmField
        var counter: Int = 0

        @JvmField
        var timestamp: Long = 0L

        /**
         * Appends tags in the fixed order PG, WF, SC, SP, SCD. For example, with the Wi-Fi check
         * off, a pg scan 2 days ago, block_scam unset, block_spam false and a last scan 40 days
         * ago, the code builds "PG_SC_" and returns "PG_SC".
         */
        @JvmStatic
        fun buildTagPrefix(): String {
            var prefix = ""
            //check the pg flag
            prefix = getPgPrefix()
            // WF_ needs both this check and at least two networks returned by getPwdNetworksSince
            // for the last 30 days.
            if (e_2.isWifiCheckerEnabled(AppGlobals.appContext)) {
                ServiceLocator.provider.getInstance() as WifiServiceImpl
                val wtpRepository =
                    WtpRepositoryFactory.create(AppGlobals.appContext!!)
                // Any Throwable from the favorite-network load is printed and swallowed, so the
                // prefix is still built.
                try {
                    wtpRepository.dao.loadFavoritePwdNetworks()
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    ArrayList<Any>()
                }
                // The cutoff is now minus 2,592,000,000 ms (30 days), which is beyond Int range
                // and is why THIRTY_DAYS_MS is a Long.
                val pwdNets = WifiNetworkUtils.getWifiDetector()
                    .getPwdNetworksSince(System.currentTimeMillis() - THIRTY_DAYS_MS)
                if (pwdNets.size >= 2) {
                    prefix += "WF_"
                }
            }
            // block_scam defaults to true, so a missing preference still adds SC_; block_spam
            // defaults to false, so SP_ needs an explicit true.
            if (EmergencyContactStore.store.getBoolean(
                    "block_scam",
                    true
                )
            ) {
                prefix += "SC_"
            }
            if (EmergencyContactStore.store.getBoolean(
                    "block_spam",
                    false
                )
            ) {
                prefix += "SP_"
            }
            val curTime = System.currentTimeMillis()
            // A missing scan time reads as 0, so diff equals the full epoch time and SCD_ is never
            // added for a device that never scanned.
            val scanTime =
                ScanTimeStore.store.getLong(ScanTimeStore.scanKey, 0L)
            val diff = curTime - scanTime
            if (diff < THIRTY_DAYS_MS) {
                prefix += "SCD_"
            }
            // Only one trailing underscore is dropped; "PG_WF_" becomes "PG_WF".
            return if (prefix.endsWith("_")) prefix.removeSuffix("_") else prefix
        }

        /**
         * The window is 7 days, 604,800,000 ms, which still fits in Int arithmetic; a missing pg
         * timestamp reads as 0 and never qualifies.
         */
        @JvmStatic
        fun getPgPrefix(): String {
            var prefix = ""
            val curTime = System.currentTimeMillis()
            val scanTime =
                ScanTimeStore.store.getLong(ScanTimeStore.pgKey, 0L)
            if (curTime - scanTime < 7 * 24 * 60 * 60 * 1000) {
                prefix = "PG_"
            }
            return prefix
        }

        /**
         * Computes the uninstall protection status (0 to 3) from the alert window
         * and usage access permissions and the first-use flag.
         *
         * @param context
         * @return
         */
        @JvmStatic
        fun getUninstallProtectionStatus(
            context: Context,
            fromGuide: Boolean,
            isLogin: Boolean,
            isShowPG: Boolean
        ): Int {
            // Outcomes: isShowPG false gives 0. With both permissions, fromGuide plus the feature
            // gives 2, otherwise 0 on first use and 3 after. With a permission missing, the result
            // is 1 after first use and 0 on first use.
            var status = 0
            // The overlay counts as granted when exempt, when isLogin is true or when the
            // permission is held; the || order means canDrawOverlays is skipped once either
            // earlier test is true.
            val isAlertWindow: Boolean =
                Logger2.isAlertWindowExempt() || isLogin || Logger2.canDrawOverlays(context)
            val isUsageAccess: Boolean = Logger2.hasUsageAccess(context)

            Logger2.log(
                "---------",
                "context:$context"
            )
            Logger2.log(
                "---------",
                "isalertwindow:$isAlertWindow,isUsageAccess:$isUsageAccess"
            )
            if (isShowPG) {
                val settingsStore = SecurityHelper.settingsStore
                var isFirstUseUninstallProtection = false
                // A missing settings store counts as first use, and so does an absent flag,
                // because the default is true.
                if (settingsStore == null || settingsStore
                        .getBoolean("is_first_use_uninstall_protection", true)
                ) isFirstUseUninstallProtection = true

                if (isAlertWindow && isUsageAccess) {
                    // fromGuide with the feature enabled wins over the first-use check, so a
                    // first-time user coming from the guide still gets 2.
                    status = if (fromGuide && SecurityHelper.isUpFeatureEnabled()) {
                        2
                    } else {
                        if (isFirstUseUninstallProtection) 0 else 3
                    }
                } else {
                    if (!isFirstUseUninstallProtection) {
                        status = 1
                    }
                }
            }
            Logger2.log(
                "---------",
                "uninstall protection status:$status"
            )
            return status
        }


        /**
         * Shows the badge notification for type 3 or 4.
         */
        @JvmStatic
        fun showBadgeNotification(context: Context, type: Int) {
            TrackerUtils.getRemainingDays()
            // Under the class lock, any type other than 7 is reset and marked for clearing, while
            // type 7 is left alone. This happens before the type switch, so an unsupported type
            // still clears.
            val needsClear = synchronized(NotificationTypeManager::class.java) {
                if (7 != NotificationTypeManager.notificationType) {
                    NotificationTypeManager.resetNotificationType()
                    true
                } else {
                    false
                }
            }
            if (needsClear) {
                NotificationTypeManager.clearNotification(context)
            }

            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val timebombNoti: Int
            val timebombText: String?
            when (type) {
                3 -> {
                    timebombNoti = R.string.noti_protection_needs_attention
                    timebombText = context.getString(R.string.noti_protection_needs_attention)
                }

                4 -> {
                    timebombNoti = R.string.noti_protection_needs_setup
                    timebombText = context.getString(R.string.noti_protection_needs_setup)
                }

                else -> return
            }

            val tmmsIntent = Intent(context, TrackedLauncher::class.java)
            tmmsIntent.putExtra("Trigger", 6)
            tmmsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Entry names are resource identifiers as strings, not localized text. They go to the
            // extras, the delete intent and the dispatcher, while the visible title and body come
            // from getString.
            val titleEntryName = context.resources.getResourceEntryName(R.string.app_name)
            val textEntryName = context.resources.getResourceEntryName(timebombNoti)

            val channelType = 1
            val notificationType = 3
            // 32222 is both the notification id and the PendingIntent request code, so each post
            // replaces the previous badge notification and FLAG_UPDATE_CURRENT refreshes the
            // intent's extras.
            val tmmsNotId = 32222
            val channelId = "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE"

            SystemUtils.putNotificationExtras(
                tmmsNotId,
                titleEntryName,
                textEntryName,
                tmmsIntent
            )

            val notificationTitle =
                context.getString(R.string.app_name)
            val notificationBody =
                timebombText

            val updateTitle = notificationTitle
            // FLAG_IMMUTABLE exists only from API 23 (M), so older releases pass
            // FLAG_UPDATE_CURRENT alone.
            val tmmsPendingIntent: PendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(
                        context, tmmsNotId, tmmsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        context, tmmsNotId, tmmsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

            val builder = NotificationCompat.Builder(context, channelId)
            builder.i(timebombText)
            AppUtils.setupBuilder(channelType, builder, context)
            AppUtils.setNotificationContent(builder, updateTitle, notificationBody, tmmsPendingIntent)
            SystemUtils.applyDeleteIntent(
                tmmsNotId,
                titleEntryName,
                textEntryName,
                builder
            )
            val notification = builder.build()
            // The assignment replaces whatever flags the builder set with FLAG_AUTO_CANCEL alone,
            // so tapping the notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL
            mNotifyMgr.notify(tmmsNotId, notification)

            // Reports the posted notification to the dispatcher with the same id, entry names and
            // intent, tagged with notificationType 3.
            NotificationDispatcher.showNotificationWithIntentType(
                tmmsNotId,
                -1,
                titleEntryName,
                textEntryName,
                tmmsIntent,
                1,
                true,
                notificationType
            )
        }


        /**
         * Uses the runtime class, so a subclass instance yields the subclass's simple name, not
         * the declared type's.
         */
        @JvmStatic
        fun newLogTag(anything: Any): PromptInfo {
            return PromptInfo(anything::class.java.simpleName)
        }

        @JvmStatic
        fun trackLoginSuccess(context: Context) {
            // A null source becomes an empty string and stays stored for later calls.
            if (loginSource == null) {
                loginSource = ""
            }
            FireBaseTracker.getInstance(context).trackLoginSucc(loginSource!!)
        }

        @JvmStatic
        fun recordLoginTrigger(context: Context, loginSource: String) {
            // The parameter shadows the field, so the MpaUtil qualifier is what writes the shared
            // value that trackLoginSuccess reads later.
            MpaUtil.loginSource = loginSource
            FireBaseTracker.getInstance(context).trackLoginTrigger(MpaUtil.loginSource!!)
        }

    }

    /**
     * The only abstract member, so every concrete subclass must implement it; both arguments and
     * the result may be null.
     */
    abstract fun lookupItems(key: String?, items: List<*>?): List<*>?

}
