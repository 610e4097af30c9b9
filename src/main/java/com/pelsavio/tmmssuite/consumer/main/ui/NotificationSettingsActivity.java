/*
 * Shows the notification and alert settings as a preference list inflated from XML.
 * refreshForAlert then sets each checkbox from the value held in one of several preference stores.
 * It shows or removes the low-memory and low-power items depending on the current mode and battery
 * settings, and attaches change listeners. onCreate inflates the preferences before calling
 * refreshForAlert, because findPreference finds nothing until the XML has been added.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import app.accessibility.AccessibilityBatchConfig;
import com.pelsavio.tmmssuite.preference.PreferenceHelper;
import app.log.Logger2;
import app.guard.SecurityHelper;
import app.login.MaliciousUrlStore;
import app.settings.PreferenceHelper2;
import app.util.AppUtils;
import battery.mode.BatteryModeManager;

import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity;

public class NotificationSettingsActivity extends BaseSherlockPreferenceActivity {
	public static final String logTag = Logger2.tagOf(NotificationSettingsActivity.class);

	@Override
	public final void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		AppUtils.applyActivityStyle(this);

		AppUtils.configureWindow(this, false, 0, true);
		// A transparent background and cache color hint let the themed drawable set below show
		// through the list, including while it scrolls.
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_themes_a));

		// Must run before refreshForAlert; without it every findPreference lookup returns null and
		// every guarded block is skipped.
		addPreferencesFromResource(R.xml.preference_notify_alert);
		getSupportActionBar().setTitle(R.string.security_advisor_advanced_option_notifications);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		refreshForAlert();
	}

	/**
	 * Every lookup can return null when the XML has no item with that key; each block is guarded,
	 * so a missing item is skipped without error.
	 */
	void refreshForAlert() {
		Logger2.debug(logTag, "refreshForAlert");

		final CheckBoxPreference low_memory = (CheckBoxPreference) findPreference("low_memory_alert_preference");
		CheckBoxPreference low_power = (CheckBoxPreference) findPreference("low_power_alert_preference");
		CheckBoxPreference notify_purchase = (CheckBoxPreference) findPreference("notify_purchase_preference");
		CheckBoxPreference notify_survey = (CheckBoxPreference) findPreference("notify_survey_preference");
		CheckBoxPreference notify_report = (CheckBoxPreference) findPreference("notify_report_preference");
		CheckBoxPreference notify_suspicious_sms = (CheckBoxPreference) findPreference("notify_suspicious_sms_preference");
		CheckBoxPreference notify_unfiltered_sites = (CheckBoxPreference) findPreference("notify_unfiltered_sites_preference");
		CheckBoxPreference notify_relevant_user = (CheckBoxPreference) findPreference("notify_relevant_user_preference");

		if (low_memory != null) {
			// When isNonCesspMode is true, the item is shown and checked from
			// low_memory_alert_enable, which defaults to true. Otherwise it is removed and the
			// stored flag is forced to false, so the alert stays off while it cannot be seen.
			if (SecurityHelper.isNonCesspMode()) {
				getPreferenceScreen().addPreference(low_memory);
				low_memory.setChecked(PreferenceHelper2.prefs.getBoolean("low_memory_alert_enable", true));
			} else {
				getPreferenceScreen().removePreference(low_memory);
				PreferenceHelper2.prefs.putBoolean("low_memory_alert_enable", false);
			}
		}

		if (low_power != null) {
			// The title shows the stored threshold plus one as a percentage; with the default of
			// 24 it reads "25%".
			low_power.setTitle(getString(R.string.low_power_alert_summary_descrip, (PreferenceHelper2.prefs.getInt("low_battery_alert_threshold", 24) + 1) + "%"));

			final BatteryModeManager manager = BatteryModeManager.getInstance(getApplicationContext());
			// The low-power item is listed only while the battery mode manager reports
			// auto-activate as enabled; otherwise it is removed, but its stored value is left
			// unchanged.
			if (manager.isAutoActivateEnabled()) {
				getPreferenceScreen().addPreference(low_power);
				low_power.setChecked(PreferenceHelper2.isLowBatteryAlertEnabled());
			} else
				getPreferenceScreen().removePreference(low_power);
		}

		if (notify_purchase != null) {
			notify_purchase.setChecked(PreferenceHelper2.prefs.getBoolean("notify_purchase_enable", true));
		}

		if (notify_survey != null) {
			notify_survey.setChecked(PreferenceHelper2.prefs.getBoolean("notify_survey_enable", true));
		}

		if (notify_report != null) {
			notify_report.setChecked(PreferenceHelper2.prefs.getBoolean("notify_report_enable", true));
		}

		if (notify_suspicious_sms != null) {
			// Unlike the purchase, survey and report items, which default to checked, this value
			// comes from the AccessibilityBatchConfig store and defaults to false.
			notify_suspicious_sms.setChecked(AccessibilityBatchConfig.prefs.getBoolean("should_show_notification", false));
		}

		if (notify_unfiltered_sites != null) {
			notify_unfiltered_sites.setChecked(MaliciousUrlStore.store.getBoolean("is_enabled", true));
		}

		if(notify_relevant_user != null){
			notify_relevant_user.setChecked(PreferenceHelper.prefs.getBoolean("notification_relevant_user", false));
		}

		// Listeners are attached in a second pass, with each item looked up again by key. The
		// number given to AlertPreferenceListener tells it which item changed: 0 low power, 1 low
		// memory, 2 purchase, 3 survey, 4 report, 5 suspicious SMS, 6 unfiltered sites.
		final CheckBoxPreference item0 = (CheckBoxPreference) findPreference("low_power_alert_preference");
		if (item0 != null) {

			item0.setOnPreferenceChangeListener(new AlertPreferenceListener(0));
		}

		final CheckBoxPreference item1 = (CheckBoxPreference) findPreference("low_memory_alert_preference");
		if (item1 != null) {

			item1.setOnPreferenceChangeListener(new AlertPreferenceListener(1));
		}

		final CheckBoxPreference item2 = (CheckBoxPreference) findPreference("notify_purchase_preference");
		if (item2 != null) {

			item2.setOnPreferenceChangeListener(new AlertPreferenceListener(2));
		}

		final CheckBoxPreference item3 = (CheckBoxPreference) findPreference("notify_survey_preference");
		if (item3 != null) {

			item3.setOnPreferenceChangeListener(new AlertPreferenceListener(3));
		}

		final CheckBoxPreference item4 = (CheckBoxPreference) findPreference("notify_report_preference");
		if (item4 != null) {

			item4.setOnPreferenceChangeListener(new AlertPreferenceListener(4));
		}

		final CheckBoxPreference item5 = (CheckBoxPreference) findPreference("notify_suspicious_sms_preference");
		if (item5 != null) {
			item5.setOnPreferenceChangeListener(new AlertPreferenceListener(5));
		}

		final CheckBoxPreference item6 = (CheckBoxPreference) findPreference("notify_unfiltered_sites_preference");
		if (item6 != null) {
			item6.setOnPreferenceChangeListener(new AlertPreferenceListener(6));
		}

		final CheckBoxPreference item7 = (CheckBoxPreference) findPreference("notify_relevant_user_preference");
		if (item7 != null) {
			// The relevant-user item gets its own listener type instead of an indexed
			// AlertPreferenceListener.
			item7.setOnPreferenceChangeListener(new NotificationRelevantListener());
		}

	}

}
