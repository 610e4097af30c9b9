/*
 * Static helpers for device location. They open the system location settings, report whether GPS
 * or network location is on, and schedule the next location-service check a day ahead through a
 * stored time and an alarm. The LocationManager is cached in a static field on first use and
 * shared by later calls.
 */
package app.renvedor;

import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import alarm.AlarmScheduler;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.Calendar;

public abstract class LocationHelper {
    public static LocationManager locationManager;

    public static void openLocationSettings() {
        Logger2.log("go to system location service setting page");
        final Context context = AppGlobals.appContext;
        if(context == null) {
            Logger2.log("null context, return");
            return;
        }
        final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed because an application
        // context, not an activity, starts the screen.
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    public static boolean isLocationEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) AppGlobals.appContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked first, and the network provider only when GPS is off, so the result is
        // true when either one is enabled.
        final boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Logger2.log("GPS location provider enabled: " + isEnabled);
        if (!isEnabled) {
            if (locationManager == null)
                locationManager = (LocationManager) AppGlobals.appContext.getSystemService(Context.LOCATION_SERVICE);
            final boolean isEnabled2 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Logger2.log("Network location provider enabled: " + isEnabled2);
            if (!isEnabled2)
                return false;
        }
        return true;
    }

    /**
     * Fields are not zero-padded and Calendar's zero-based month gets 1 added, so a time of
     * 09:05:07 in the first month gives a month of 1 and a time of 9:5:7, in the default time
     * zone.
     */
    public static String formatTime(final long time) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return new StringBuffer()
            .append(cal.get(Calendar.YEAR)).append("-")
            .append(cal.get(Calendar.MONTH) + 1).append("-")
            .append(cal.get(Calendar.DAY_OF_MONTH)).append(" ")
            .append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
            .append(cal.get(Calendar.MINUTE)).append(":")
            .append(cal.get(Calendar.SECOND)).toString();
    }

    public static void scheduleGpsCheck() {
        // 86400000 ms is 24 hours from now; nothing here calls apply or commit on the shared
        // editor.
        final long nextCheckTime = System.currentTimeMillis() + 86400000L;
        PrefsHolder.editor.putLong("next_gps_check_time", nextCheckTime);
        Logger2.log("schedule gps service check at " + formatTime(nextCheckTime));
        AlarmScheduler.setLocationServiceAlarm(nextCheckTime);
    }

    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE, so the long
     * literals keep the product from overflowing.
     */
    public static final long gpsCheckIntervalMillis = 30L * 24L * 3600L * 1000L; /* 30 days */
}
