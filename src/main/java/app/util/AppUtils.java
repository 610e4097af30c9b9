package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.log.AppGlobals;

/**
 * The app's shared helpers: screen sizes and units, window and status bar set-up, receivers,
 * installed packages, notifications, toasts and small text helpers. Members that need the app's
 * own services stand in app.billing2.AppUtils and app.util2.AppUtils.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Guards the shared package lists. */
    public static final Object lock = new Object();

    /** Window style and flag arguments that keep the theme's own status bar colour. */
    public static final int defaultStyle = 0;
    public static final int windowFlag = 0;
    public static final int defaultStatusBarResource = 0;
    public static final int logFlag = Log.DEBUG;
    public static final int choiceValue = 0;
    public static final int statusBarStyle = 0;
    public static final int defaultSystemBarStyle = 0;
    public static final int flags = 0;
    public static final int receiverFlags = 0;
    /** Read by callers only so that this class is initialized before they go on. */
    public static final int INIT_FLAG = 0;
    public static final int initFlag = INIT_FLAG;
    public static final int SEND_FLAGS = INIT_FLAG;
    public static final int value = INIT_FLAG;
    /** Request code of the image picker. */
    public static final int pickRequest = 1024;

    /** The last measured screen size in pixels. */
    public static int screenWidth;
    public static int screenHeight;

    /** This app's own package name, kept once it is known. */
    public static String selfPackage;

    private AppUtils() {
    }

    // --- units and sizes ---

    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** A laid-out view's width and height. */
    public static Pair<Integer, Integer> getViewSize(View view) {
        return new Pair<>(view.getWidth(), view.getHeight());
    }

    /** The width and height that a view's parent gives it, or the view's own where it has none. */
    public static Pair<Integer, Integer> getContainerSize(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
        return new Pair<>(parent.getWidth(), parent.getHeight());
    }

    // --- windows and screens ---

    /**
     * Colours the status bar: transparent and drawn under when transparent, else the colour
     * resource (0 keeps the theme's); dark icons when light. Returns the status bar height.
     */
    public static int setupStatusBar(Activity activity, boolean transparent, int colorRes, boolean light) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility();
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else if (colorRes != 0) {
            window.setStatusBarColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        }
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setupWindow(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void applyWindowStyle(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void applyChoice(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void applyStatusBar(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void applyWindowOptions(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void configureWindow(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    public static void setupSystemBars(Activity activity, boolean transparent, int colorRes, boolean light) {
        setupStatusBar(activity, transparent, colorRes, light);
    }

    /** Lays the content out under the status and navigation bars, which turn transparent. */
    public static void enableEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /** The app's default status bar: theme colour, dark icons. */
    public static void setupWindow(Activity activity) {
        setupStatusBar(activity, false, defaultStatusBarResource, true);
    }

    public static void applyWindowStyle(Activity activity) {
        setupWindow(activity);
    }

    public static void setupActivity(Activity activity) {
        setupWindow(activity);
    }

    public static void initActivity(Activity activity) {
        setupWindow(activity);
    }

    public static void prepareActivity(Activity activity) {
        setupWindow(activity);
    }

    public static void applyActivityStyle(Activity activity) {
        setupWindow(activity);
    }

    public static void applyScreenSettings(Activity activity) {
        setupWindow(activity);
    }

    public static void applyTheme(Activity activity) {
        setupWindow(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setupWindow(activity);
    }

    /** The default status bar, and the action bar's Up arrow where the screen has one. */
    public static void setupActionBar(Activity activity) {
        setupWindow(activity);
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setElevation(0f);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Up and the toolbar's back arrow go back as the back key does. */
    public static void navigateBack(Activity activity) {
        activity.onBackPressed();
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewEnabled(Activity activity, int id, boolean enabled) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setViewState(Activity activity, int id, boolean enabled) {
        setViewEnabled(activity, id, enabled);
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    // --- dialogs and toasts ---

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "dialog no longer attached", e);
            }
        }
    }

    /** A toast with an icon left of the text. */
    public static void showToast(Context context, int iconRes, int textRes, int duration) {
        Toast toast = Toast.makeText(context, textRes, duration);
        View view = toast.getView();
        if (view != null) {
            android.widget.TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                text.setCompoundDrawablePadding(dpToPx(context, 8f));
            }
        }
        toast.show();
    }

    // --- receivers ---

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver was not registered: " + receiver);
        }
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void detachReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    // --- network and device ---

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The SIM's country (ISO 3166, upper case), else the network's, else the locale's. */
    public static String getDeviceCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    // --- packages ---

    /** An IPv4 address as WifiInfo gives it (first byte lowest) in dotted form, e.g. "192.168.0.5". */
    public static String formatIpv4(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /** The Wi-Fi adapter's MAC address as the system reports it, or null without Wi-Fi. */
    public static String getWifiMacAddress(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** The country of the current locale, e.g. "BR"; "" when the locale has none. */
    public static String getLocaleCountry(Context context) {
        Context ctx = context != null ? context : AppGlobals.appContext;
        return ctx.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /** Starts the app's launcher screen; nothing happens when it has none. */
    public static void openPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static PackageManager getPackageManager() {
        return AppGlobals.appContext.getPackageManager();
    }

    /**
     * The archive's package info read without its component lists, for an archive whose
     * components the package manager cannot parse; null when even that fails.
     */
    public static android.content.pm.PackageInfo parsePackageArchive(String path) {
        return getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /** The installed package's info, or null when it is not installed. */
    public static android.content.pm.PackageInfo getPackageInfo(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** An app with no launcher entry, which the installed-apps lists leave out. */
    public static boolean isPackageHidden(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) == null;
    }

    /** Installed as part of the system image (or an update of one). */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reading shared images needs READ_MEDIA_IMAGES from Android 13, else READ_EXTERNAL_STORAGE. */
    public static boolean hasStoragePermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** This app's own package name, kept in selfPackage once known. */
    public static String getPackageName(Context context) {
        if (selfPackage == null) {
            selfPackage = context.getPackageName();
        }
        return selfPackage;
    }

    public static String getSelfPackage() {
        return getPackageName(AppGlobals.appContext);
    }

    /** The app's label, or the package name where it has none or is not installed. */
    public static String getAppLabel(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = info.loadLabel(pm);
            return TextUtils.isEmpty(label) ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getAppName(String packageName) {
        return getAppLabel(packageName);
    }

    /** The app's icon, or the system's default app icon. */
    public static Drawable getAppIcon(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** Whether a content provider answers at this content:// address. */
    public static boolean isProviderAvailable(Context context, String uri) {
        String authority = Uri.parse(uri).getAuthority();
        if (authority == null) {
            return false;
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
        return info != null;
    }

    public static boolean isUriAvailable(Context context, String uri) {
        return isProviderAvailable(context, uri);
    }

    /** Pins a launcher shortcut that starts the intent. */
    public static void addShortcut(Context context, Intent intent, String label, int iconRes) {
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        } else {
            Log.w(TAG, "launcher does not pin shortcuts: " + label);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no browser for " + url);
        }
    }

    /** The _data column of the first row that the query finds, or null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getDataColumn " + uri, e);
        }
        return null;
    }

    // --- notifications ---

    public static void setNotificationContent(NotificationCompat.Builder builder, CharSequence title,
                                              CharSequence content, PendingIntent intent) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(intent)
                .setAutoCancel(true);
    }

    /** Priority of the app's notification kinds: 1 offers, 2 license, 3 security alerts. */
    public static void applyNotificationStyle(int kind, NotificationCompat.Builder builder, Context context) {
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setPriority(kind >= 3 ? NotificationCompat.PRIORITY_HIGH
                        : kind == 2 ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_LOW)
                .setCategory(kind >= 3 ? NotificationCompat.CATEGORY_ALARM : NotificationCompat.CATEGORY_STATUS);
    }

    /** Same as applyNotificationStyle, under the name the report notification calls. */
    public static void setBadgeCount(int kind, NotificationCompat.Builder builder, Context context) {
        applyNotificationStyle(kind, builder, context);
    }

    public static void setupBuilder(int kind, NotificationCompat.Builder builder, Context context) {
        applyNotificationStyle(kind, builder, context);
    }

    public static void configureBadge(int kind, NotificationCompat.Builder builder, Context context) {
        applyNotificationStyle(kind, builder, context);
    }

    public static void setContentIntent(NotificationCompat.Builder builder, CharSequence title,
                                        CharSequence content, PendingIntent intent) {
        setNotificationContent(builder, title, content, intent);
    }

    // --- text ---

    /** The account shown on the lock screen: "jo****@mail.com", the domain kept, the name hidden. */
    public static String maskEmailAddress(String account) {
        int at = account.indexOf('@');
        int end = at < 0 ? account.length() : at;
        int keep = Math.min(2, end / 2);
        StringBuilder masked = new StringBuilder(account.substring(0, keep));
        for (int i = keep; i < end; i++) {
            masked.append('*');
        }
        return masked.append(account.substring(end)).toString();
    }

    public static String formatAccount(String account) {
        return maskEmailAddress(account);
    }

    /** The one-item text for a count of 1 (or less), else the many-items text, with the count. */
    public static String getCountString(Context context, int oneRes, int manyRes, int count) {
        return context.getString(count <= 1 ? oneRes : manyRes, count);
    }

    /** The UI language, as "en" or "zh-TW" where a country is set. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /** A decimal number, or 0 where the text is none. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean matches(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }

    public static String formatPrice(double price) {
        return String.format(Locale.getDefault(), "%.2f", price);
    }

    public static String formatAmount(double amount) {
        return formatPrice(amount);
    }

    /** HMAC-SHA256 of data under key, Base64 without line breaks. */
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    // --- logging and timing ---

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepQuietly(long millis) {
        sleep(millis);
    }

    /** Whether the whole text matches the regular expression. */
    public static boolean matchesPattern(String text, String regex) {
        return text != null && java.util.regex.Pattern.compile(regex).matcher(text).matches();
    }

    /** Unregisters a receiver; one that is not (or no longer) registered is ignored. */
    public static void unregisterBroadcastReceiver(android.content.Context context, android.content.BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    // Main screen helpers

    /** Sets a view's visibility; true when it changed. A null view changes nothing. */
    public static boolean updateVisibility(int visibility, View view) {
        if (view == null || view.getVisibility() == visibility) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }

    /** The retail consumer app, not one of the ISP or partner packages. */
    public static boolean isConsumerBuild(Context context) {
        return !ProductPackages.ispPackages.contains(context.getPackageName());
    }

    /** Whether the system marks this device as low on memory (ActivityManager.isLowRamDevice). */
    public static boolean isLowEndDevice() {
        Context context = AppGlobals.appContext;
        if (context == null) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** Reads the screen size into screenWidth and screenHeight. */
    public static void initDisplayMetrics() {
        android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Lets the activity's content draw behind the system bars (fill) or keeps it inside them. False
     * while the window has no decor view yet, so the caller tries again later.
     */
    public static boolean handleFillWindow(Activity activity, boolean fill) {
        Window window = activity.getWindow();
        if (window == null || window.peekDecorView() == null) {
            return false;
        }
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, !fill);
        return true;
    }

    public static boolean enableFillWindow(Activity activity, boolean fill) {
        return handleFillWindow(activity, fill);
    }

    /**
     * Whether the app may start a foreground service now: always before Android 12, afterwards
     * only while its process is at least of foreground-service importance.
     */
    public static boolean canStartForeground(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance <= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
            }
        }
        return false;
    }

    /** The package of the default home screen, or null when none resolves. */
    public static String getLauncherPackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** A system app that was updated through the store: it runs like a user app. */
    public static boolean checkSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /** A package the user starts from the launcher; packages without a launcher entry are kept. */
    public static boolean isExcludedPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /** Packages the system relies on besides its own: the enabled keyboards and the home apps. */
    public static java.util.ArrayList<String> loadSystemApps(Context context) {
        return loadList(context, true);
    }

    /** The enabled keyboards, for App Lock: a lock screen stays up while one of them is on top. */
    public static java.util.ArrayList<String> loadList(boolean withHomeApps) {
        return loadList(AppGlobals.appContext, withHomeApps);
    }

    public static java.util.ArrayList<String> queryApps(boolean withHomeApps) {
        return loadList(withHomeApps);
    }

    private static java.util.ArrayList<String> loadList(Context context, boolean withHomeApps) {
        java.util.ArrayList<String> packages = new java.util.ArrayList<>();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (android.view.inputmethod.InputMethodInfo info : imm.getEnabledInputMethodList()) {
                if (!packages.contains(info.getPackageName())) {
                    packages.add(info.getPackageName());
                }
            }
        }
        if (!withHomeApps) {
            return packages;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (info.activityInfo != null && !packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /** The app is set up for its background work once the user has accepted the EULA. */
    public static boolean isReady(Context context) {
        return app.prefs.PrefsHolder.isEulaAccepted();
    }

    public static boolean isSetupDone(Context context) {
        return isReady(context);
    }

    /** Whether the app shows its dark theme: the system night mode is on. */
    public static boolean isDarkTheme() {
        int mode = AppGlobals.appContext.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** Whether this app may stop other apps itself (a system grant); else the user stops them. */
    public static boolean hasForceStopPermission() {
        return AppGlobals.appContext.checkCallingOrSelfPermission("android.permission.FORCE_STOP_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }

    /** The current locale as language_COUNTRY, e.g. "pt_BR". */
    public static String getLocaleName(Context context) {
        Context ctx = context != null ? context : AppGlobals.appContext;
        return ctx.getResources().getConfiguration().getLocales().get(0).toString();
    }

    /** A licence expiry date, given in seconds, in milliseconds; throws NumberFormatException. */
    public static long parseTimestamp(String seconds) {
        return Long.parseLong(seconds) * 1000;
    }

    /** As parseTimestamp, but 0 when the date is missing or does not parse. */
    public static long parseDateMillis(String seconds) {
        try {
            return parseTimestamp(seconds);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the expiry date (seconds) is past; a date that does not parse counts as past. */
    public static boolean isDatePassed(String seconds) {
        try {
            return System.currentTimeMillis() > parseTimestamp(seconds);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The risk type that ScanDetailActivity shows: "PUA", "Threat", "HIGH_PRIVACY", "Privacy" or "Normal". */
    public static String getVirusType(scanentry.ScanHistoryItem item) {
        if (!TextUtils.isEmpty(item.virusName)) {
            return app.security.ThreatLabel.isPua(item.virusName) ? "PUA" : "Threat";
        }
        if (item.marsPrivacyRiskLevel > 0) {
            return item.marsPrivacyRiskLevel == 3 ? "HIGH_PRIVACY" : "Privacy";
        }
        return "Normal";
    }

    /** Before Android 6 an app draws over others without asking. */
    public static boolean isOverlayNotRequired() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isOverlayPermissionNotRequired() {
        return isOverlayNotRequired();
    }

    /** The device has fingerprint hardware that the app can use. */
    public static boolean isFingerprintSupported() {
        android.hardware.fingerprint.FingerprintManager fm = app.auth.FingerprintHelper.getFingerprintManager(AppGlobals.appContext);
        return fm != null && fm.isHardwareDetected();
    }

    /** At least one fingerprint is enrolled on the device. */
    public static boolean isFingerprintEnrolled() {
        android.hardware.fingerprint.FingerprintManager fm = app.auth.FingerprintHelper.getFingerprintManager(AppGlobals.appContext);
        return fm != null && fm.hasEnrolledFingerprints();
    }

    /** Before Android 5 there is no usage-stats grant to ask for. */
    public static boolean isUsageStatsExempt(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** Before Android 5.1 the running-process list shows other apps' processes. */
    public static boolean useRunningAppProcesses(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /** The text of a file, its lines joined with "\n" when keepLineBreaks is set; null when it can't be read. */
    public static String readFile(String path, boolean keepLineBreaks) {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(path), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (keepLineBreaks && sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (java.io.IOException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        }
    }

    public static String readFileText(String path, boolean keepLineBreaks) {
        return readFile(path, keepLineBreaks);
    }

    /** As readFile, for a stream, which is closed after reading. */
    public static String readText(java.io.InputStream in, boolean keepLineBreaks) throws java.io.IOException {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (keepLineBreaks && sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        }
    }

    /** A long toast with an icon left of the text, in the given layout (-1: the system one). */
    public static void showCustomToast(Context context, int iconRes, String text, int layoutRes) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        if (layoutRes != -1) {
            toast.setView(android.view.LayoutInflater.from(context).inflate(layoutRes, null));
        }
        View view = toast.getView();
        android.widget.TextView message = view == null ? null : view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(text);
            message.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            message.setCompoundDrawablePadding(dpToPx(context, 8f));
        }
        toast.show();
    }

    /** The plain toast shown when Google Play is opened: the store icon and its hint. */
    public static void showGooglePlayToast(Context context) {
        showToast(context, 2131231688, 2131887893, Toast.LENGTH_LONG);
    }

    /**
     * The packages whose processes may be listed and cleaned: installed apps other than this one
     * and plain system apps (an updated system app counts as a user app). Each is added once to
     * every list given (the caller may pass one list twice, or null for one).
     */
    public static void prepareProcessLists(Context context, java.util.List<String> first, java.util.List<String> second) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.equals(context.getPackageName())
                    || ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !checkSystemApp(info))) {
                continue;
            }
            if (first != null && !first.contains(info.packageName)) {
                first.add(info.packageName);
            }
            if (second != null && !second.contains(info.packageName)) {
                second.add(info.packageName);
            }
        }
    }

    /** Fills the shared package lists (AppGlobals.resultList and pendingItems); callers hold AppUtils.lock. */
    public static void loadPackageLists(Context context) {
        java.util.ArrayList<String> packages = new java.util.ArrayList<>();
        java.util.ArrayList<String> cleanable = new java.util.ArrayList<>();
        prepareProcessLists(context, packages, cleanable);
        AppGlobals.resultList = packages;
        AppGlobals.pendingItems = cleanable;
    }

    /**
     * One SpanHolder (package, pid 0) for each recently used package of allowed; process names
     * (with ':') and repeats are skipped.
     */
    public static java.util.ArrayList<SpanHolder> filterByUsageStats(java.util.List<String> allowed, java.util.List<android.app.usage.UsageStats> stats) {
        java.util.ArrayList<SpanHolder> found = new java.util.ArrayList<>();
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        if (stats == null) {
            return found;
        }
        for (android.app.usage.UsageStats usageStats : stats) {
            String pkg = usageStats.getPackageName();
            if (!pkg.contains(":") && allowed.contains(pkg) && seen.add(pkg)) {
                SpanHolder holder = new SpanHolder();
                holder.text = pkg;
                holder.values = new int[]{0};
                found.add(holder);
            }
        }
        return found;
    }

    /**
     * Reads "ps" output (USER PID ... NAME): one SpanHolder per allowed package with the pids of
     * its processes ("pkg:remote" counts for pkg).
     */
    public static java.util.ArrayList<SpanHolder> parsePsOutput(java.util.List<String> allowed, java.io.BufferedReader reader) throws java.io.IOException {
        java.util.LinkedHashMap<String, SpanHolder> found = new java.util.LinkedHashMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            String[] cols = line.trim().split("\\s+");
            if (cols.length < 3) {
                continue;
            }
            int pid;
            try {
                pid = Integer.parseInt(cols[1]);
            } catch (NumberFormatException e) {
                continue; // the header line
            }
            String name = cols[cols.length - 1];
            int colon = name.indexOf(':');
            String pkg = colon > 0 ? name.substring(0, colon) : name;
            if (!allowed.contains(pkg)) {
                continue;
            }
            SpanHolder holder = found.get(pkg);
            if (holder == null) {
                holder = new SpanHolder();
                holder.text = pkg;
                holder.values = new int[]{pid};
                found.put(pkg, holder);
            } else {
                holder.values = java.util.Arrays.copyOf(holder.values, holder.values.length + 1);
                holder.values[holder.values.length - 1] = pid;
            }
        }
        return new java.util.ArrayList<>(found.values());
    }

    // --- helpers under the names their callers use ---

    /** Android 8 (O) or later. */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Overlay windows use TYPE_APPLICATION_OVERLAY from Android 8 on. */
    public static boolean useNewOverlayType() {
        return isAtLeastO();
    }

    /** Before Android 6 overlays need no grant. */
    public static boolean isOverlayExempt() {
        return isOverlayNotRequired();
    }

    public static boolean hasOverlayFallback() {
        return isOverlayNotRequired();
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }

    /** Opens a system settings screen by its action. */
    public static void openSettings(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** Up from a screen without a parent: it closes. */
    public static void navigateUp(Activity activity) {
        activity.finish();
    }

    /** The device's Android version, as the firmware field of support pages. */
    public static String getFirmwareVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static void setText(android.widget.TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void applyText(android.widget.TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void setContentAndIntent(NotificationCompat.Builder builder, CharSequence title,
                                           CharSequence content, PendingIntent intent) {
        setNotificationContent(builder, title, content, intent);
    }

    public static String getAppNameByPkgName(String packageName) {
        return getAppName(packageName);
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        return isSystemApp(context, packageName);
    }

    public static boolean hasStorageAccess(Context context) {
        return hasStoragePermission(context);
    }

    /** The screen is on and not behind the keyguard. */
    public static boolean isScreenUnlocked(Context context) {
        android.os.PowerManager power = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return power != null && power.isInteractive() && (keyguard == null || !keyguard.isKeyguardLocked());
    }

    // Deletes path through the granted tree URI (see StorageHelper); false when it can't.
    public static boolean deleteByTreeUri(Context context, Uri treeUri, String path) {
        return storage.StorageHelper.deleteFile(context, treeUri, path);
    }

    public static boolean deleteWithTreeUri(Context context, Uri treeUri, String path) {
        return storage.StorageHelper.deleteFile(context, treeUri, path);
    }

    /**
     * Whether the granted tree (its document id names the volume and folder, e.g. "1234-ABCD:" for
     * the whole card) covers path, e.g. "/storage/1234-ABCD/Download/a.apk".
     */
    public static boolean isTreeUriForPath(Context context, Uri treeUri, String path) {
        if (treeUri == null || path == null) {
            return false;
        }
        try {
            String treeId = android.provider.DocumentsContract.getTreeDocumentId(treeUri);
            int colon = treeId.indexOf(':');
            if (colon < 0) {
                return false;
            }
            String volumeRoot = "/storage/" + treeId.substring(0, colon) + "/";
            String treeDir = treeId.substring(colon + 1);
            if (!path.startsWith(volumeRoot)) {
                return false;
            }
            String relative = path.substring(volumeRoot.length());
            return treeDir.isEmpty() || relative.equals(treeDir) || relative.startsWith(treeDir + "/");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean hasTreePermission(Context context, Uri treeUri, String path) {
        return isTreeUriForPath(context, treeUri, path);
    }

    public static Drawable scaleDrawable(Context context, Drawable drawable, int sizeDp) {
        return app.graphics.DrawableUtils.resize(context, drawable, sizeDp);
    }
}
