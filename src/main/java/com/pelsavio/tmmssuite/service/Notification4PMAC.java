/*
 * Posts and cancels one app notification under a fixed id. setNoGoogleAccountNotification builds a
 * tap intent to TrackedLauncher that carries the given URL and wraps it in a PendingIntent. It
 * posts the notification through NotificationManager and also hands the same id, analytics name,
 * message and intent to NotificationDispatcher. clearNotification cancels whatever is showing
 * under that id, so calling it first, as PmacUpgrade does, leaves only the newest message.
 */
package com.pelsavio.tmmssuite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.notification.NotificationDispatcher;
import app.permission.util.SystemUtils;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

public class Notification4PMAC {
    public static final String TAG = ServiceConfig.makeLogTag(Notification4PMAC.class);
    /**
     * Serves as the notification id, the cancel id and the PendingIntent request code; it is not
     * final, so changing it between posting and clearing would leave the old notification in
     * place.
     */
    public static int PMAC_NOTIFICATION_ID = 1014;

    public static final String NOTIFICATION_URL = "notification_url";


    public static void clearNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(PMAC_NOTIFICATION_ID);

    }

    public static void setNoGoogleAccountNotification(Context context, String message, String url) {

        Intent targetIntent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        targetIntent.putExtra(NOTIFICATION_URL, url);
		targetIntent.putExtra("Trigger", 39);
        // The same string resource supplies both the title text and, through its entry name, the
        // analytics id.
        String analyticsId = context.getResources().getResourceEntryName(2131887526);

        SystemUtils.putNotificationExtras(PMAC_NOTIFICATION_ID, analyticsId, message, targetIntent);

        PendingIntent contentIntent;
        // FLAG_IMMUTABLE only exists from API 23. With FLAG_UPDATE_CURRENT, reposting under the
        // same request code replaces the extras of the existing PendingIntent instead of keeping
        // the old URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context,
                    PMAC_NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context,
                    PMAC_NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
        nb.setTicker(message);

        AppUtils.configureBadge(1, nb, context);

        AppUtils.setNotificationContent(nb, context.getString(2131887526), message, contentIntent);

        SystemUtils.applyDeleteIntent(PMAC_NOTIFICATION_ID, analyticsId, message, nb);

        Notification notification = nb.build();

			// Plain assignment leaves auto-cancel as the only flag, so tapping the notification
			// dismisses it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(PMAC_NOTIFICATION_ID, notification);

        NotificationDispatcher.INSTANCE.showNotification(
                PMAC_NOTIFICATION_ID,
                -1,
                analyticsId,
                message,
                false, true, false, false,
                "", "",
				targetIntent,
                true,
                3);

    }
}
