/*
 * Turns remote config entries into typed A/B-test settings. value looks up a key in
 * RemoteConfigDefaults.defaults and falls back to the caller's default; bool, integer, text and
 * pair parse that string further, and each public getter supplies a key and a default. init and
 * onRemoteConfigFetched call RemoteConfigDefaults.saveCurrentData, onRemoteConfigFetched only
 * after a successful fetch, and onRemoteConfigFetched records whether the last fetch succeeded.
 * Nothing is cached here: every getter call searches the list again.
 */
package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmspersonal.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.background.RemoteConfigDefaults;
import app.debugtools.RemoteConfigInfo;
import app.onboarding.EditionType;
import app.ui.model.StringPair;
import app.ui.model.TimeValue;

/**
 * The A/B-test switches: each reads its remote config value (RemoteConfigDefaults, refreshed by
 * the remote config fetch) and falls back to the default given here.
 */
public final class ABTest {

    private static final String TAG = "ABTest";
    private static final String OPT_OUT_TRIAL = "optouttrial";
    /**
     * Milliseconds in one day, 86,400,000. It is a long so that multiplying a day count by it
     * cannot overflow an int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Volatile so that a value written on the fetch callback's thread is seen when init logs it on
     * another thread.
     */
    private static volatile boolean remoteConfigFetched;

    private ABTest() {
    }

    /** The current value of a remote config key, or def where it has none. */
    static String value(String key, String def) {
        // A linear search in which the first entry with a matching key wins. If that entry's value
        // is null, the result is def; the search does not continue to later entries.
        for (RemoteConfigInfo info : RemoteConfigDefaults.defaults) {
            if (info.getConfigKey().equals(key)) {
                String v = info.getValue();
                return v == null ? def : v;
            }
        }
        return def;
    }

