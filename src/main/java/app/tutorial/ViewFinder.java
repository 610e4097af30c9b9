/*
 * Looks up views under a root and builds the device identifiers and account portal addresses that
 * requests send. Every view finder passes through to findChildViewById. The install guid lives in
 * private preferences. deviceId caches the Android id, or the guid when the system gives none, in
 * a static field until update clears it. The three portal builders differ only in the Target value
 * they hand to portalUrl.
 */
package app.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.UUID;

/** View lookups by id under a root view, and the device identifiers that requests send. */
public final class ViewFinder {

    /**
     * Preference file and key under which getGuid keeps the install guid.
     */
    private static final String PREFS = "device_identity";
    private static final String KEY_GUID = "guid";
    private static final String ACCOUNT_BASE = "https://gr.vendor.example/GREntry/NonPayment?";

    /**
     * Lives for the process and changes only through deviceId and update, which share the class
     * lock.
     */
    private static String cachedDeviceId;

    private ViewFinder() {
    }

    /** The view with this id at or under root, or null. */
    public static View findChildViewById(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    /**
     * This and the four finders after it call findChildViewById directly and give the same view
     * for the same id and root.
     */
    public static View find(int id, View root) {
        return findChildViewById(id, root);
    }

    public static View findView(int id, View root) {
        return findChildViewById(id, root);
    }

    public static View findChildView(int id, View root) {
        return findChildViewById(id, root);
    }

    public static View findChild(int id, View root) {
        return findChildViewById(id, root);
    }

    public static View findViewById(int id, View root) {
        return findChildViewById(id, root);
    }

    /** A random id made once per install and kept in the app's preferences. */
    public static synchronized String getGuid(Context context) {
        // The application context makes every caller read the same preference file, whatever
        // context it passes.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // apply writes in the background, but the value is in memory at once; the class lock
            // stops two threads from each making a different guid.
            prefs.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }

    /** The device's Android id, or the install guid where the system gives none. */
    public static synchronized String deviceId(Context context) {
        if (cachedDeviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // TextUtils.isEmpty treats null and the empty string alike, so either falls back to
            // the guid.
            cachedDeviceId = TextUtils.isEmpty(androidId) ? getGuid(context) : androidId;
        }
        return cachedDeviceId;
    }

    /** Drops the cached device id, so that the next call reads it again. */
    public static synchronized void update() {
        cachedDeviceId = null;
    }

    /**
     * This and the five methods after it just call deviceId, so each returns the same cached
     * value.
     */
    public static String getDeviceId(Context context) {
        return deviceId(context);
    }

    public static String getRawDeviceId(Context context) {
        return deviceId(context);
    }

    public static String getDeviceUid(Context context) {
        return deviceId(context);
    }

    public static String getSourceId(Context context) {
        return deviceId(context);
    }

    public static String getHashSeed(Context context) {
        return deviceId(context);
    }

    public static String getIdentifier(Context context) {
        return deviceId(context);
    }

    /**
     * Unlike the id getters above, this always returns the guid, even when an Android id exists.
     */
    public static String uniqueId(Context context) {
        return getGuid(context);
    }

    /** The SIM's service provider name, or null where there is none. */
    public static String isSmsAndAccessibilityEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String spn = tm == null ? null : tm.getSimOperatorName();
        return TextUtils.isEmpty(spn) ? null : spn;
    }

    public static String getAccountUrl(Context context, String locale, String authKey) {
        return portalUrl("MyAccount", locale, authKey);
    }

    public static String buildPurchaseUrl(Context context, String locale, String authKey) {
        return portalUrl("Purchase", locale, authKey);
    }

    public static String buildExtendUrl(Context context, String locale, String authKey) {
        return portalUrl("Extend", locale, authKey);
    }

    private static String portalUrl(String target, String locale, String authKey) {
        // Only locale and authKey are encoded, and null becomes empty; for example, target
        // Purchase, locale en-US and a null key end in "Target=Purchase&Locale=en-US&AK=".
        return ACCOUNT_BASE + "Target=" + target
                + "&Locale=" + Uri.encode(locale == null ? "" : locale)
                + "&AK=" + Uri.encode(authKey == null ? "" : authKey);
    }
}
