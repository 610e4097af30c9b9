/*
 * Looks up a package's category string in two tiers: an in-memory map first, then the persistent
 * MMKV store. If fallbackToRecommended is set and both tiers are empty, it reads the optional
 * fallbackCache instead.
 */
package app.callbacks2;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public abstract class CategoryCache {
    public static final MMKV prefs = MMKV.mmkvWithID("cached_app_category_pref");
    public static HashMap memoryCache = new HashMap();
    public static HashMap fallbackCache;

    public static String getCachedCategory(String pkg, boolean fallbackToRecommended) {
        String category = (String) memoryCache.get(pkg);
        if (TextUtils.isEmpty(category)) {
            category = prefs.getString(pkg, null);
            if (!TextUtils.isEmpty(category)) {
                // Only non-empty values are copied into memory, so an unknown package goes back to
                // disk on every call, and fallback hits are never cached.
                memoryCache.put(pkg, category);
            }
        }
        if (fallbackToRecommended && TextUtils.isEmpty(category) && fallbackCache != null) {
            category = (String) fallbackCache.get(pkg);
        }
        return category;
    }
}
