/*
 * Handles the broadcast sent when a notification is deleted. It reports the dismissal to Firebase
 * at most once every five seconds per notification id and asks the dispatcher to cancel that id.
 * The report timestamps live in a static map shared by every receiver instance in the process.
 */
package com.pelsavio.notificationcenter.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notification.NotificationDispatcher
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/** 广播接收器，监听通知被关闭的事件
 *
 * 功能：
 * 1. 监听通知删除事件
 * 2. 上报 Firebase 事件 */

class NotificationDismissReceiver : BroadcastReceiver() {

    companion object {
        @JvmField
        val dismissTimes = HashMap<Int, Long>()
    }

    /**
     * Broadcasts with any other action, or with a null intent, are ignored. A missing id becomes
     * -1, and a missing title or content becomes an empty string.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null && intent.action == "com.pelsavio.notificationcenter.notification.delete") {
            val notificationId = intent.getIntExtra("com.pelsavio.notificationcenter.notification.id", -1)

            val title = intent.getStringExtra("key_notification_title") ?: ""
            val content = intent.getStringExtra("key_notification_content") ?: ""

            // 防抖：同一通知 5 秒内不重复上报
            if (dismissTimes.containsKey(notificationId)) {
              val lastTime = dismissTimes[notificationId]!!
                // The stored time changes only when a report is sent. Example: dismissals at 0 ms,
                // 3000 ms and 6000 ms report at 0 and 6000; the 3000 ms one is dropped and does
                // not restart the window.
                if (System.currentTimeMillis() - lastTime > 5000) {
                  dismissTimes[notificationId] = System.currentTimeMillis()
                    FireBaseTracker.getInstance(context).trackNotiDismiss(notificationId, title, content)
                }
            } else {
              dismissTimes[notificationId] = System.currentTimeMillis()
                FireBaseTracker.getInstance(context).trackNotiDismiss(notificationId, title, content)
            }

            // An id of -1 is still reported, but it is never passed to the dispatcher for
            // cancellation.
            if (notificationId != -1) {
                NotificationDispatcher.cancelNotification(notificationId)
            }
        }
    }
}