    private static boolean bool(String key, boolean def) {
        String v = value(key, null);
        if (v == null) {
            return def;
        }
        // Only "true" or "on" in any case, or exactly "1", count as true. Any other stored text,
        // such as "yes", gives false rather than def; def applies only when the key has no value.
        return "true".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v) || "1".equals(v);
    }

    private static int integer(String key, int def) {
        try {
            // The default is passed as text so that a missing key parses back to def. trim() lets
            // " 5 " parse, while text such as "5.0" or "" throws and returns def.
            return Integer.parseInt(value(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A value that is missing, empty or "none" counts as unset. */
    private static String text(String key) {
        String v = value(key, null);
        // Lets the remote config clear a value: for example, "NONE" and "" both give null.
        return v == null || v.isEmpty() || "none".equalsIgnoreCase(v) ? null : v;
    }

    /** "title|content" (or a JSON array of the two) as a pair; null when unset. */
    private static StringPair pair(String key) {
        String v = text(key);
        if (v == null) {
            return null;
        }
        try {
            // A JSON array such as ["Title","Body"] is tried first. optString with a null fallback
            // leaves missing slots null, so ["Title"] gives (Title, null).
            JSONArray array = new JSONArray(v);
            return new StringPair(array.optString(0, null), array.optString(1, null));
        } catch (JSONException e) {
            // Any text that is not a JSON array is split at the first bar. "Sale|Save now|today"
            // gives ("Sale", "Save now|today"), and text with no bar becomes the title with null
            // content.
            int bar = v.indexOf('|');
            return bar < 0 ? new StringPair(v, null) : new StringPair(v.substring(0, bar), v.substring(bar + 1));
        }
    }

    public static void init(Context context) {
        Log.d(TAG, "init, remote config fetched: " + remoteConfigFetched);
        RemoteConfigDefaults.saveCurrentData();
    }

    /** Called when a remote config fetch ends. */
    public static Object onRemoteConfigFetched(Context context, Boolean success) {
        // A null or false success counts as not fetched, so saveCurrentData runs only after a
        // successful fetch.
        remoteConfigFetched = Boolean.TRUE.equals(success);
        Log.d(TAG, "remote config fetched: " + success);
        if (remoteConfigFetched) {
            RemoteConfigDefaults.saveCurrentData();
        }
        // Always returns Kotlin's Unit; the returned object carries no result.
        return kotlin.Unit.INSTANCE;
    }

    /** The NPS survey page for paying or for free users; null while the remote config has none. */
    public static String getNpsSurveyLink(boolean premium) {
        return text(premium ? "nps_survey_link" : "nps_survey_link_free");
    }

    /**
     * "nps_time_config" as {days of use before the first NPS survey, days between surveys};
     * "90:365" by default.
     */
    public static int[] getNpsTimeConfig() {
        // Parts that fail to parse keep their defaults: "30" gives {30, 365}, and "x:180" gives
        // {90, 180} and logs a warning. Parts after the second are ignored.
        String[] parts = value("nps_time_config", "90:365").split(":");
        int[] days = {90, 365};
        for (int i = 0; i < 2 && i < parts.length; i++) {
            try {
                days[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad nps_time_config: " + parts[i]);
            }
        }
        return days;
    }

    public static boolean forceTraditionalAuth() {
        return bool("force_traditional_auth", false);
    }

    public static boolean useAccountServiceAPI() {
        return bool("use_account_service_api", true);
    }

    public static int fraudScamReminderDays() {
        return integer("fraud_scam_reminder_days", 0);
    }

    public static int getSymeNixLevel() {
        return integer("fraud_buster_level", 0);
    }

    public static int getClassicTipMode() {
        return integer("classic_tip_mode", 1);
    }

    public static boolean shouldHideLDPFeature() {
        return bool("IS_HIDE_LDP", false);
    }

    public static boolean shouldPwpPromotion() {
        return bool("pwp_promotion", true);
    }

    public static boolean shouldShowChatSupport() {
        return bool("chat_support", true);
    }

    public static boolean isSkuRecommended() {
        return bool("sku_recommended", false);
    }

    public static boolean isFeedbackUrlRatingTclog() {
        return bool("url_rating_tclog", false);
    }

    public static boolean isMoreECForPaymentFailure() {
        return bool("is_more_ec_for_payment_failure", true);
    }

    public static boolean tryMoreAppsEnabled() {
        return bool("try_more_apps_enable", true);
    }

    public static boolean isFacebookVersionControlOn() {
        return bool("facebook_version_control_on", false);
    }

    public static boolean isTwitterVersionControlOn() {
        return bool("twitter_version_control_on", false);
    }

    public static boolean getIsUninstallInOptionMenu() {
        return bool("is_uninstall_in_option_menu", false);
    }

    public static boolean isWiFiCheckerPremiumMUI() {
        return bool("wifi_checker_premium_mui", false);
    }

    public static boolean isSkuCacheAvailable() {
        return bool("is_sku_cache_available", false);
    }

    public static long getSkuCacheTTLInMillis() {
        // The config value is in seconds: 604800 s is seven days. Multiplying by 1000L makes the
        // product a long, 604,800,000 ms.
        return integer("sku_cache_ttl", 604800) * 1000L;
    }

    public static int getPurchaseUIStyle() {
        return integer("purchase_ui_style", 0);
    }

    public static int getPurchaseSkusDisplayMode() {
        return integer("purchase_skus_display_mode", 1);
    }

    public static String getTrialSkuItem() {
        return value("iap_purchase_item", "msmoan_us_gp_ar1year_19.99_optouttrial");
    }

    public static String getTrialSkuItemMonthly() {
        return value("iap_item_monthly", "msmoan_us_gp_ar1month_4.99_optouttrial");
    }

    /** The trial on offer is an opt-out trial: a subscription whose first days are free. */
    public static boolean isOptOutTrial() {
        // True for the default SKU, which contains "optouttrial", until the remote config names a
        // SKU without it.
        return getTrialSkuItem().contains(OPT_OUT_TRIAL);
    }

    /** Opt-out trial shown in the OOT purchase layout. */
    public static boolean isOptTrialMode(Context context) {
        // The context is not used. This method needs display mode 1 and isIntroPriceSupported
        // needs mode 2, so the two can never both be true.
        return isOptOutTrial() && getPurchaseSkusDisplayMode() == 1;
    }

    public static boolean isForcedOOTMode() {
        return isOptOutTrial() && bool("forced_oot_mode", false);
    }

    public static boolean isIntroPriceSupported(Context context) {
        // Also false when the remote config sets purchase_intro_monthly_sku to an empty string.
        return getPurchaseSkusDisplayMode() == 2 && !TextUtils.isEmpty(getPurchaseIntroMonthlySku());
    }

    public static String getIntroPricePopSku() {
        return value("purchase_intro_pop_sku", "msmoan_us_gp_ar1month_introprice_3month");
    }

    public static long getIntroPricePopDurationInMillis() {
        // Converts seconds to milliseconds as the SKU cache TTL does: the default 86400 s is one
        // day, 86,400,000 ms.
        return integer("purchase_intro_pop_duration", 86400) * 1000L;
    }

    public static int getIntroPricePopDaysToNotice() {
        return integer("purchase_intro_pop_days_to_notice", 30);
    }

    public static String getPurchaseIntroMonthlySku() {
        return value("purchase_intro_monthly_sku", "msmoan_us_gp_ar1month_introprice_3month");
    }

    public static String getPurchaseIntroYearlySku() {
        return value("purchase_intro_yearly_sku", "msmoan_us_gp_ar1year_introprice_1year");
    }

    public static String getSloganForPremiumExtension() {
        return text("premium_extension_slogan");
    }

    public static String getWhatsNewContent() {
        return text("what_is_new_content");
    }

    /** The label of a feature that the license does not cover. */
    public static String getExpiredString(Context context) {
        // Shows the expired label for an opt-out trial in display mode 1, and the upgrade label
        // otherwise.
        return context.getString(isOptTrialMode(context) ? R.string.premium_expired : R.string.upgrade);
    }

    public static EditionType welcomeIntroMode() {
        String mode = value("welcome_intro_mode", "");
        for (EditionType type : EditionType.values()) {
            // Matches either the type's code or its enum name, ignoring case; text that matches no
            // type gives FULL.
            if (type.code.equalsIgnoreCase(mode) || type.name().equalsIgnoreCase(mode)) {
                return type;
            }
        }
        return EditionType.FULL;
    }

    /** Feature number (1..5) to its place on the main screen, from "1,2,3,5,4". */
    public static Map<Integer, Integer> getFeatureItemOrder() {
        Map<Integer, Integer> order = new HashMap<>();
        String[] parts = value("feature_item_order", "1,2,3,5,4").split(",");
        for (int i = 0; i < parts.length; i++) {
            try {
                // Keys are 1-based positions in the list, and values are the numbers at those
                // positions. The default "1,2,3,5,4" maps 4 to 5 and 5 to 4, and an entry that
                // fails to parse maps its position to itself.
                order.put(i + 1, Integer.parseInt(parts[i].trim()));
            } catch (NumberFormatException e) {
                order.put(i + 1, i + 1);
            }
        }
        return order;
    }

    public static FooterColor getFooterColor() {
        return FooterColor.parse(text("footer_color"));
    }

    /** Day of the week (Calendar.SUNDAY = 1) of the in-app report notification. */
    public static int getInAppReportSchedule() {
        // The default 6 is Calendar.FRIDAY.
        return integer("in_app_report_schedule", 6);
    }

    /** Interval between in-app reports: "trialDays:fullDays", the trial value first. */
    public static TimeValue getReportTimeConfig() {
        String[] days = value("in_app_report_interval", "7:14").split(":");
        long interval;
        try {
            // Only the first number is read: "7:14" gives 7 days, 604,800,000 ms, and the second
            // value is never used. An unparsable first part falls back to 7 days.
            interval = Long.parseLong(days[0].trim()) * DAY_MILLIS;
        } catch (NumberFormatException e) {
            interval = 7 * DAY_MILLIS;
        }
        return new TimeValue(interval);
    }

    public static StringPair getReportNotificationContent() {
        return pair("in_app_report_noti");
    }

    public static StringPair getSubscriptionGracePeriodNoti() {
        return pair("subscription_grace_period_noti");
    }

    public static StringPair getSubscriptionOnHoldNoti() {
        return pair("subscription_on_hold_noti");
    }

    /** Days around expiry (negative: after it) on which the expiry notification shows. */
    public static List<Integer> getExpireNotificationsCondition() {
        List<Integer> days = new ArrayList<>();
        try {
            // Elements are added one at a time, so a bad element ends the loop, is logged, and the
            // days read before it are returned. Text that is not a JSON array gives an empty list.
            JSONArray array = new JSONArray(value("expire_notification_condition", "[-10,-7,-3,-1,0,1,3,7,10,30]"));
            for (int i = 0; i < array.length(); i++) {
                days.add(array.getInt(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad expire_notification_condition", e);
        }
        return days;
    }

    public static String getNewPurchasedNotificationConfig() {
        // The country of the default locale chooses between the JP key and the global key; "" is
        // returned when the chosen key has no value.
        boolean japan = "JP".equals(Locale.getDefault().getCountry());
        return value(japan ? "IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_JP" : "IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_Global", "");
    }

    /** Keeps the remote purchased-notification switch and texts for the next purchase. */
    public static void setPurchasedNotification(Context context) {
        // The "purchased_notification" file keeps a snapshot of the switch and texts, so they keep
        // their values if the remote config changes later; apply() writes it in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("purchased_notification", Context.MODE_PRIVATE).edit();
        editor.putBoolean("enabled", bool("purchased_noti", false));
        editor.putString("title", value("purchased_noti_title", ""));
        editor.putString("content", value("purchased_noti_content", ""));
        editor.apply();
    }
}
