/*
 * Preference change listener that writes a switched boolean into one of several key-value stores,
 * picking the key and the store by the integer given at construction. Each instance serves one
 * preference, and onPreferenceChange always returns true so the preference screen accepts the new
 * value.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.preference.Preference;

import app.accessibility.AccessibilityBatchConfig;
import app.login.MaliciousUrlStore;
import app.settings.PreferenceHelper2;

public final class AlertPreferenceListener implements Preference.OnPreferenceChangeListener {
    /**
     * Values 0 to 4 write to PreferenceHelper2.prefs, 5 writes to AccessibilityBatchConfig.prefs,
     * and any other value falls to the default branch, which writes is_enabled to
     * MaliciousUrlStore.store.
     */
    public final int alertType;

    public AlertPreferenceListener(int alertType) {
        this.alertType = alertType;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (alertType) {
            case 0:
                // newValue must be a Boolean: any other type throws ClassCastException and a null
                // throws on unboxing, in both cases before anything is stored.
                boolean enabled = (Boolean) newValue;
                PreferenceHelper2.prefs
                        .putBoolean("low_battery_alert_enable", enabled);
                return true;
            case 1:
                enabled = (Boolean) newValue;
                PreferenceHelper2.prefs
                        .putBoolean("low_memory_alert_enable", enabled);
                return true;
            case 2:
                enabled = (Boolean) newValue;
                PreferenceHelper2.prefs
                        .putBoolean("notify_purchase_enable", enabled);
                return true;
            case 3:
                enabled = (Boolean) newValue;
                PreferenceHelper2.prefs
                        .putBoolean("notify_survey_enable", enabled);
                return true;
            case 4:
                enabled = (Boolean) newValue;
                PreferenceHelper2.prefs
                        .putBoolean("notify_report_enable", enabled);
                return true;
            case 5:
                enabled = (Boolean) newValue;
                AccessibilityBatchConfig.prefs
                        .putBoolean("should_show_notification", enabled);
                return true;
            default:
                enabled = (Boolean) newValue;
                MaliciousUrlStore.store
                        .encode("is_enabled", enabled);
                return true;
        }
    }
}
