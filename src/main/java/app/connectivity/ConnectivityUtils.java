/*
 * Static helpers to read and switch Bluetooth, Wi-Fi and master sync, to keep a preference-backed
 * whitelist of package names, and to classify packages in isKillable. Package data is cached in
 * static fields. homeApps and appDatabase are filled on first use, whiteList on first load, and
 * systemApps, defaultSms and defaultDialer by refreshSystemPackages. After that they are reused.
 * The switch methods catch every exception and log it through Logger2, so callers see no failure.
 */
package app.connectivity;

import app.util.AppUtils;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.security.TrustedPackages;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ConnectivityUtils {

    /**
     * Build.BRAND lowercased with the English locale and wrapped in dots, so a brand Xyz gives
     * ".xyz.". isKillable uses it to match package names that contain that segment.
     */
    public static final String brandPrefix = "." + Build.BRAND.toLowerCase(Locale.ENGLISH) + ".";
    /**
     * Built on the first isKillable call from the context given then, and never rebuilt
     * afterwards.
     */
    public static ArrayList homeApps = null;

    public static Set whiteList = null;

    public static TrustedPackages appDatabase = null;

    /**
     * Looked up by reflection once, when the class loads. It stays null if the method is missing,
     * and setMobileDataEnabled checks for that.
     */
    public static Method isNetworkSupportedMethod = null;

    /** the default dialer app name */
    public static String defaultDialer = null,
                  /** the default sms app name */
                  defaultSms = null;

    /**
     * Null until refreshSystemPackages runs; while it is null, isKillable skips the system-app
     * list check.
     */
    public static ArrayList systemApps = null;

    static {
        try {
            isNetworkSupportedMethod
                    = ConnectivityManager.class.getMethod("isNetworkSupported", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disable the bluetooth.
     */
    public static void disableBluetooth(){
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // isAdapterOn returns false for a null adapter, so only an adapter reporting STATE_ON
            // is disabled.
            if(isAdapterOn(bluetoothAdapter)){
                if(bluetoothAdapter != null) bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            Logger2.logThrowable("c", e.getMessage(), e.getCause());
            e.printStackTrace();
        }

    }

    /**
     * Disable the wifi connection.
     */
    public static void disableWifi(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();
            // A radio that is still enabling also counts as on, so one in the middle of starting
            // up is switched off too.
            boolean wifiEnabled = wifiState == WifiManager.WIFI_STATE_ENABLED
                    || wifiState == WifiManager.WIFI_STATE_ENABLING;

            if (wifiEnabled) wifiManager.setWifiEnabled(false);
        } catch (Exception ex) {
            Logger2.logThrowable("c", ex.getMessage(), ex.getCause());
            ex.printStackTrace();
        }
    }

    public static void enableBluetooth(){
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When there is no adapter, isAdapterOn returns false, and this null check keeps
            // enable from being called on null.
            if(!isAdapterOn(bluetoothAdapter)){
                if(bluetoothAdapter != null) bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Logger2.logThrowable("c", e.getMessage(), e.getCause());
            e.printStackTrace();
        }

    }

    public static void enableSync() {
        try{
            // isSyncAutomatic returns false on error, so a failed read still leads to an attempt
            // to turn sync on.
            if (!isSyncAutomatic()) {
                ContentResolver.setMasterSyncAutomatically(true);
            }
        } catch (Exception e) {
            Logger2.logThrowable("c", e.getMessage(), e.getCause());
            e.printStackTrace();
        }
    }

    public static void enableWifi(Context context) {
        try{
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();
            boolean wifiEnabled = wifiState == WifiManager.WIFI_STATE_ENABLED
                    || wifiState == WifiManager.WIFI_STATE_ENABLING;

            // Skips the call when Wi-Fi is already enabled or enabling.
            if (!wifiEnabled) wifiManager.setWifiEnabled(true);
        } catch(Exception ex) {
            Logger2.logThrowable("c", ex.getMessage(), ex.getCause());
            ex.printStackTrace();
        }
    }

    public static synchronized void loadWhiteList() {
        if (whiteList == null) {
            // Loaded only once, with an empty set as the default. Later changes to the stored
            // preference are not read again.
            whiteList = PrefsHolder.instance.getStringSet("system_tuner_white_list", new HashSet<String>());
        }
    }

    public static synchronized void addToWhiteList(String str) {
        loadWhiteList();

        if (null != whiteList) {
            // A name already present causes no preference write. A new name writes the whole set
            // back.
            if (!whiteList.contains(str)) {
                whiteList.add(str);

                PrefsHolder.instance.putStringSet("system_tuner_white_list", whiteList);
            }
        }

    }

    public static boolean isBluetoothAudioOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no AudioManager service this answers false.
        if (am == null) return false;
        // Whether a Bluetooth headset is currently being used for SCO audio connection
        // or Bluetooth A2DP is on.
        else return am.isBluetoothA2dpOn() || am.isBluetoothScoOn();
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return isAdapterOn(bluetoothAdapter);
    }

    public static boolean isAdapterOn(BluetoothAdapter adapter) {
        try{
            // A missing adapter is logged and treated as off; an exception also ends in false.
            if(adapter == null){
                Logger2.logMessage("c", "No default Bluetooth Adapter.");
                return false;
            }else{
                return adapter.getState() == BluetoothAdapter.STATE_ON;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBluetoothOff() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter != null){
                // This is not the negation of isBluetoothOn: while the adapter is turning on or
                // off, both return false.
                return  bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF;
            }else{
                Logger2.logMessage("c", "No default Bluetooth Adapter.");
            }

        } catch (Exception e) {
            Logger2.logThrowable("c", e.getMessage(), e.getCause());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a package against the home apps, the trusted packages, the system and the default apps.
     *
     * @param context the current context, for ex, a service
     * @param pkg     the app package name
     * @return false for an empty name, a null context, an unknown package or a package that
     *         {@link AppUtils#isExcludedPackage} accepts; true otherwise
     */
    public static boolean isKillable(Context context, String pkg) {
        // Empty names and a null context return false before any cache is built.
        if (TextUtils.isEmpty(pkg) || null == context) return false;

        if (null == homeApps) {
            homeApps = new ArrayList();

            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> names = pm.queryIntentActivities(intent, 0);
            if (null != names) {
                for (ResolveInfo ri : names) {
                    homeApps.add(ri.activityInfo.packageName);
                }
            }
        }

        // Launcher packages and this app's own package return true.
        if (homeApps.contains(pkg) || pkg.equals(context.getPackageName())) {
            return true;
        }

        if (null == appDatabase) {
            // Created once from the application context, so it does not keep the caller's context.
            appDatabase = new TrustedPackages(context.getApplicationContext());
        }
        if (appDatabase.isTrusted(pkg)) {
            return true;

        }

        boolean isSystem;
        boolean killableSystemApp;
        int uid;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            killableSystemApp = (ai.flags & ApplicationInfo.FLAG_PERSISTENT) > 0;

            // A package with FLAG_PERSISTENT returns true at once.
            if(killableSystemApp){
                return true;
            }
            // A FLAG_SYSTEM package that AppUtils.checkSystemApp rejects returns true.
            if (isSystem && !  AppUtils.checkSystemApp(ai) ) {
                return true;
            }

            uid = ai.uid;


        } catch (PackageManager.NameNotFoundException ex) {
            // A package the PackageManager does not know returns false.
            return false;
        }

        // A system package under a platform prefix or the brand segment, or with a uid below
        // 10000, returns true. For example, a system package with uid 1000 matches whatever its
        // name.
        if (isSystem && (pkg.startsWith("com.android.") ||
                pkg.startsWith("com.google.android.") ||
                pkg.startsWith("com.sec.android.") ||
                pkg.contains(brandPrefix) || uid < 10000)) {
            return true;
        }

        // Null defaults are skipped, so before refreshSystemPackages runs only the other checks
        // apply.
        if ((null != defaultSms && defaultSms.equals(pkg)) || (null != defaultDialer && defaultDialer.equals(pkg))) {
            return true;
        }

        if (systemApps != null && systemApps.contains(pkg)) {
            return true;
        }
        if(pkg.startsWith("com.facebook.katana")){
            return true;
        }

        // Any package that reaches this point is decided by AppUtils.isExcludedPackage, inverted.
        return !AppUtils.isExcludedPackage(context, pkg);
    }

    /**
     * Tests if the whitelist has the specified pkg.
     * @param str the package name
     * @return true if the package name contains in the white list
     */
    public static synchronized boolean isWhiteListed(String str) {
        // Loads the stored set on the first call; false is returned only if that load gave null.
        loadWhiteList();

        if (null == whiteList) return false;

        return whiteList.contains(str);
    }

    /**
     * Tests if the sync enabled.
     * @return true if sync enabled
     */
    public static boolean isSyncAutomatic() {
        // Starts false, so a read that throws reports sync as off.
        boolean autoSync = false;
        try {
            autoSync = ContentResolver.getMasterSyncAutomatically();
        } catch (Exception ex) {
            Logger2.logThrowable("c", ex.getMessage(), ex.getCause());
            ex.printStackTrace();
        }
        return autoSync;
    }

    public static void initConnectivity(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void setMobileDataEnabled(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(isNetworkSupportedMethod != null){
            try {
                boolean isSupport = (boolean) isNetworkSupportedMethod.invoke(cm, ConnectivityManager.TYPE_MOBILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMobileDataConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        // With no active network this answers false.
        if (activeInfo == null) {

            return false;
        } else {
            return activeInfo.getType() == ConnectivityManager.TYPE_WIFI && activeInfo.isConnected();
        }

    }

    public static boolean isWifiDisabled(Context context) {
        int wifiState;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiState = wifiManager.getWifiState();
        } catch (Exception ex) {
            Logger2.logThrowable("c", ex.getMessage(), ex.getCause());
            ex.printStackTrace();
            return false;
        }
        // Only WIFI_STATE_DISABLED counts. Disabling, an unknown state or an exception all give
        // false.
        return wifiState == WifiManager.WIFI_STATE_DISABLED;
    }

    /**
     * Tests if the wifi enabled.
     * @return true if the wifi enabled
     */
    public static boolean isWifiEnabled(Context context) {
        int wifiState;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiState = wifiManager.getWifiState();
        } catch (Exception ex) {
            Logger2.logThrowable("c", ex.getMessage(), ex.getCause());
            ex.printStackTrace();
            return false;
        }
        // Only WIFI_STATE_ENABLED counts. Enabling gives false here, though disableWifi and
        // enableWifi treat it as on.
        return wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    public static boolean isLegacyAndroid(){
        // True up to and including API 28.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * Refresh the installed default apps
     */
    public static synchronized void refreshSystemPackages(Context context) {
        // A null context returns early and keeps the previously cached values.
        if(null == context) return;
        int sdk = Build.VERSION.SDK_INT;

        // Initialize defaults
        defaultSms = Telephony.Sms.getDefaultSmsPackage(context);

        // The default dialer is read only on API 23 and later; on older releases defaultDialer
        // keeps its previous value.
        if (sdk >= Build.VERSION_CODES.M) {

            try {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (null != tm) {
                    defaultDialer = tm.getDefaultDialerPackage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Replaces the cached list that isKillable checks.
        systemApps = AppUtils.loadSystemApps(context);
    }

}
