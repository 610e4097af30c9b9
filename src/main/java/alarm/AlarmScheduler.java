/*
 * Schedules and cancels the app's AlarmManager broadcasts: daily repeating checks, one-shot alarms
 * and a report notification. Most alarms are explicit broadcasts to AlarmBroadcastReceiver that
 * carry an action string, the package name as category and a fixed request code. A later call with
 * the same action and code replaces or cancels the earlier alarm. Daily first-fire times come from
 * computeNextTime. The update-check and license-fetch times are drawn at random once, stored in
 * PrefsHolder.prefs and reused until a forced redraw. Every method except computeNextTime is
 * static synchronized, so they run one at a time on the class lock.
 */
package alarm;

import app.log.AppGlobals;
import app.log.AppLog;

import hub.config.HubPackages;

import report.ReportUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavio.appreport.receiver.ReportNotificationReceiver;
import com.pelsavio.tmmssuite.alarmcheck.AlarmBroadcastReceiver;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import app.prefs.PrefsHolder;
import app.feature.FeatureGate;

import java.util.Calendar;
import java.util.Random;

public abstract class AlarmScheduler {

    public static final String TAG = AppLog.tagFor(AlarmScheduler.class);

    /** Returns the next {@code targetHour:targetMinute}: today if that moment is still ahead,
     *  otherwise (or when {@code nextDay} is set) tomorrow. */
    public static Calendar computeNextTime(int targetHour, int targetMinute, boolean nextDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);
        // A target equal to the current minute counts as passed. At 14:30 a 14:30 target moves to
        // tomorrow, while 14:31 stays today; nextDay moves it to tomorrow even when the time is
        // still ahead.
        if (nextDay || targetHour < currentHour || (targetHour == currentHour && targetMinute <= currentMinute)) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, targetHour);
        cal.set(Calendar.MINUTE, targetMinute);
        // Zeroing seconds and milliseconds makes the trigger land exactly on the minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static synchronized void cancelProductUpdateAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is built from this action, the package category and request code 279,
        // with no receiver class; cancel removes only an alarm whose PendingIntent matches all of
        // these.
        Intent intent = new Intent("com.pelsavio.tmmssuite.DO_PRODUCT_UPDATE_CHECK");
        intent.addCategory(context.getPackageName());
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(context, 279, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, 279, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        am.cancel(pi);
    }

    public static synchronized void cancelPmacSurveyAlarm(Context context) {
        // With set false, setAlarm builds the matching PendingIntent for request code 285 and
        // cancels it, so the trigger time of 0 is never used.
        setAlarm(context, 0L, "com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK", 285, false);
    }

    /** Stores a random time between 9:00 and 18:59 unless one is already stored and {@code force} is false. */
    public static synchronized void generateRandomHourMinute(boolean force) {

        AppLog.d(TAG, "In genRandomTime, isReset = " + force);
        Random random = new Random();

        int savedRandomHour = PrefsHolder.prefs.getInt("RandomHour", -1);
        int savedRandomMinute = PrefsHolder.prefs.getInt("RandomMinute", -1);

        // A stored -1 means no time has been saved yet; force redraws even when one exists.
        if (savedRandomHour == -1 || savedRandomMinute == -1 || force) {

            int total = random.nextInt(600);
            // nextInt(600) gives 0 to 599 minutes after 9:00; for example 437 yields hour 9 + 7 =
            // 16 and minute 17.
            int hour = 9 + total / 60;
            int minute2 = total % 60;

            PrefsHolder.prefs.putInt("RandomHour", hour);
            PrefsHolder.prefs.putInt("RandomMinute", minute2);
        }

    }

    public static synchronized RandomTime generateRandomTime(String tag) {

        Random random = new Random();
        // The hour is 8 to 22 and the minute 0 to 59; for example, draws of 6 and 45 give 14:45.
        int hour = random.nextInt(15) + 8;
        int minute = random.nextInt(60);
        AppLog.i(TAG, "gen random time for " + tag + ", hour = " + hour + ", minute = " + minute);
        return new RandomTime(hour, minute);
    }

    public static synchronized void initLogTag() {

        String str = HubPackages.pwmPackage;

    }

    public static synchronized void setNoticeLicenseAlarm(Context context) {
        setRepeatingAlarm(context, 280, false, 19, 0, "com.pelsavio.tmmssuite.NOTICE_LICENCE");
    }

    public static synchronized void setNpsSurveyAlarm(Context context) {
        setRepeatingAlarm(context, 287, false, 19, 0, "com.pelsavio.tmmssuite.NPS_SURVEY_CHECK");
    }

    public static synchronized void setUpdateCheckAlarm(Context context, boolean force) {

        // Returns without scheduling when FeatureGate.isEnabled(1, context) is false.
        if (!FeatureGate.isEnabled(1, context)) {
            AppLog.d(TAG, "Threat scan is disable, do not register alarm for product update");
            return;
        }

        Context appContext = context;

        PreferenceHelper helper = PreferenceHelper.getInstance(appContext);
        boolean isEos = helper.isEOS();

        // An EOS state reported by PreferenceHelper also stops here, so no daily check is
        // registered.
        if (isEos) {
            AppLog.i(TAG, "meet EOS error! do not register alarm again!");
            return;
        }

        String str = TAG;
        AppLog.d(str, "setAlarmCheck");

        generateRandomHourMinute(force);

        int savedRandomHour = PrefsHolder.prefs.getInt("RandomHour", 15);
        int savedRandomMinute = PrefsHolder.prefs.getInt("RandomMinute", 0);
        AppLog.d(str, "RANDOM_HOUR = " + savedRandomHour + ", RANDOM_MINUTE = " + savedRandomMinute + ", isRest = " + force);

        // force is also passed as nextDay, so a forced redraw pushes the first fire to tomorrow
        // even if the new time is still ahead today.
        setRepeatingAlarm(context, 279, force, savedRandomHour, savedRandomMinute, "com.pelsavio.tmmssuite.UPDATE_CHECK");
    }

    /**
     * Schedules a daily repeating alarm at {@code hour:minute}.
     * Passing {@code nextDay=true} forces the first fire to tomorrow.
     */
    public static synchronized void setRepeatingAlarm(Context context, int requestCode, boolean nextDay, int hour, int minute, String action) {
        try {
            Calendar cal = computeNextTime(hour, minute, nextDay);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(action);
            intent.addCategory(context.getPackageName());
            // Action, category, receiver class and requestCode together decide which PendingIntent
            // is reused and which alarm is replaced.
            intent.setClass(context, AlarmBroadcastReceiver.class);

            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same identity.
                // AlarmManager then replaces the earlier schedule instead of adding a second
                // alarm. FLAG_IMMUTABLE is only added from API 23.
                pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // After the first trigger computed above, the alarm repeats every INTERVAL_DAY.
            am.setRepeating(
                    AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
        } catch (NullPointerException e) {
            // These failures are only printed and the method returns normally, so callers cannot
            // tell that scheduling failed.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot alarm helper. When {@code set=true} the alarm fires once at
     * {@code triggerAt}; otherwise the matching alarm is cancelled.
     */
    public static synchronized void setAlarm(Context context, long triggerAt, String action, int requestCode, boolean set) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager the call does nothing, whether setting or cancelling.
        if (am == null) {
            return;
        }

        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setClass(context, AlarmBroadcastReceiver.class);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (set) {
            // The delta is in whole minutes and truncated: a trigger 90 seconds ahead logs 1, and
            // a past trigger logs zero or a negative value.
            long delta = (triggerAt - System.currentTimeMillis()) / 60000;
            AppLog.debug("setAlarmRtcWakeup after " + delta + " minutes since now");
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            // Cancelling works only with the same action and requestCode that were used when the
            // alarm was set.
            am.cancel(pi);
        }
    }

    public static synchronized void setFetchLicenseAlarm(Context context, boolean force) {
        int savedHour = PrefsHolder.prefs.getInt("RandomHourFetchLicense", -1);
        int savedMinute = PrefsHolder.prefs.getInt("RandomMinuteFetchLicense", -1);

        // The drawn time is persisted, so later calls keep the same daily slot until force asks
        // for a new one.
        if (savedHour == -1 || savedMinute == -1 || force) {
            RandomTime t = generateRandomTime("fetch license");
            savedHour = t.hour;
            savedMinute = t.minute;
            PrefsHolder.prefs.putInt("RandomHourFetchLicense", savedHour);
            PrefsHolder.prefs.putInt("RandomMinuteFetchLicense", savedMinute);
        }

        AppLog.d(TAG, "random time for fetch license, hour = " + savedHour + ", minute = " + savedMinute);

        setRepeatingAlarm(context, 289, false, savedHour, savedMinute, "com.pelsavio.tmmssuite.FETCH_LICENSE");
    }

    public static synchronized void setRetentionAlarm(Context context, long triggerAt) {
        // Schedules a single RTC_WAKEUP broadcast at triggerAt under request code 286; a later
        // call replaces it.
        setAlarm(context, triggerAt, "com.pelsavio.tmmssuite.RETENTION_CHECK", 286, true);
    }

    public static synchronized void setReportNotificationAlarm(Context context) {
        AppLog.d(TAG, "setAlarmCheckForReport");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReportNotificationReceiver.class);
        intent.setAction("com.pelsavio.appreport.APP_REPORT_NOTIFICATION");

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This uses request code 0 without FLAG_UPDATE_CURRENT, so an existing matching
            // PendingIntent is returned unchanged.
            pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        // A stored -1 means no time yet, so ReportUtils.scheduleReportNotification is called and
        // the preference is read again.
        long time = PrefsHolder.prefs.getLong("next_time_for_notification", -1L);
        if (time == -1L) {
            ReportUtils.scheduleReportNotification(context);
            time = PrefsHolder.prefs.getLong("next_time_for_notification", -1L);
        }

        // Only a future time is scheduled; a past time or a still-missing -1 leaves no alarm.
        if (time > System.currentTimeMillis()) {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    public static synchronized void setLocationServiceAlarm(long triggerAt) {
        // Uses the global application context instead of a Context parameter.
        Context context = AppGlobals.appContext;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.pelsavio.tmmssuite.LOCATION_SERVICE_CHECK");
        intent.addCategory(context.getPackageName());
        intent.setClass(context, AlarmBroadcastReceiver.class);

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(context, 281, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, 281, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC, unlike RTC_WAKEUP, does not wake a sleeping device; the broadcast waits until the
        // device next wakes.
        am.set(AlarmManager.RTC, triggerAt, pi);
    }
}
