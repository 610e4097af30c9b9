/*
 * Holds the built-in remote configuration entries and a way to persist them. On first use of the
 * class the static initializer opens an MMKV instance with the ID remote_config_data_savor and
 * builds the entry array; saveCurrentData then turns that array into JSON with Gson and stores it
 * under the key current_data. Both fields are static and shared by every caller, and nothing here
 * reads the stored JSON back.
 */
package app.background;

import app.debugtools.RemoteConfigInfo;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * Abstract with only static members, so it is never instantiated; its state lives as long as the
 * class stays loaded.
 */
public abstract class RemoteConfigDefaults {

    // --- 1. The Field Inventory ---
    public static final MMKV store;
    /**
     * The array reference is final but its entries are objects, so saveCurrentData writes whatever
     * values they hold at call time.
     */
    public static final RemoteConfigInfo[] defaults;
    public static boolean dataLoaded;

    static {
        // mmkvWithID needs MMKV.initialize to have run first; if it throws here the class fails
        // with ExceptionInInitializerError and every later use of it fails too, so this class must
        // not be touched before MMKV is set up.
        MMKV kv = MMKV.mmkvWithID("remote_config_data_savor");
        store = kv;

        // Each entry passes its key twice, a description that can be null, and a value string.
        // Values are strings whatever they mean: booleans as "true"/"false" or "on", numbers such
        // as "604800" (seconds, so seven days), colon pairs like "90:365", a comma list and a JSON
        // array of day offsets, so readers must parse them. Absence is written three ways, as
        // "none", as null and as the empty string, and readers have to handle each.
        defaults = new RemoteConfigInfo[]{
                new RemoteConfigInfo("footer_color", "footer_color", null, "none"),
                new RemoteConfigInfo("retention", "retention", "hours after first launch, 0 means no need to retention", "0"),
                new RemoteConfigInfo("iap_purchase_item", "iap_purchase_item", "30 days trial default subscription item, yearly", "msmoan_us_gp_ar1year_19.99_optouttrial"),
                new RemoteConfigInfo("iap_item_monthly", "iap_item_monthly", "30 days trial default subscription item, monthly", "msmoan_us_gp_ar1month_4.99_optouttrial"),
                new RemoteConfigInfo("pwp_promotion", "pwp_promotion", "pwp promotion", "true"),
                new RemoteConfigInfo("pwp_promotion_type", "pwp_promotion_type", "pwp promotion type", "0"),
                new RemoteConfigInfo("chat_support", "chat_support", "chat support", "true"),
                new RemoteConfigInfo("ai_chatbot_enable", "ai_chatbot_enable", "when configuration is true,show ai chatbot icon", "false"),
                new RemoteConfigInfo("IS_HIDE_LDP", "IS_HIDE_LDP", "when configuration is true, hide LDP feature from UI", "false"),
                new RemoteConfigInfo("prediction_enable", "prediction_enable", "when configuration is true,feedback a event to firebase", "false"),
                new RemoteConfigInfo("wifi_pin_certificate", "wifi_pin_certificate", "when configuration is true,wifi will check the certificate pin", "true"),
                new RemoteConfigInfo("nps_survey_link", "nps_survey_link", "the url for nps survey", "none"),
                new RemoteConfigInfo("nps_survey_link_free", "nps_survey_link_free", "the url for nps survey for no license users", "none"),
                new RemoteConfigInfo("nps_time_config", "nps_time_config", "time config for nps survey", "90:365"),
                new RemoteConfigInfo("premium_extension_slogan", "premium_extension_slogan", null, "none"),
                new RemoteConfigInfo("sku_recommended", "sku_recommended", "display recommended label at first sku of purchase page", "false"),
                new RemoteConfigInfo("url_rating_feedback_enabled", "url_rating_feedback_enabled", "feedback url rating event", "false"),
                new RemoteConfigInfo("url_rating_tclog", "url_rating_tclog", "feedback url rating tclog", "false"),
                new RemoteConfigInfo("in_app_update_versions", "in_app_update_versions", "which online versions can trigger in-app update",
                                     null),
                new RemoteConfigInfo("what_is_new_content", "what_is_new_content", "what's new content for upgraded version", null),
                new RemoteConfigInfo("fraud_buster_level", "fraud_buster_level", "what kind of content will be send to the backend", "0"),
                new RemoteConfigInfo("wtp_fn_category", "wtp_fn_category", "which category would trigger wtp fn feedback", "93"),
                new RemoteConfigInfo("is_in_app_update_on", "is_in_app_update_on", "whether in app update is turned on", "on"),
                new RemoteConfigInfo("is_malicious_url_feedback_on", "is_malicious_url_feedback_on", "whether malicious url feedback is turned on", "on"),
                new RemoteConfigInfo("in_app_report_interval", "in_app_report_interval", "in app report interval for trial:full users", "7:14"),
                new RemoteConfigInfo("is_sku_cache_available", "is_sku_cache_available", "Whether preload Play Store SKUs enabled.", "false"),
                new RemoteConfigInfo("sku_cache_ttl", "sku_cache_ttl", "TTL of Play Store SKUs cache (unit: seconds)", "604800"),
                new RemoteConfigInfo("in_app_report_noti", "in_app_report_noti", "in app report notification title and content", "none"),
                new RemoteConfigInfo("in_app_report_schedule", "in_app_report_schedule", "which day in the week should in app report notification be triggered", "6"),
                new RemoteConfigInfo("expire_notification_condition", "expire_notification_condition", "json array of days when showing expire notifications, for MUI,VMB 2y-GK,VBM AK,Trial, exclude AR,VBM GK(not 2y) and ISP builds, negative means after expiration, positive means before expiration", "[-10,-7,-3,-1,0,1,3,7,10,30]"),
                new RemoteConfigInfo("is_uninstall_in_option_menu", "is_uninstall_in_option_menu", "uninstall button in option menu or settings", null),
                new RemoteConfigInfo("purchase_ui_style", "purchase_ui_style", "UI style of purchase pages. 0: old style; 1: new style (added in 12.10)", "0"),
                new RemoteConfigInfo("purchase_skus_display_mode", "purchase_skus_display_mode", "purchase SKUs display mode 0:classical 1:OOT 2:intro", "1"),
                new RemoteConfigInfo("purchase_intro_pop_sku", "purchase_intro_pop_sku", "The SKU used in introductory price pop page.", "msmoan_us_gp_ar1month_introprice_3month"),
                new RemoteConfigInfo("purchase_intro_pop_duration", "purchase_intro_pop_duration", "how long can introductory price page can exist, used for countdown timer, unit:second.", "86400"),
                new RemoteConfigInfo("purchase_intro_pop_days_to_notice", "purchase_intro_pop_days_to_notice", "how many days a user keeps in FREE mode to show intro-price notification. Negative means don't show notice.", "30"),
                new RemoteConfigInfo("purchase_intro_monthly_sku", "purchase_intro_monthly_sku", "introductory price monthly SKU.", "msmoan_us_gp_ar1month_introprice_3month"),
                new RemoteConfigInfo("purchase_intro_yearly_sku", "purchase_intro_yearly_sku", "introductory price yearly SKU.", "msmoan_us_gp_ar1year_introprice_1year"),
                new RemoteConfigInfo("is_more_ec_for_payment_failure", "is_more_ec_for_payment_failure", "is higher frequency EC enabled if subscription payment failure found.", "true"),
                new RemoteConfigInfo("feature_item_order", "feature_item_order", "arrange feature order PREINSTALL_SCAN(1), WEB_GUARD(2), WIFI_CHECKER(4), FRAUD_BUSTER(3).", "1,2,3,5,4"),
                new RemoteConfigInfo("force_traditional_auth", "force_traditional_auth", "should use traditional auth method by force.", "false"),
                new RemoteConfigInfo("use_account_service_api", "use_account_service_api", "use account service API to fetch user info or not(from access_token).", "true"),
                new RemoteConfigInfo("fraud_scam_reminder_days", "fraud_scam_reminder_days", "how many days to send reminder notification to open scam/fraud with valid license.", "0"),
                new RemoteConfigInfo("try_more_apps_link", "try_more_apps_link", "(NABU) link of 'try more apps', empty means show all Trend prods in Play Store.", ""),
                new RemoteConfigInfo("try_more_apps_enable", "try_more_apps_enable", "(NABU) whether enable 'try more apps' entries.", "true"),
                new RemoteConfigInfo("pre_install_extra_rule2_version", "pre_install_extra_rule2_version", "version of rule, should be updated to larger number after changing rules.", "0"),
                new RemoteConfigInfo("pre_install_extra_rule2", "pre_install_extra_rule2", "rules for detecting app name / dev name.", ""),
                new RemoteConfigInfo("pre_install_extra_rule2_condition", "pre_install_extra_rule2_condition", "rules for judging whether the detected results are available.", ""),
                new RemoteConfigInfo("auth_webview_allow", "auth_webview_allow", "allowed FQDN for app auth webview", ""),
                new RemoteConfigInfo("welcome_intro_mode", "welcome_intro_mode", "content display mode in welcome features intro page.", "false"),
                new RemoteConfigInfo("facebook_version_control_on", "facebook_version_control_on", "is facebook version control on?", "false"),
                new RemoteConfigInfo("twitter_version_control_on", "twitter_version_control_on", "is twitter version control on?", "false"),
                new RemoteConfigInfo("subscription_grace_period_noti", "subscription_grace_period_noti", "subscription grace period notification", "none"),
                new RemoteConfigInfo("subscription_on_hold_noti", "subscription_on_hold_noti", "subscription on hold notification", "none"),
                new RemoteConfigInfo("purchased_noti", "purchased_noti", "enable purchased notification", "false"),
                new RemoteConfigInfo("purchased_noti_title", "purchased_noti_title", "enable purchased notification title", ""),
                new RemoteConfigInfo("purchased_noti_content", "purchased_noti_content", "enable purchased notification content", ""),
                new RemoteConfigInfo("IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_JP", "IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_JP", "purchased notification content json", ""),
                new RemoteConfigInfo("IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_Global", "IAP_NEW_PURCHASE_NOTIFICATION_CONFIG_Global", "purchased notification content json", "")
        };
    }

    // --- 2. The Methods ---

    // Persists the current array to MMKV
    public static void saveCurrentData() {
        // The whole body sits in a try on Throwable, so a serialization or storage failure is only
        // printed and the caller gets no signal; when toJson fails, the previously stored JSON
        // stays as it was.
        try {
            Gson gson = new Gson();
            // newBuilder().create() yields a Gson with the same default settings, so the output
            // matches gson.toJson; under those defaults null fields are left out, so entries built
            // with null arguments can lose those fields in the JSON.
            String data = gson.newBuilder().create().toJson(defaults);
            // Each call replaces the previous JSON under current_data; MMKV writes through its
            // memory-mapped file, so no separate commit is needed.
            store.putString("current_data", data);
        } catch (Throwable e) {
            // No retry follows, so a failed save only waits for the next call.
            e.printStackTrace();
        }
    }
}
