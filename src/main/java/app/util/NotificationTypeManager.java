/*
 * Keeps a process-wide notification type counter and cancels the notification with id 32222.
 * trySetNotificationType advances the counter from the given type before checking that the EULA is
 * accepted and that notifications are allowed. The counter therefore changes even when those
 * checks stop the call. clearNotification sets it back to 1, and resetNotificationType sets it to
 * 7.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;

import com.pelsavio.tmmssuite.service.PreferenceHelper;

import app.license.LicenseUtils;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import strings.StringUtils2;

public abstract class NotificationTypeManager {
    public static final String TAG = Logger2.tagOf(NotificationTypeManager.class);
    /**
     * Starts at 1, and the methods below only ever give it values from 1 to 8.
     */
    public static int notificationType = 1;

    public static synchronized void clearNotification(Context context) {
        Logger2.info(TAG, "clearNotification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(32222);
        notificationType = 1;
    }

    public static synchronized void resetNotificationType() {
        notificationType = 7;
    }

    public static void trySetNotificationType(int type, Context context) {
        Logger2.info(TAG, StringUtils2.formatType(
                type, "trySetNotification: type is "));
        // Each type from 1 to 7 maps to the next number, so 3 gives 4 and 7 gives 8. A type of 0,
        // 8, a negative number or any other value wraps to 1.
        switch (type) {
            case 1:
                notificationType = 2;
                break;
            case 2:
                notificationType = 3;
                break;
            case 3:
                notificationType = 4;
                break;
            case 4:
                notificationType = 5;
                break;
            case 5:
                notificationType = 6;
                break;
            case 6:
                notificationType = 7;
                break;
            case 7:
                notificationType = 8;
                break;
            default:
                notificationType = 1;
                break;
        }

        if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
            Logger2.warn(TAG, "Still not accept eula!");
            return;
        }
        if (!PrefsHolder.isNotificationAllowed()) {
            Logger2.warn(TAG, "Settings not allow!");
            return;
        }
        boolean licenseExpired = LicenseUtils.isLicenseExpired(context);
    }
}
