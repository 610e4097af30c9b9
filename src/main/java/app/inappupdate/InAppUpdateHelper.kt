/*
 * Decides when to ask the Play in-app update API for a newer version and posts a reminder
 * notification about it. Checks come from the two bus events subscribed when the object first
 * loads, from checkDailyUpdate and from checkCloudConfig, and all of them go through
 * requestUpdateInfo. That method requires the remote flag and a network, and it drops calls made
 * within 500 ms of the last one. Notification limits depend on InAppUpdatePrefs values: the show
 * count, the last shown time and the tapped flag. getVersionStatus turns the remote version list
 * and a version number into the status that picks the notification text.
 */
package app.inappupdate

import inappupdate.InAppUpdatePrefs
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry

import kotlin.NoWhenBranchMatchedException

import app.log.AppGlobals
import app.log.Logger2
import app.background.RemoteConfigManager2
import app.coroutine.EventBusHolder
import app.account.AccountClickListener
import util.LogUtils
import app.notification.NotificationDispatcher
import app.permission.util.SystemUtils
import com.google.android.play.core.install.InstallStateUpdatedListener
import O9.StringUtils3
import app.util.AppUtils

object InAppUpdateHelper {
    /**
     * Epoch ms of the last request sent to Play; it starts at 0, so the first request passes the
     * 500 ms throttle.
     */
    @JvmField
    var lastCheckTime: Long = 0
    /**
     * Built on the first getAppUpdateManager call through AppUpdateManagerProvider; Kotlin's
     * default lazy is synchronized, so concurrent first calls still build one manager.
     */
    @JvmField
    val appUpdateManagerLazy: Lazy<AppUpdateManager> = lazy(
        initializer = AppUpdateManagerProvider
    )
    @JvmField
    var cachedState: InstallStateUpdatedListener? = null

    /**
     * Runs once, when the object is first used, so these events trigger checks only after
     * something has touched InAppUpdateHelper.
     */
    init {
        EventBusHolder.getDefault().subscribe(eventType = InAppUpdateEvent::class.java, onEvent = { _: InAppUpdateEvent -> checkDailyUpdate() })
        EventBusHolder.getDefault().subscribe(eventType = DateChangeRequest::class.java, onEvent = { _: DateChangeRequest -> checkDailyUpdate() })
    }

    // Returns 2 when the installed version is listed in the first part of the config, 3 when only in the second, else 1.
    @JvmStatic
    fun getVersionStatus(str: String?, version: Int?): Int {
        // Matching is by substring. With config "120|130" and version 13, "120" lacks "13" but
        // "130" has it, giving 3; version 12 matches "120" and gives 2. A config with more than
        // two parts always gives 1.
        if (str != null && str.isNotEmpty() && version != null) {
            val stringArray = str.split("|")
            val s = version.toString()
            if (stringArray.size == 2) {
                val first = stringArray[0]
                val second = stringArray[1]
                if (!first.contains(s, false)) {
                    return if (second.contains(s, false)) {
                        3
                    } else {
                        1
                    }
                }
            } else if (stringArray.size != 1 || !(stringArray[0] as CharSequence).contains(s, false)) {
                return 1
            }
            return 2
        }
        return 1
    }

