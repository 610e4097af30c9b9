/*
 * Posts two kinds of licence notifications based on the licence status held by NetworkJobManager.
 * Long after expiry it rotates through a resource string array, posting a promotional notification
 * with ID 32223 at most once every 14 days; its place and time are kept in PrefsHolder.mmkv. It
 * then picks a message for an expiry reminder with ID 32222. The reminder can be suppressed by
 * build type, auto-renew, a remote day list or fixed days, can be deduplicated by day, and is
 * capped at one post per 24 hours. calculateDaysLeft must run first in each pass because it sets
 * the static bizType that the message choice reads.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.config.ConfigLoader;
import app.license.LicenseUtils;
import app.log.AppLog;
import app.notification.NotificationDispatcher;
import app.permission.util.SystemUtils;
import app.prefs.PrefsHolder;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ExpiryNotifier {
    /**
     * Log tag derived from this class by AppLog.tagOf.
     */
    public static final String TAG = AppLog.tagOf(ExpiryNotifier.class);
    /**
     * Written by calculateDaysLeft on each call and read right after by checkExpiredAdNotify; it
     * starts null, so it only holds a value after a calculateDaysLeft call.
     */
    public static String bizType = null;

    /**
     * Same as checkExpiredAdNotify. i is forwarded as the reminder's showtype extra, and the value
     * 2 turns on the once-per-day-left check.
     */
    public static void refresh(int i, Context context) {
        checkExpiredAdNotify(i, context);
    }

    /**
     * Does nothing when no licence status is available. Otherwise, in one call, it runs the
     * promotion step and then the reminder step.
     */
    public static void checkExpiredAdNotify(int i, Context context) {
        int titleResId;
        NetworkJobManager.LicenseInformation licenseStatus = NetworkJobManager.getInstance(context).getLicenseStatus();
        if (licenseStatus != null) {
            // Also sets bizType, which the message choice below reads.
            int iCalculateDaysLeft = calculateDaysLeft(licenseStatus);
            String str = TAG;
            AppLog.debug(str, " start checkExpiredAdNotify");
            // The test is strictly below -31, so promotions start at -32 days; at -31 the else
            // branch runs and resets the rotation.
            if (LicenseUtils.isLicenseExpired(context) && iCalculateDaysLeft < -31) {
                // Seeding the time on first entry makes the first promotion wait a full 14 days
                // instead of firing at once.
                if (!PrefsHolder.mmkv.contains("last_expired_notify_time")) {
                    PrefsHolder.mmkv.putLong("last_expired_notify_time", System.currentTimeMillis());
                }
                long j = PrefsHolder.mmkv.getLong("last_expired_notify_time", 0L);
                AppLog.debug(str, "ExpiredAdNotify lastNotifyTime=" + j);
                AppLog.debug(str, "ExpiredAdNotify currentTimeMillis=" + System.currentTimeMillis());
                // 1209600000 ms is 14 days. The comparison is strict, so exactly 14 days after the
                // last post still waits.
                long j2 = 1209600000;
                if (j + j2 < System.currentTimeMillis()) {
                    String[] stringArray = context.getResources().getStringArray(2130903050);
                    int i2 = PrefsHolder.mmkv.getInt("last_expired_notify_index", 0);
                    // Wraps the stored index back to 0 once it runs past the array; with a 6-entry
                    // array, a stored index of 6 restarts at 0.
                    if (i2 >= stringArray.length) {
                        i2 = 0;
                    }
                    AppLog.debug(str, "start notify expired license advertise.");
                    // The next index is computed before the skip test, so slot 5 is consumed like
                    // any other slot.
                    int i3 = i2 + 1;
                    // Index 5 posts nothing, yet the time and index updates below still run, so
                    // that slot uses up a full 14-day interval.
                    if (i2 == 5) {
                        AppLog.debug(str, "Skip LDP-related expired ad notification due to ABTest (index: " + i2 + ")");
                    } else {
                        Intent intent = new Intent(context, (Class<?>) TrackedLauncher.class);
                        intent.putExtra("showtype", 2);
                        intent.putExtra("Trigger", 15);
                        intent.putExtra("feature_demo_type", i2);
                        intent.setFlags(335544320);
                        String[] stringArray2 = context.getResources().getStringArray(2130903050);
                        TypedArray typedArrayObtainTypedArray = context.getResources().obtainTypedArray(2130903050);
                        // Entry name of the array item's string resource, falling back to the
                        // given default ID when the item has none. It is passed with the body's
                        // entry name into the intent extras, the delete intent and the dispatcher.
                        String resourceEntryName = context.getResources().getResourceEntryName(typedArrayObtainTypedArray.getResourceId(i2, 2131887509));
                        String resourceEntryName2 = context.getResources().getResourceEntryName(2131887497);
                        SystemUtils.putNotificationExtras(32223, resourceEntryName, resourceEntryName2, intent);
                        PendingIntent activity = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getActivity(context, 32223, intent, 201326592) : PendingIntent.getActivity(context, 32223, intent, 134217728);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        String string = context.getString(2131887497);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
                        notificationBuilder.setTicker(string);
                        AppUtils.applyNotificationStyle(2, notificationBuilder, context);
                        AppUtils.setNotificationContent(notificationBuilder, stringArray2[i2], string, activity);
                        SystemUtils.applyDeleteIntent(32223, resourceEntryName, resourceEntryName2, notificationBuilder);
                        Notification notificationA = notificationBuilder.build();
                        notificationA.flags = 16;
                        notificationA.contentIntent = activity;
                        notificationManager.notify(32223, notificationA);
                        NotificationDispatcher.INSTANCE.showNotificationWithIntentType(32223, -1, resourceEntryName, resourceEntryName2, intent, 1, true, 1);
                        try {
                            // The typed array is recycled only on this posting path. The catch
                            // keeps a recycle failure from stopping the tracking and state updates
                            // below.
                            typedArrayObtainTypedArray.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FireBaseTracker.getInstance(context).trackPromotionNotiReceive(i2);
                    }
                    // Runs after either branch, so both a post and a slot-5 skip restart the
                    // 14-day wait.
                    PrefsHolder.mmkv.putLong("last_expired_notify_time", System.currentTimeMillis());
                    PrefsHolder.mmkv.putInt("last_expired_notify_index", i3);
                }
            } else {
                // While the promotion condition is false, every call resets the rotation to the
                // first entry and moves the time to now. The first promotion therefore comes 14
                // days after the last call that saw the condition false.
                PrefsHolder.mmkv.putInt("last_expired_notify_index", 0);
                PrefsHolder.mmkv.putLong("last_expired_notify_time", System.currentTimeMillis());
            }
            int messageResId;
            // -1 means no reminder. For consumer builds, an empty bizType suppresses the reminder,
            // "T" picks one message and any other value picks the other. Other builds use the same
            // message as "T".
            if (AppUtils.isConsumerBuild(context)) {
                if (bizType.length() == 0) {
                    messageResId = -1;
                } else if (!bizType.equals("T")) {
                    messageResId = 2131887497;
                } else {
                    messageResId = 2131887496;
                }
            } else {
                messageResId = 2131887496;
            }
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
            // Consumer builds without either PreferenceHelper flag consult auto-renew and the
            // remote day list; all other builds use fixed days.
            if (AppUtils.isConsumerBuild(context) && !preferenceHelper.isTelstra() && !preferenceHelper.isLegalShield()) {
                if (NetworkJobManager.getInstance(context).isAutoRenew()) {
                    AppLog.info("Expire-Notification", "skip: AR");
                    messageResId = -1;
                } else {
                    // ConfigLoader.load runs before the day list is fetched; keep that order if
                    // this code moves.
                    ConfigLoader.load();
                    List<Integer> expireNotificationsCondition = ABTest.getExpireNotificationsCondition();
                    AppLog.info("Expire-Notification", "alarmDay:" + iCalculateDaysLeft);
                    // The reminder shows only when daysLeft is exactly in the list. Tracking gets
                    // the negated value, so 3 days left is tracked as -3.
                    if (expireNotificationsCondition.contains(iCalculateDaysLeft)) {
                        FireBaseTracker.getInstance(context).trackExpireNotificationShow(-iCalculateDaysLeft);
                    } else {
                        messageResId = -1;
                    }
                }
            } else {
                AppLog.info("Expire-Notification", "remote config check skip: ISP");
                NetworkJobManager networkJobManager = NetworkJobManager.getInstance(context);
                // && binds tighter than ||, so the reminder is suppressed when the user is logged
                // in with auto-renew, or when daysLeft is neither 7 nor 1. For example, 7 days
                // left without auto-renew shows it.
                if (networkJobManager.isLogin() && networkJobManager.isAutoRenew() || 7 != iCalculateDaysLeft && 1 != iCalculateDaysLeft) {
                    messageResId = -1;
                }
            }
            if (-1 != messageResId) {
                // Only showtype 2 checks the day. The day is recorded before the 24-hour check
                // below, so a reminder skipped there still blocks a later call with the same day
                // value.
                if (i == 2) {
                    synchronized (ExpiryNotifier.class) {
                        PreferenceHelper.getInstance(context);
                        MMKV mmkv = PreferenceHelper.getMmkv();
                        // The default Integer.MAX_VALUE never equals a real day count, so the
                        // first call always passes.
                        int lastExpireDay = mmkv.getInt("last_expire_day", Integer.MAX_VALUE);
                        AppLog.debug(TAG, "last expire day: " + lastExpireDay + ", this: " + iCalculateDaysLeft);
                        if (lastExpireDay == iCalculateDaysLeft) {
                            AppLog.debug(TAG, "You have obstructed user!");
                            // Returns from the whole method; the promotion step above has already
                            // run.
                            return;
                        }
                        mmkv.putInt("last_expire_day", iCalculateDaysLeft);
                    }
                }
                // Expired licences choose between two titles by ABTest.isOptTrialMode; unexpired
                // licences use one fixed title.
                if (LicenseUtils.isLicenseExpired(context)) {
                    if (ABTest.isOptTrialMode(context)) {
                        titleResId = 2131887294;
                    } else {
                        titleResId = 2131887293;
                    }
                } else {
                    titleResId = 2131887498;
                }
                String string = context.getString(titleResId);
                String string1 = context.getString(messageResId);
                Intent intent = new Intent(context, (Class<?>) TrackedLauncher.class);
                intent.putExtra("showtype", i);
                intent.putExtra("Trigger", 5);
                intent.setFlags(335544320);
                String resourceEntryName = context.getResources().getResourceEntryName(titleResId);
                // The resource entry names of the title and message identify this reminder in the
                // extras, the delete intent and the dispatcher call.
                String resourceEntryName2 = context.getResources().getResourceEntryName(messageResId);
                SystemUtils.putNotificationExtras(32222, resourceEntryName, resourceEntryName2, intent);
                PendingIntent activity;
                if (Build.VERSION.SDK_INT >= 23) {
                    activity = PendingIntent.getActivity(context, 32222, intent, 201326592);
                } else {
                    activity = PendingIntent.getActivity(context, 32222, intent, 134217728);
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
                notificationBuilder.setTicker(string1);
                AppUtils.applyNotificationStyle(2, notificationBuilder, context);
                AppUtils.setNotificationContent(notificationBuilder, string, string1, activity);
                SystemUtils.applyDeleteIntent(32222, resourceEntryName, resourceEntryName2, notificationBuilder);
                Notification notification = notificationBuilder.build();
                notification.flags = 16;
                notification.contentIntent = activity;
                long currentTimeMillis = System.currentTimeMillis();
                // This timestamp lives in the notification_settings store, separate from the
                // promotion state in PrefsHolder.mmkv.
                MMKV settingsKv = NotificationSettingsStore.notificationSettingsKv;
                // At most one expire notification per day
                if (currentTimeMillis - settingsKv.decodeLong("last_expired_notification_time", 0L) > 86400000L) {
                    notificationManager.notify(32222, notification);
                    // Only a real post updates the timestamp, so a skipped reminder does not push
                    // the next 24-hour window back.
                    settingsKv.encode("last_expired_notification_time", System.currentTimeMillis());
                    FireBaseTracker.getInstance(context).trackFeatureNotiReceive("ExpiredAlert");
                    NotificationDispatcher.INSTANCE.showNotificationWithIntentType(32222, -1, resourceEntryName, resourceEntryName2, intent, 1, true, 1);
                } else {
                    AppLog.info("ExpiredNotification", "skipped due to interval limitation.");
                }
            }
        }
    }

    /**
     * Returns whole days from now until the licence expiry, and stores the licence's bizType as a
     * side effect.
     */
    public static int calculateDaysLeft(NetworkJobManager.LicenseInformation licenseInformation) {
        bizType = licenseInformation.bizType;
        Date date = new Date();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        long jZ = AppUtils.parseDateMillis(licenseInformation.expireDate);
        // A zero from parseDateMillis returns 0, which the reminder step then treats as a day-0
        // value.
        if (jZ == 0) {
            return 0;
        }
        // The GMT calendar only carries the same instant, and getTime returns it unchanged, so the
        // time zone does not alter the difference.
        calendar.setTimeInMillis(jZ);
        Date time = calendar.getTime();
        long time2 = time.getTime() - date.getTime();
        String str = "license expire: " + time.toString();
        AppLog.debug(TAG, str);
        // Division truncates toward zero, and any negative difference then drops one more. So 36 h
        // left gives 1, 12 h past gives -1, and exactly 24 h past gives -2.
        long jSignum = time2 / 86400000;
        if (Long.signum(time2) < 0) {
            jSignum--;
        }
        return Integer.valueOf(Long.toString(jSignum)).intValue();
    }

    static {
        HashSet hashSet = new HashSet();
        new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        hashSet.add(90);
        hashSet.add(70);
        hashSet.add(60);
        hashSet.add(40);
        hashSet.add(30);
        hashSet.add(10);
        hashSet.add(7);
        hashSet.add(3);
        hashSet.add(1);
        hashSet.add(0);
        hashSet.add(-2);
        hashSet.add(-4);
        hashSet.add(-8);
        hashSet.add(-11);
        hashSet.add(-31);
        hashSet2.add(90);
        hashSet2.add(70);
        hashSet2.add(40);
        hashSet2.add(30);
        hashSet2.add(10);
        hashSet2.add(7);
        hashSet2.add(3);
        hashSet2.add(1);
        hashSet2.add(0);
        hashSet2.add(-2);
        hashSet2.add(-4);
        hashSet2.add(-8);
        hashSet2.add(-11);
        hashSet2.add(-31);
        hashSet3.add(10);
        hashSet3.add(7);
        hashSet3.add(3);
        hashSet3.add(1);
        hashSet3.add(0);
        hashSet3.add(-2);
        hashSet3.add(-4);
        hashSet3.add(-8);
        hashSet3.add(-11);
        hashSet3.add(-31);
    }
}
