/*
 * Wraps one MMKV store as typed settings, and most getters are alternate names for a few keys.
 * These are the Web Guard switch with its wrslevel, the parental-control switch with pclevel, the
 * VPN switch with its per-app flags, and per-package or per-domain booleans keyed by the bare
 * name. Blocked categories are the only cached state: a comma-separated string is loaded once into
 * a set by ensureLoaded. After that the set is authoritative, and each change rewrites the whole
 * string. The category methods lock the class, so loading and updating cannot interleave.
 */
package category;

import com.tencent.mmkv.MMKV;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Web Guard (safe surfing), parental-control and VPN settings, read and written through the app's
 * MMKV store under the names its callers use: the on/off switches, the protection levels, the
 * per-app selections ("vpn_" + package for VPN-routed apps), the user's allowed URLs and the set of
 * blocked website categories. Each getter reads the key that its setter or caller writes.
 */
public final class CategorySelection {

    /**
     * All four names refer to one default MMKV instance, so a write through any of them is seen by
     * reads through the others.
     */
    public static final MMKV prefs = MMKV.defaultMMKV();
    public static final MMKV store = prefs;
    public static final MMKV settings = prefs;
    public static final MMKV instance = prefs;

    /**
     * These keys are package-private so that classes in this package read the same names. Renaming
     * one leaves values already stored under the old name behind.
     */
    static final String KEY_WTP = "wtp_status";
    static final String KEY_PC = "pcstatus";
    static final String KEY_VPN = "vpn_status";
    static final String KEY_WIFI_CHECKER = "wificheckerstatus";
    static final String KEY_WRS_LEVEL = "wrslevel";
    static final String KEY_PC_LEVEL = "pclevel";
    static final String KEY_CATEGORIES = "pc_blocked_categories";

    /** pclevel 9 is the user's own category choice. */
    public static final int LEVEL_CUSTOM = 9;

    /**
     * This is null until the first category call. Afterwards the in-memory set is the source that
     * setCategoryBlocked writes back from.
     */
    private static Set<Integer> blockedCategories;

