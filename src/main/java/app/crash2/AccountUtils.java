/*
 * Keeps three single-row tables (token, oidc, safetynet) in the provider at OWN_AUTHORITY and
 * reads the same tables from every other provider that siblingAuthorities finds. Reads go through
 * read, which yields the first non-empty value or "" and does not pass a RuntimeException on;
 * writes go through write, which deletes the table's rows before inserting the new value. The
 * public aliases each forward to saveClientToken, setAccessToken or loadAccounts, so they share
 * the same storage and results.
 */
package app.crash2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.sso.OIDCState;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;
import app.log.Logger2;

/**
 * Single sign-on across the vendor's apps: each app keeps its client token, its OIDC access token
 * and its integrity token in its own SSO provider (SsoTokenProvider); the others read them there.
 */
public final class AccountUtils {

    public static final String TAG = "AccountUtils";

    private static final String OWN_AUTHORITY = "com.pelsavio.tmmspersonal.provider.sso";
    /**
     * Together with the package prefix checked in siblingAuthorities, this suffix marks an
     * authority as another app's SSO provider.
     */
    private static final String SSO_SUFFIX = ".provider.sso";

    private AccountUtils() {
    }

    private static Uri uri(String authority, String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    /** The SSO providers of the vendor's other apps installed here. */
    private static List<String> siblingAuthorities(Context context) {
        List<String> authorities = new ArrayList<>();
        // Lists every provider the package manager reports; a null result yields an empty list, so
        // callers then see no other apps.
        List<ProviderInfo> providers = context.getPackageManager().queryContentProviders((String) null, 0, 0);
        if (providers == null) {
            return authorities;
        }
        for (ProviderInfo info : providers) {
            // Providers of the calling package are skipped, so its own tables never appear among
            // the other apps' values.
            if (info.authority == null || context.getPackageName().equals(info.packageName)) {
                continue;
            }
            // One provider can declare several authorities joined by semicolons; each one is
            // tested on its own.
            for (String authority : info.authority.split(";")) {
                if (authority.startsWith("com.pelsavio.") && authority.endsWith(SSO_SUFFIX)) {
                    authorities.add(authority);
                }
            }
        }
        return authorities;
    }

    /** The first non-empty value of column in the table, or "". */
    private static String read(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // A null cursor, as a query to a missing provider returns, ends the loop at once and
            // falls through to the empty result.
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (RuntimeException e) {
            // Denied or failing queries (a SecurityException, for one) are logged here, and the
            // caller gets "" just as for an empty table.
            Logger2.error(TAG, "cannot read " + uri, e);
        }
        return "";
    }

    /** Replaces the table's single row with value. */
    private static void write(Context context, String table, String column, String value) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = uri(OWN_AUTHORITY, table);
        try {
            // Deleting every row first keeps the table at one row at most; if the insert then
            // throws, the table is left empty.
            resolver.delete(uri, null, null);
            // A null or empty value only clears the table, which is how saveAuthState with a null
            // state removes the stored access token.
            if (!TextUtils.isEmpty(value)) {
                ContentValues values = new ContentValues();
                values.put(column, value);
                resolver.insert(uri, values);
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "cannot write " + uri, e);
        }
    }

    // --- this app's own tokens ---

    public static String getClientToken(Context context) {
        // Reads the "token" column of the own "token" table; "" when nothing is stored or the read
        // fails.
        return read(context, uri(OWN_AUTHORITY, "token"), "token");
    }

    public static void saveClientToken(Context context, String token) {
        write(context, "token", "token", token);
    }

    public static void saveToken(Context context, String token) {
        saveClientToken(context, token);
    }

    public static void saveSsoToken(Context context, String token) {
        saveClientToken(context, token);
    }

    public static String getAccountToken(Context context) {
        // The "oidc" table holds the bare access token under the "oidcstate" column, as
        // setAccessToken writes it.
        return read(context, uri(OWN_AUTHORITY, "oidc"), "oidcstate");
    }

    public static void setAccessToken(Context context, String accessToken) {
        write(context, "oidc", "oidcstate", accessToken);
    }

    public static void storeAccessToken(Context context, String accessToken) {
        setAccessToken(context, accessToken);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        setAccessToken(context, accessToken);
    }

    /** Shares the access token of the signed-in OIDC state. */
    public static void saveAuthState(Context context, AuthState state) {
        setAccessToken(context, state == null ? null : state.getAccessToken());
    }

    public static void syncAuthState(Context context, AuthState state) {
        saveAuthState(context, state);
    }

    public static void handleSafetynetToken(Context context, String token) {
        write(context, "safetynet", "safetynet", token);
    }

    // --- the other apps' accounts ---

    /** The client tokens of the other apps. */
    public static ArrayList<String> getAccounts(Context context) {
        ArrayList<String> tokens = new ArrayList<>();
        for (String authority : siblingAuthorities(context)) {
            String token = read(context, uri(authority, "token"), "token");
            // Empty values from missing or unreadable providers are dropped, and a token held by
            // two apps is kept once, in provider order.
            if (!token.isEmpty() && !tokens.contains(token)) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /** The OIDC accounts signed in in the other apps, one per access token. */
    public static ArrayList<OIDCState> loadAccounts(Context context) {
        ArrayList<OIDCState> states = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String authority : siblingAuthorities(context)) {
            String accessToken = read(context, uri(authority, "oidc"), "oidcstate");
            if (!accessToken.isEmpty() && !seen.contains(accessToken)) {
                seen.add(accessToken);
                // Only the access token is filled in; the other four constructor arguments stay
                // null.
                states.add(new OIDCState(accessToken, null, null, null, null));
            }
        }
        return states;
    }

    public static ArrayList<OIDCState> getOidcStates(Context context) {
        return loadAccounts(context);
    }

    public static ArrayList<OIDCState> getSsoAccounts(Context context) {
        return loadAccounts(context);
    }

    public static ArrayList<OIDCState> getAccountList(Context context) {
        return loadAccounts(context);
    }

    public static ArrayList<OIDCState> getSavedAccounts(Context context) {
        return loadAccounts(context);
    }

    public static ArrayList<OIDCState> getOldAccounts(Context context) {
        return loadAccounts(context);
    }

    /** The first other app's client token, or "". */
    public static String getSavedAccount(Context context) {
        ArrayList<String> accounts = getAccounts(context);
        // Takes the first of getAccounts, so the choice follows the package manager's provider
        // order.
        return accounts.isEmpty() ? "" : accounts.get(0);
    }

    /** The account name of the first OIDC account of the other apps, or null. */
    public static String getAccountName(Context context) {
        for (OIDCState state : loadAccounts(context)) {
            // States whose account is empty are passed over; null means none of the other apps'
            // access tokens gave one.
            if (!TextUtils.isEmpty(state.getAccount())) {
                return state.getAccount();
            }
        }
        return null;
    }
}
