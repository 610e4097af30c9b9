package app.util;

import com.tencent.mmkv.MMKV;

public abstract class NotificationSettingsStore {
    public static final MMKV notificationSettingsKv = MMKV.x("notification_settings");
}
