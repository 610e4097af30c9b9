/*
 * Builds and posts the SDK's chat-message notifications and builds the notification for the
 * remote-assistant foreground service. As a ContextWrapper it takes resources and system services
 * from the wrapped context. sendNotification picks a path by API level: on O and later it creates
 * the high-importance message channel and uses Notification.Builder, and below that it uses
 * NotificationCompat with a priority instead. Both paths post under ID 200 and open
 * ChatMainActivity when tapped. createForegroundNotification sets up its own low-importance
 * channel and returns the notification without posting it.
 */
package com.pelsavio.landedor_sdk.notification;


import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.activity.ChatMainActivity;

public class NotificationUtils extends ContextWrapper {
    private NotificationManager manager;
    /**
     * Java runs field initializers after super(ct), so the base context is already attached when
     * getString is called here.
     */
    public final String name = getString(R.string.NotificationName);
    public static final String id = "notification_landedor_message@v2";
    public static final String REMOTE_CHANNEL_ID = "notification_landedor_remote_assistant@v2";
    private Context mContext = null;

    public NotificationUtils(Context ct) {
        super(ct);
        mContext = ct;
    }

    private void createNotificationChannel() {
        // Creating a channel whose ID already exists does not change its importance (only name and
        // description can update), so repeating this on every send keeps the user's channel
        // settings.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(false);
        getManager().createNotificationChannel(channel);
        // Removes "notification_landedor_message", which is id with "@v2" stripped.
        getManager().deleteNotificationChannel(id.replace("@v2", ""));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(String title, String content) {
        Context c = mContext;
        Intent intent = new Intent(c, ChatMainActivity.class);
        // Extras are ignored when PendingIntents are matched. Every getActivity call in this class
        // targets ChatMainActivity with request code 0, so they resolve to one shared
        // PendingIntent, and FLAG_UPDATE_CURRENT lets each call replace its extras.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ico_notifi)
                .setColor(getApplicationContext().getResources().getColor(R.color.notification_icon_bg))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi);
    }

    /**
     * Looks up the system service once and caches it for later calls.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private NotificationCompat.Builder getNotification_25(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),id);
        // 2 equals NotificationCompat.PRIORITY_MAX, which on pre-O devices plays the role that
        // channel importance plays later.
        builder.setPriority(2);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ico_notifi);
        builder.setColor(getApplicationContext().getResources().getColor(R.color.notification_icon_bg));
        builder.setAutoCancel(true);
        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder;
    }

    /**
     * The fixed ID 200 means each new message notification replaces the previous one instead of
     * stacking.
     */
    public void sendNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = getChannelNotification(title, content).build();
            getManager().notify(200, notification);
        } else {
            Intent intent = new Intent(mContext, ChatMainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder nf = getNotification_25(title, content);
            nf.setContentIntent(pi);
            android.app.Notification notification = nf.build();
            getManager().notify(200, notification);
        }
    }

    /**
     * Uses its own low-importance channel, and the caller must post the returned notification, for
     * example through startForeground.
     */
    public Notification createForegroundNotification() {

        // Fetched directly instead of through getManager, hence the null check before the channel
        // calls.
        NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(REMOTE_CHANNEL_ID,
                    getString(R.string.NotificationChannelName), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Channel for Landedor Remote Assistant Notification");
            notificationChannel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                // Deletes "notification_landedor_remote_assistant", the remote channel ID without
                // its "@v2" suffix.
                notificationManager.deleteNotificationChannel("notification_landedor_remote_assistant@v2".replace("@v2", ""));
            }
        }

        // This literal is the same as REMOTE_CHANNEL_ID; below O the channel ID is ignored.
        NotificationCompat.Builder nf = new NotificationCompat.Builder(this,
                "notification_landedor_remote_assistant@v2");
        nf.setSmallIcon(R.drawable.ico_notifi);
        nf.setColor(getApplicationContext().getResources().getColor(R.color.notification_icon_bg));
        nf.setContentTitle(getString(R.string.tool_title));
        nf.setContentText(getString(R.string.remote_assistant_title));
        long when = System.currentTimeMillis();
        nf.setWhen(when);

        Intent it = new Intent(this, ChatMainActivity.class);
        // Adds a boolean extra to the launch intent so the started activity can see it came from
        // this notification.
        it.putExtra("ServiceForeground", true);

        int flag;
        // FLAG_IMMUTABLE exists only from API 23 (M), which is why older devices get
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, it, flag);
        nf.setContentIntent(pi);

        android.app.Notification notification = nf.build();

        return notification;
    }
}
