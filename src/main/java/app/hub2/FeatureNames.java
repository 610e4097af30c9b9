/*
 * Provides a static set of 28 distinct feature identifier strings, built once at class load.
 */
package app.hub2;

import java.util.Set;

import collections.SetUtils;

public abstract class FeatureNames {
	/**
	 * The set is raw-typed, so callers get its elements as Object and must cast them to String.
	 */
	public static final Set featureNames = SetUtils.asSet(new String[]{"evrivo_shortcut", "app_freeze",
			"just_a_phone_mode", "smart_power_saver", "safe_install", "view_scan_results", "webguard_demo",
			"expire_noti", "promotion_noti", "pmac", "webguard_how", "preinstall_demo", "wifi_checker_demo",
			"things2fix", "scan", "web_guard", "wifi_checker", "fraud_buster", "evrivo", "system_tuner",
			"app_manager", "parental_control", "sns", "ldp", "report_alert_noti_scan", "report_bottom_notification",
			"fraud_buster_demo_sms", "fraud_buster_demo_noti"});
}
