/*
 * Stateless static helpers that screens call directly; no method keeps data between calls, so they
 * can be called in any order. The set-up entry points (setupActivity and its other names) all end
 * in setupWindow and setupActionBar, while applyTheme runs only the window step. Device checks
 * read Build, a system service or a Settings value on each call and answer false when a service is
 * missing; a few use the application context in AppGlobals instead of a parameter. Notification
 * building is a chain on one NotificationCompat.Builder: setupNotification sets icon, time and
 * priority, then setContent or buildNotification adds title, text and tap intent.
 */
package com.pelsavio.tmmssuite.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.log.AppGlobals;

/**
 * Small helpers the screens share: window and action bar set-up, unit conversion, plural texts,
 * device checks (root, screen lock, encryption, USB debugging, unknown sources) and their settings
 * pages, and notification building.
 */
public final class ActivityHelper {

    /**
     * Chooses what setupNotification sets: CAUTION gets high priority and a red accent colour,
     * NOTIFICATION the default priority.
     */
    public enum NotificationLevel {
        NOTIFICATION, CAUTION
    }

    /**
     * Package names isImAppInstalled looks up one by one; the first one found installed ends the
     * search.
     */
    private static final String[] IM_PACKAGES = {
            "com.whatsapp", "com.facebook.orca", "jp.naver.line.android", "org.telegram.messenger",
            "com.tencent.mm", "com.viber.voip", "com.kakao.talk", "com.skype.raider",
            "com.google.android.talk", "com.snapchat.android"
    };

    /**
     * Files whose existence isDeviceRooted takes as a sign of root, checked only after the build
     * tags.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"
    };

    private ActivityHelper() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception clears, so the caller's
            // thread still sees it was interrupted; the sleep just ends early without an error.
            Thread.currentThread().interrupt();
        }
    }

    // ---- window and action bar ----

    public static void setupWindow(Activity activity) {
        // Without this flag the window's status and navigation bar colours do not take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setupActionBar(Activity activity) {
        // AppCompat screens keep their bar in getSupportActionBar, so the framework bar is only
        // tried for other activities; a screen with no bar is left alone.
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                // Zero elevation removes the bar's shadow.
                bar.setElevation(0F);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setupActivity(Activity activity) {
        setupWindow(activity);
        setupActionBar(activity);
    }

    /**
     * initActivity, init and setup are other names for setupActivity and run the same two steps.
     */
    public static void initActivity(Activity activity) {
        setupActivity(activity);
    }

    public static void init(Activity activity) {
        setupActivity(activity);
    }

    public static void setup(Activity activity) {
        setupActivity(activity);
    }

    /**
     * Only the window step; the action bar stays as it is.
     */
    public static void applyTheme(Activity activity) {
        setupWindow(activity);
    }

