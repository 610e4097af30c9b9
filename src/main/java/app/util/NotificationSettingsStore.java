/*
 * Shared MMKV store in which ExpiryNotifier keeps its daily-limit timestamp.
 */
package app.util;

import com.tencent.mmkv.MMKV;

public abstract class NotificationSettingsStore {
    public static final MMKV notificationSettingsKv = MMKV.mmkvWithID("notification_settings");
}
