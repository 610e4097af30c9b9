/*
 * Reports subscription billing notifications to the analytics tracker at most once each.
 * trackNotifications parses a JSON array of notifications and builds a key from each event's time
 * and type. It checks that key against a JSON list of keys kept in an MMKV store. For a new key it
 * first records the key through recordNotification, then sends a mapped event name. Failures are
 * printed and swallowed, so bad input never reaches the caller.
 */
package app.license

import app.log.AppGlobals
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.license.IAPNotificationType
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

internal object IapNotificationTracker {
    /**
     * Holds one JSON string array under "tracked_records"; both methods read it and rewrite it.
     */
    private val recordsStore: MMKV = MMKV.mmkvWithID("payment_status_records")

    fun trackNotifications(json: String) {
        try {
            val notifications = Gson().newBuilder().create().fromJson(json, Array<IAPNotificationType>::class.java)
            if (notifications != null) {
                for (notification in notifications) {
                    // For time 1000 and type SUBSCRIPTION_RENEWED the key is
                    // "1000_SUBSCRIPTION_RENEWED"; recordNotification builds the same string.
                    val recordKey = "${notification.EventTimeMillis}_${notification.NotificationType}"
                    // Read again for every notification, so a key appended in an earlier iteration
                    // is seen. A missing or unparsable value falls into the catch and yields an
                    // empty list, so the notification counts as new.
                    val records = try {
                        GsonBuilder().create().fromJson(recordsStore.decodeString("tracked_records"), Array<String>::class.java).toMutableList()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        ArrayList<String>()
                    }
                    if (!records.contains(recordKey)) {
                        recordNotification(notification)

                        val firebaseTracker = FireBaseTracker.getInstance(AppGlobals.appContext)
                        // Types not listed here give null, and null is still passed to the
                        // tracker.
                        val eventName = when (notification.NotificationType) {
                            "SUBSCRIPTION_CANCELED" -> "EV_Subs_Canceled"
                            "SUBSCRIPTION_RECOVERED" -> "EV_Subs_Recovered"
                            "SUBSCRIPTION_RENEWED" -> "EV_Subs_Renewed"
                            "SUBSCRIPTION_PURCHASED" -> "EV_Subs_Purchased"
                            "SUBSCRIPTION_ON_HOLD" -> "EV_Subs_On_Hold"
                            "SUBSCRIPTION_IN_GRACE_PERIOD" -> "EV_Subs_In_Grace_Period"
                            "SUBSCRIPTION_PAUSED" -> "EV_Subs_Paused"
                            else -> null
                        }

                        firebaseTracker.trackBillingSubsStatus(eventName, notification.EventTimeMillis, notification.NotificationType)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun recordNotification(notification: IAPNotificationType) {
        try {
            val records = GsonBuilder().create().fromJson(recordsStore.decodeString("tracked_records"), Array<String>::class.java).toMutableList()
            records.add("${notification.EventTimeMillis}_${notification.NotificationType}")
            recordsStore.encode("tracked_records", GsonBuilder().create().toJson(records))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
