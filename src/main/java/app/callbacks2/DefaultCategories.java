/*
 * Builds two package-name sets, normalApps and specialApps, from an asset file in which each line
 * is decrypted with AesUtil and parsed as package and code. Each accepted entry is also written to
 * a persistent MMKV store. refresh always reloads the asset, and once an earlier load has saved
 * REFRESH_TIME it also merges back every stored package. Only NORMAL_CODE and SPECIAL_CODE entries
 * are kept. All three loaders are static synchronized, so they run one at a time on the class.
 */
package app.callbacks2;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import app.log.AppGlobals;
import crypto.AesUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashSet;

public abstract class DefaultCategories {
    public static final MMKV prefs = MMKV.mmkvWithID("default_category_pref");
    public static HashSet normalApps = new HashSet();
    public static HashSet specialApps = new HashSet();
    public static final String NORMAL_CODE = "12007";
    public static final String SPECIAL_CODE = "12019";

    /**
     * REFRESH_TIME is checked before loadDefaults writes it, so on the very first run the store is
     * not read back.
     */
    public static synchronized void refresh() {
        if (!prefs.contains("REFRESH_TIME")) {
            loadDefaults();
        } else {
            loadDefaults();
            loadFromCache();
        }
    }

    public static synchronized void loadDefaults() {
        // Both sets are public and assignable, so each loader recreates one that has been set to
        // null.
        if (normalApps == null) {
            normalApps = new HashSet();
        }
        if (specialApps == null) {
            specialApps = new HashSet();
        }
        try {
            String filePath = "default_category.ptn";
            InputStream in = AppGlobals.appContext.getAssets().open(filePath);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(in));
            while (true) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                String line2 = line.trim();
                if (!TextUtils.isEmpty(line2)) {
                    // Any exception in this loop, from reading or decrypting, jumps to the catch
                    // below, so the remaining lines are not read and REFRESH_TIME is not written.
                    String decrypted = AesUtil.decrypt("com.trend.tmms", line2, true);
                    // Lines starting with '#' are comments
                    if (decrypted.startsWith("#")) {
                        continue;
                    }
                    // Expects exactly package:code; for example "pkg.a:12007" splits into two
                    // parts and is kept, while a line with no colon or with extra colons is
                    // ignored.
                    String[] parts = decrypted.split(":");
                    if (parts.length == 2) {
                        boolean isNormal = TextUtils.equals(parts[1], NORMAL_CODE);
                        if (isNormal) {
                            normalApps.add(parts[0]);
                            prefs.putString(parts[0], parts[1]);
                            prefs.apply();
                        } else {
                            boolean isSpecial = TextUtils.equals(parts[1], SPECIAL_CODE);
                            if (isSpecial) {
                                specialApps.add(parts[0]);
                                prefs.putString(parts[0], parts[1]);
                                prefs.apply();
                            }
                        }
                    }
                }
            }
            // The refresh time is recorded only after the whole file was read without an
            // exception.
            long lastRefresh = System.currentTimeMillis();
            prefs.putLong("REFRESH_TIME", lastRefresh);
            prefs.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void loadFromCache() {
        if (normalApps == null) {
            normalApps = new HashSet();
        }
        if (specialApps == null) {
            specialApps = new HashSet();
        }
        for (String key : prefs.allKeys()) {
            // Keys whose stored value is neither code are skipped.
            String value = prefs.getString(key, "");
            if (TextUtils.equals(value, NORMAL_CODE)) {
                normalApps.add(key);
            } else if (TextUtils.equals(value, SPECIAL_CODE)) {
                specialApps.add(key);
            }
        }
    }
}