    @JvmStatic
    fun showUpdateNotification(versionStatus: Int, fromFcm: Boolean) {
        // Notifications not triggered by FCM stop once the tapped flag is set or three have been
        // shown; FCM ones skip both limits but still raise the count.
        if (!fromFcm) {
            val store = InAppUpdatePrefs.prefs
            if (store.getBoolean("is_notification_tapped", false) || store.getInt("notification_show_count", 0) >= 3) {
                return
            }
        }
        // Returns without posting or counting anything when the app context is not set.
        val context: Context = AppGlobals.appContext ?: return
        val intent = Intent()
        intent.setFlags(335544320)
        intent.putExtra("tag_clicked_by_usr", true)
        intent.putExtra("tag_fcm", fromFcm)
        intent.setClassName(context, TmmsSuiteComMainEntry::class.java.canonicalName.toString())
        val builder = NotificationCompat.Builder(context, "TMMS_IN_APP_UPDATE_NOTIFICATION_CHANNEL_SHOW_BADGE")
        val titleResId: Int
        val title: String
        // The update type derived from versionStatus picks the title: types 0 and 2 share one
        // title, 1 has its own, and any other value throws.
        when (StringUtils3.toUpdateType(versionStatus)) {
            0 -> {
                titleResId = 2131887493
                title = context.getString(2131887493)
            }
            1 -> {
                titleResId = 2131887494
                title = context.getString(2131887494)
            }
            2 -> {
                titleResId = 2131887493
                title = context.getString(2131887493)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        builder.setContentTitle(title)
        builder.setContentText(context.getString(2131887495))
        builder.setAutoCancel(true)
        builder.setSmallIcon(2131231389)
        AppUtils.applyNotificationStyle(1, builder, context)
        val titleEntryName = context.resources.getResourceEntryName(titleResId)
        val messageEntryName = context.resources.getResourceEntryName(2131887495)
        // The same id 10234 serves as the extras id, the pending intent request code and the
        // notification id, so a new update notification replaces the previous one instead of
        // stacking.
        SystemUtils.putNotificationExtras(10234, titleEntryName, messageEntryName, intent)
        builder.setContentIntent(
            if (Build.VERSION.SDK_INT >= 23) PendingIntent.getActivity(context, 10234, intent, 201326592)
            else PendingIntent.getActivity(context, 10234, intent, 134217728)
        )
        val manager = context.getSystemService("notification") as NotificationManager
        SystemUtils.applyDeleteIntent(10234, titleEntryName, messageEntryName, builder)
        manager.notify(10234, builder.build())
        val reportTitleName = context.resources.getResourceEntryName(titleResId)
        val reportMessageName = context.resources.getResourceEntryName(2131887495)
        // The dispatcher gets the same id, intent and resource entry names as the notification
        // just posted.
        NotificationDispatcher.showNotificationWithIntentType(10234, -1, reportTitleName, reportMessageName, intent, 1, false, 3)
        val store = InAppUpdatePrefs.prefs
        // The count and time are stored only after posting, so checkDailyUpdate's 24 hour gap is
        // measured from the last notification actually shown.
        store.encode("notification_show_count", store.getInt("notification_show_count", 0) + 1)
        store.encode("last_notification_timestamp", System.currentTimeMillis())
    }

    @JvmStatic
    fun checkDailyUpdate() {
        val store = InAppUpdatePrefs.prefs
        // Example: with no stored timestamp it reads 0, so the gap is huge and a check runs; after
        // a notification shown 23 hours ago, checks wait until 86400000 ms, 24 hours, have passed.
        // While the tapped flag is set, no daily check runs.
        if (!store.getBoolean("is_notification_tapped", false)
            && System.currentTimeMillis() - store.getLong("last_notification_timestamp", 0L) >= 86400000L
            && AppUtils.isNetworkAvailable(AppGlobals.appContext)
        ) {
            requestUpdateInfo(RetryUpdateCallback)
        }
    }

    @JvmStatic
    fun checkCloudConfig(config: String?, force: Boolean) {
        // The outer test passes if either the flag is on or a network exists, and
        // requestUpdateInfo then requires both. The request goes out only while the show count is
        // still 0, unless force is set.
        if (isInAppUpdateOn() || AppUtils.isNetworkAvailable(AppGlobals.appContext)) {
            LogUtils.logWithPrefix("Check Cloud Config: ", config, "TMMSInAppUpdate")
            if (InAppUpdatePrefs.prefs.getInt("notification_show_count", 0) == 0 || force) {
                requestUpdateInfo(VersionCheckCallback(config, force))
            }
        }
    }

    @JvmStatic
    fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManagerLazy.value
    }

    @JvmStatic
    fun requestUpdateInfo(callback: AccountClickListener) {
        Logger2.info("TMMSInAppUpdate", "isInAppUpdateAvailable Called")
        // Rate limit: a call within 500 ms of the last accepted request is logged and dropped
        // without calling the callback; calls at 1000 and 1300 send one request, and a third at
        // 1600 sends another, since 600 > 500.
        if (!isInAppUpdateOn() || !AppUtils.isNetworkAvailable(AppGlobals.appContext)) {
            Logger2.info("TMMSInAppUpdate", "isInAppUpdateAvailable Skipped")
            return
        }
        val time = System.currentTimeMillis()
        if (time - lastCheckTime > 500) {
            val task: Task<AppUpdateInfo> = InAppUpdateHelper.getAppUpdateManager().appUpdateInfo
            val ref = UpdateInfoHandler(callback)
            // On success the AppUpdateInfo goes to an UpdateInfoHandler that wraps the callback;
            // on failure the callback is called directly with false, -1, the exception text and no
            // info.
            task.addOnSuccessListener { ref(it) }.addOnFailureListener { e ->
                Logger2.log("TMMSInAppUpdate", "update exception: $e")
                callback.invoke(false, -1, e.toString(), null)
            }
            // Set after the listeners are attached but before either fires, so another call during
            // the lookup is already throttled.
            lastCheckTime = time
        } else {
            val last = lastCheckTime
            Logger2.info("TMMSInAppUpdate", "update exception: time duration not enough. current:" + time + ", last:" + last + ", duration:" + (time - last))
        }
    }

    @JvmStatic
    fun isInAppUpdateOn(): Boolean {
        // Only the exact, case-sensitive value "on" turns updates on; any other value, including
        // null, counts as off.
        val value = RemoteConfigManager2.getValue("is_in_app_update_on")
        val isOn = value == "on"
        Logger2.info("TMMSInAppUpdate", "isOn: $isOn")
        return isOn
    }
}
