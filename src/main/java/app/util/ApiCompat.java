/*
 * Collects one-line static wrappers around Android framework calls for notification channels,
 * BitmapFactory.Options color-space and config fields, exported receiver registration, foreground
 * service start and shortcut pinning. Each method forwards exactly one call, so the class holds no
 * state and adds no logic of its own. The version check belongs to the caller, since
 * NotificationChannel, ColorSpace, startForegroundService and requestPinShortcut all need API 26
 * or higher.
 */
package app.util;

import app.receiver.BroadcastHandler;
import app.hub2.ScreenReceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorSpace;

import com.pelsavio.android.base.util.PackageListReceiver;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;

public abstract class ApiCompat {

    public static void deleteFcmMessagingChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("TMMS_FCM_MESSAGING_CHANNEL");
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        // outConfig is an output field the decoder fills in, so clearing it does not change how
        // the next decode runs.
        options.outConfig = null;
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void deleteInAppUpdateChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("TMMS_IN_APP_UPDATE_NOTIFICATION_CHANNEL");
    }

    public static NotificationChannel getOngoingChannel(NotificationManager mgr) {
        return mgr.getNotificationChannel("TMMS_ONGOING_NOTIFICATION_CHANNEL");
    }

    public static NotificationChannel createNotificationChannel(String str, String str2) {
        // Every channel made here gets the same fixed importance level 4. The first argument is
        // the channel id and the second its user-visible name, following the NotificationChannel
        // constructor order.
        return new NotificationChannel(str, str2, 4);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void deleteDefaultChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("TMMS_NOTIFICATION_CHANNEL");
    }

    public static void registerShortcutReceiver(Context context, BroadcastHandler broadcastHandler, IntentFilter intentFilter) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the handler. Apps targeting
        // Android 14 or later must pass either this flag or RECEIVER_NOT_EXPORTED for non-system
        // broadcasts, or registration throws.
        context.registerReceiver(broadcastHandler, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // After this call, the started service must call startForeground within the system time
        // limit, or the system stops the app.
        context.startForegroundService(intent);
    }

    public static void requestPinShortcut(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
        // The null IntentSender means no callback is sent when the user confirms the pin.
        shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void registerMainReceiver(MainService mainService, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // This uses the same exported registration as registerShortcutReceiver, but through the
        // service's own context.
        mainService.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static void registerMainHubReceiver(MainService mainService, ScreenReceiver screenReceiver, IntentFilter intentFilter) {
        mainService.registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static void registerPackageListReceiver(TmmsBaseApplication tmmsBaseApplication, PackageListReceiver receiver, IntentFilter intentFilter) {
        tmmsBaseApplication.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void deleteHubChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("TMMS_HUB_NOTIFICATION_CHANNEL");
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void setLightColor(NotificationChannel channel) {
        // The light color is fixed to red, and it only shows when lights are turned on for the
        // channel through enableLights.
        channel.setLightColor(Color.RED);
    }
}
