/*
 * Preference listener that saves the notification relevance switch to PrefsHolder.prefs, reports
 * the new value to FireBaseTracker with the source setting, and always returns true so the change
 * is accepted. newValue must be a Boolean, or the cast throws before anything is saved.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.preference.Preference;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.log.AppGlobals;
import app.prefs.PrefsHolder;

public final class NotificationRelevantListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String tag = NotificationSettingsActivity.logTag;
        boolean option = (Boolean) newValue;
        String NOTIFICATION_RELEVANT_USER = "notification_relevant_user";
        PrefsHolder.prefs.putBoolean(NOTIFICATION_RELEVANT_USER, option);
        FireBaseTracker.getInstance(AppGlobals.appContext).trackNotificationRelevant("setting", option);
        return true;
    }
}
