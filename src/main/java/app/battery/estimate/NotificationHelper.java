/*
 * Static wrappers around Android platform calls. Several methods register broadcast receivers with
 * RECEIVER_EXPORTED, which lets broadcasts from other apps reach them. Other methods build
 * notification channels and builders, set JobInfo run constraints, wrap drawables in an adaptive
 * icon and format dates. The builder from createLandedorNotification and the channel from
 * createMessageChannel use the same literal channel id, so the notification only posts to that
 * channel if both strings stay equal.
 */
package app.battery.estimate;

import app.receiver.BroadcastHandler;
import app.receiver.MultiActionReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager$BatteryChangeReceiver;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class NotificationHelper {

    /**
     * When enabled, the job runs only while device storage is not low.
     */
    public static void setStorageNotLow(JobInfo.Builder builder, boolean enabled) {
        builder.setRequiresStorageNotLow(enabled);
    }

    public static void registerBatteryReceiver(Context context, MultiActionReceiver receiver, IntentFilter filter) {
        // The same receiver instance must not be registered again without unregistering it first,
        // or it gets duplicate deliveries.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerChargeReceiver(Context context, MultiActionReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerStatusReceiver(Context context, MultiActionReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static Notification.Builder createLandedorNotification(Context context) {
        // The channel id must match a channel created earlier, such as the one from
        // createMessageChannel.
        return new Notification.Builder(context, "notification_landedor_message@v2");
    }

    public static NotificationChannel createMessageChannel(CharSequence name) {
        // High importance lets the system show the notification as a heads-up and play sound.
        return new NotificationChannel("notification_landedor_message@v2",
                name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createRemoteAssistantChannel(String name) {
        // Low importance shows the notification without sound or heads-up display.
        return new NotificationChannel("notification_landedor_remote_assistant@v2",
                name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * The first drawable is the foreground layer and the second is the background.
     */
    public static AdaptiveIconDrawable createAdaptiveIcon(Drawable drawable, Drawable background) {
        return new AdaptiveIconDrawable(drawable, background);
    }

    public static String formatIsoDate(LocalDateTime dateTime) {
        // Keeps only the date part, in year-month-day form, and drops the time of day.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime toUtcOffset(Instant instant) {
        // The instant stays the same; only its view changes to a zero offset.
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void setBatteryNotLow(JobInfo.Builder builder, boolean enabled) {
        // When enabled, the job runs only while the battery is not low.
        builder.setRequiresBatteryNotLow(enabled);
    }

    public static void registerActionReceiver(Context context, MultiActionReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerBatteryChangeReceiver(Context context, BatteryInfoManager$BatteryChangeReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerWebGuardReceiver(WebGuardDemoActivity activity, BroadcastHandler receiver, IntentFilter filter) {
        // Registers on the activity, so the receiver is tied to that activity's lifetime.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        // The description is shown in the system settings for this channel.
        channel.setDescription("Channel for Landedor Remote Assistant Notification");
    }
}