    public static void setViewVisibility(Activity activity, int viewId, boolean visible) {
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(viewId);
        if (view != null) {
            // INVISIBLE rather than GONE: a hidden view keeps its space, so the layout around it
            // does not move.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void setVisible(Activity activity, int viewId, boolean visible) {
        setViewVisibility(activity, viewId, visible);
    }

    public static void showScanningText(Context context, String text, TextView view) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public static void setText(Context context, String html, TextView view) {
        // FROM_HTML_MODE_LEGACY keeps the older parsing, in which block elements are separated by
        // blank lines.
        view.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Builds its own TextView as the toast's view so the icon sits left of the text; textRes is a
     * string resource, iconRes a drawable resource, and duration is passed on as given, such as
     * Toast.LENGTH_SHORT. A null context shows nothing.
     */
    public static void showToast(Context context, int iconRes, int textRes, int duration) {
        if (context == null) {
            return;
        }
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // Gap and padding are given in dp and converted, so at density 2.0 the 8 dp gap is 16 px
        // and the 12 dp padding 24 px.
        text.setCompoundDrawablePadding(dpToPx(context, 8F));
        int pad = dpToPx(context, 12F);
        text.setPadding(pad, pad, pad, pad);
        // A semi-transparent dark background with white text, both as ARGB colours.
        text.setBackgroundColor(0xCC333333);
        text.setTextColor(0xFFFFFFFF);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        toast.show();
    }

    // ---- units and texts ----

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density and Math.round gives the nearest whole
        // pixel: 10 dp at density 1.5 is 15 px, and 3 dp at 1.5 is 4.5, rounded to 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dipToPixel(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int spToPx(Context context, float sp) {
        // Like dpToPx, but scaled by the user's font size as well, through the scaled density.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static String pluralText(Context context, int singularRes, int pluralRes, int count) {
        // Only exactly one takes the singular text; 0, 2 or -1 all take pluralRes. The count is
        // passed as the format argument, so a placeholder such as %d in the text receives it.
        return context.getString(count == 1 ? singularRes : pluralRes, count);
    }

    public static String getQuantityString(Context context, int singularRes, int pluralRes, int count) {
        return pluralText(context, singularRes, pluralRes, count);
    }

    public static String formatTime(long time) {
        // Medium date with short time, in the device's default locale and time zone; time is
        // milliseconds since the epoch.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /** The name of a web-threat category: string resource wtp_category_N, else "undefined". */
    public static String getCategoryName(int category, Context context) {
        // Looks the name up at run time, so category 5 reads string wtp_category_5; getIdentifier
        // returns 0 when no such string exists.
        int id = context.getResources().getIdentifier("wtp_category_" + category, "string",
                context.getPackageName());
        // Falls back to a fixed resource id when the category has no string of its own.
        return context.getString(id != 0 ? id : 2131886392 /* R.string.category_undefined */);
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    // ---- device state ----

    public static boolean isDevice(String manufacturer, String model) {
        // Both are compared without case and in full, so a model that only starts with the given
        // one does not match.
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && model.equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isTelephonySupported() {
        // Uses the application context in AppGlobals, which has to be set before this is called.
        return AppGlobals.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isImAppInstalled() {
        PackageManager pm = AppGlobals.appContext.getPackageManager();
        for (String pkg : IM_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching this line means the package exists.
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return false;
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // A build signed with test keys counts as rooted without looking at the file system.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFreeBuild(Context context) {
        // True when the package name holds "free" in any case, for example a name ending in .free
        // or .Free.
        return context.getPackageName().toLowerCase().contains("free");
    }

    /** Alerts are held back while the user has Do Not Disturb on. */
    public static boolean isAlertSuppressed(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The filter constants run ALL, then PRIORITY, NONE and ALARMS above it, so any of those
        // three counts as suppressed, while ALL and the UNKNOWN value 0 do not.
        return nm != null && nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false, as does a network that exists
        // but is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Usage access is not needed when this app already holds it. */
    public static boolean isUsageAccessNotRequired(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow answers for this app's own uid and package; only MODE_ALLOWED counts, so
        // MODE_DEFAULT, IGNORED and ERRORED all mean usage access is still needed.
        return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isScreenLockEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure is true only for a PIN, pattern or password lock or a locked SIM, not
        // for swipe or no lock.
        return km != null && km.isKeyguardSecure();
    }

    public static boolean isStorageEncrypted(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return false;
        }
        int status = dpm.getStorageEncryptionStatus();
        // Three active states count as encrypted; INACTIVE, ACTIVATING and UNSUPPORTED give false.
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
    }

    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourcesAllowed(Context context) {
        // An absent setting reads as 0; only the value 1 counts as allowed.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    public static boolean isUsbDebuggingEnabled(Context context) {
        // The global setting is 1 while adb debugging is on; an absent setting reads as 0, off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static List<ResolveInfo> queryLaunchActivities(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        // The launcher activities of that one package; an empty list when it has none or cannot be
        // resolved.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    // ---- settings pages ----

    private static void openSettings(Activity activity, String action) {
        try {
            activity.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            // Falls back to the main settings page when the device has no screen for the wanted
            // action; if that one is missing too, the exception reaches the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Encryption and unknown sources both open the general security page.
     */
    public static void openEncryptSettings(Activity activity) {
        openSettings(activity, Settings.ACTION_SECURITY_SETTINGS);
    }

    public static void openLockScreenSettings(Activity activity) {
        // Opens the screen where the user picks a new lock method.
        openSettings(activity, DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
    }

    public static void openUnknownSourcesSettings(Activity activity) {
        openSettings(activity, Settings.ACTION_SECURITY_SETTINGS);
    }

    public static void openUsbDebuggingSettings(Activity activity) {
        openSettings(activity, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }

    // ---- web views ----

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for the pages shown; overview mode with a
        // wide viewport lays a page out at full width and zooms out to fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    public static void configureWebView(WebView webView) {
        setupWebView(webView);
    }

    // ---- notifications ----

    public static NotificationCompat.Builder setupNotification(NotificationLevel level,
            NotificationCompat.Builder builder, Context context) {
        // The small icon is the app's launcher icon, which posting a notification requires;
        // auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (level == NotificationLevel.CAUTION) {
            // Red accent colour, as ARGB, for cautions only.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setColor(0xFFE53935);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        return builder;
    }

    public static NotificationCompat.Builder setContent(NotificationCompat.Builder builder, String title,
            String text, PendingIntent intent) {
        // The text goes both in the collapsed line and in BigTextStyle, so the expanded
        // notification shows it in full instead of cut to one line.
        return builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(intent);
    }

    public static NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder, String title,
            String text, PendingIntent intent) {
        // Same as setContent plus auto-cancel, for builders that did not pass through
        // setupNotification.
        return setContent(builder, title, text, intent).setAutoCancel(true);
    }
}
