package com.pelsavio.socialprivacyscanner.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsavio.socialprivacyscanner.core.util.UpdateSocialAgent;

import java.io.IOException;

/**
 * Keeps the social privacy scan pattern (the JavaScript engine files) installed and records its
 * version. The pattern ships in the APK's assets and is unpacked by UpdateSocialAgent.
 */
public final class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String PREFS = "social_privacy_update";
    private static final String KEY_PATTERN_VERSION = "pattern_version";
    private static final String KEY_AU_PATTERN_VERSION = "au_pattern_version";

    private static UpdateManager instance;

    private final Context context;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the deployed pattern version the first time, so later checks have a baseline. */
    public void initPreference() {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_PATTERN_VERSION)) {
            prefs.edit().putString(KEY_PATTERN_VERSION, UpdateSocialAgent.getVersion()).apply();
        }
    }

    /** Unpacks the bundled pattern when it is newer than the deployed one. */
    public static void installFiles(Context context) throws IOException {
        if (deployIfNewer(context) < 0) {
            throw new IOException("social pattern deploy failed");
        }
    }

    /** 1 when a newer pattern was deployed, 0 when it was up to date, -1 when the deploy failed. */
    private static int deployIfNewer(Context context) {
        String current = UpdateSocialAgent.getVersion();
        String builtin = UpdateSocialAgent.INSTANCE.getBuiltinVersion(context);
        if (current.compareTo(builtin) >= 0) {
            return 0;
        }
        if (!UpdateSocialAgent.deploy(context)) {
            return -1;
        }
        prefs(context).edit().putString(KEY_PATTERN_VERSION, UpdateSocialAgent.getVersion()).apply();
        return 1;
    }

    /** Brings the pattern up to date; see deployIfNewer for the result codes. */
    public int update() {
        int result = deployIfNewer(context);
        Log.i(TAG, "update result: " + result + ", pattern " + UpdateSocialAgent.getVersion());
        return result;
    }

    /** Records the deployed pattern version as the one the active update reached. */
    public static void updateNewerAUPatternVersion() throws IOException {
        if (instance == null) {
            throw new IOException("UpdateManager not initialised");
        }
        prefs(instance.context).edit().putString(KEY_AU_PATTERN_VERSION, UpdateSocialAgent.getVersion()).apply();
    }
}