    private CategorySelection() {
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    // ---- Web Guard ----

    public static boolean isEnabled() {
        return prefs.getBoolean(KEY_WTP, false);
    }

    public static void setEnabled(boolean enabled) {
        prefs.putBoolean(KEY_WTP, enabled);
    }

    public static boolean isActive() {
        return isEnabled();
    }

    public static boolean isFeatureEnabled() {
        return isEnabled();
    }

    public static boolean isFeatureOn() {
        return isEnabled();
    }

    public static boolean isWebProtectionOn() {
        return isEnabled();
    }

    public static boolean isWebGuardOn() {
        return isEnabled();
    }

    public static boolean isProtectionEnabled() {
        return isEnabled();
    }

    public static boolean isSafeSurfingEnabled() {
        return isEnabled();
    }

    public static boolean isWebReputationEnabled() {
        return isEnabled();
    }

    /** Web Guard or parental control is on. */
    public static boolean isAnyEnabled() {
        return isEnabled() || isParentalControlOn();
    }

    public static int getWrsLevel() {
        // An unset wrslevel reads as 1.
        return prefs.getInt(KEY_WRS_LEVEL, 1);
    }

    public static int getWtpLevel() {
        return getWrsLevel();
    }

    public static int getSafeSurfingLevel() {
        return getWrsLevel();
    }

    public static int getLevel() {
        return getWrsLevel();
    }

    // ---- parental control (website filter) ----

    public static boolean isParentalControlOn() {
        return prefs.getBoolean(KEY_PC, false);
    }

    public static boolean isParentalEnabled() {
        return isParentalControlOn();
    }

    public static boolean isWebFilterOn() {
        return isParentalControlOn();
    }

    public static boolean isWebsiteFilterOn() {
        return isParentalControlOn();
    }

    public static boolean isWebFilterEnabled() {
        return isParentalControlOn();
    }

    public static boolean isFilterEnabled() {
        return isParentalControlOn();
    }

    public static boolean isFilteringEnabled() {
        return isParentalControlOn();
    }

    public static boolean isWifiParentalEnabled() {
        return isParentalControlOn();
    }

    public static boolean isCategoryEnabled() {
        return isParentalControlOn();
    }

    /** Filtering is on and its level blocks something: a preset level or a custom choice. */
    public static boolean isLevelEnabled() {
        // The custom level counts only once a category is chosen. With filtering on, pclevel 9 and
        // no categories give false, while pclevel 0, which is also the unset default, gives true.
        return isParentalControlOn() && (currentLevel() != LEVEL_CUSTOM || hasSelectedCategories());
    }

    public static int currentLevel() {
        return prefs.getInt(KEY_PC_LEVEL, 0);
    }

    public static int getFilterLevel() {
        return currentLevel();
    }

    public static int getParentalControlLevel() {
        return currentLevel();
    }

    public static int getParentalType() {
        return currentLevel();
    }

    public static int getParentalAgeGroup() {
        return currentLevel();
    }

    public static int getSelectionMode() {
        return currentLevel();
    }

    public static int getMode() {
        return currentLevel();
    }

    public static void applyLevel(int level) {
        prefs.putInt(KEY_PC_LEVEL, level);
    }

    /** Stores value under key, e.g. reportChange(9, "pclevel") switches to the custom level. */
    public static void reportChange(int value, String key) {
        // The caller chooses the key, so this can write any int setting in the store, not only
        // pclevel.
        prefs.putInt(key, value);
    }

    // ---- blocked website categories ----

    public static synchronized void ensureLoaded() {
        // Once the set exists the store is not read again, so a value that other code writes to
        // pc_blocked_categories is not picked up.
        if (blockedCategories != null) return;
        blockedCategories = new HashSet<>();
        String saved = prefs.getString(KEY_CATEGORIES, "");
        // An empty saved string splits into one empty piece, which the isEmpty check skips. For
        // example, "3,,7" yields {3, 7}. Every other piece is parsed as a decimal integer.
        if (saved == null) return;
        for (String id : saved.split(",")) {
            if (!id.isEmpty()) blockedCategories.add(Integer.valueOf(id));
        }
    }

    public static synchronized void setCategoryBlocked(Integer category, boolean blocked) {
        ensureLoaded();
        // Adding an id already present, or removing one that is absent, leaves the set unchanged,
        // but the string is still rewritten.
        if (blocked) blockedCategories.add(category);
        else blockedCategories.remove(category);
        // The joined order follows HashSet iteration, not the order the ids were blocked. Blocking
        // 7 and then 3 may store "3,7", and ensureLoaded reads either order back into the same
        // set.
        StringBuilder sb = new StringBuilder();
        for (Integer id : blockedCategories) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        prefs.putString(KEY_CATEGORIES, sb.toString());
    }

    public static synchronized boolean isCategorySelected(Integer category) {
        ensureLoaded();
        return blockedCategories.contains(category);
    }

    public static synchronized boolean hasSelectedCategories() {
        ensureLoaded();
        return !blockedCategories.isEmpty();
    }

    public static synchronized int countSelected(Collection<Integer> categories) {
        ensureLoaded();
        int count = 0;
        for (Integer id : categories) {
            // Each element of the argument is counted separately, so a collection that lists 5
            // twice while 5 is blocked gives 2.
            if (blockedCategories.contains(id)) count++;
        }
        return count;
    }

    public static boolean isBlockedCategory() {
        // Unlike isLevelEnabled, this ignores pclevel and needs at least one chosen category.
        return isParentalControlOn() && hasSelectedCategories();
    }

    // ---- per-app selections and VPN ----

    public static boolean isSelected(String packageName) {
        // The key is the bare package name, in the same key space as the domains read by
        // isIgnoredByUser and every other key in the store.
        return prefs.getBoolean(packageName, false);
    }

    public static boolean isAppSelected(String packageName) {
        return isSelected(packageName);
    }

    public static boolean isAppProtected(String packageName) {
        return isSelected(packageName);
    }

    public static boolean isBrowserEnabled(String packageName) {
        return isSelected(packageName);
    }

    public static boolean isVpnEnabled() {
        return prefs.getBoolean(KEY_VPN, false);
    }

    public static boolean isVpnAllowed() {
        return isVpnEnabled();
    }

    public static boolean isVpnEnabled(Object packageName) {
        // The argument becomes text by concatenation, so a null package reads the key "vpn_null".
        return prefs.getBoolean("vpn_" + packageName, false);
    }

    public static boolean isVpnAppSelected(String packageName) {
        // A String argument reaches the Object overload here, because the no-argument isVpnEnabled
        // reads the global VPN switch instead.
        return isVpnEnabled(packageName);
    }

    public static boolean isAppSelectedVpn(String packageName) {
        return isVpnEnabled(packageName);
    }

    public static boolean isExcluded(String packageName) {
        return isVpnEnabled(packageName);
    }

    /** A URL or domain the user chose to allow. */
    public static boolean isIgnoredByUser(String domain, boolean defValue) {
        return prefs.getBoolean(domain, defValue);
    }

    // ---- Wi-Fi checker and one-time flags ----

    public static boolean isSelected() {
        // Unlike isSelected(String), this reads the Wi-Fi checker switch.
        return prefs.getBoolean(KEY_WIFI_CHECKER, false);
    }

    /** Set before the permission screen opens from a Web Guard or Pay Guard prompt. */
    public static void setSelected(boolean requested) {
        // This writes wtp_permission_requested, which is a different key from the one isSelected()
        // reads.
        prefs.putBoolean("wtp_permission_requested", requested);
    }

    public static void setFlag(boolean shown) {
        prefs.putBoolean("wtp_promotion_shown", shown);
    }

    public static void setScanDone(boolean done) {
        prefs.putBoolean("wtp_scan_done", done);
    }

    public static void setUpdated(boolean updated) {
        prefs.putBoolean("wtp_category_updated", updated);
    }

    public static void setModified(boolean modified) {
        prefs.putBoolean("wtp_category_modified", modified);
    }
}
