/*
 * Shows account settings as a preference screen. It prepares the window and action bar, styles the
 * list background, and loads one of two preference XML resources depending on NssStatus. It then
 * attaches AccountSettingsClickListener kinds 0 and 1 to two preferences found by key.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.preference.Preference;

import app.nss.NssStatus;
import androidx.appcompat.app.ActionBar;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity;

public final class AccountSettingsPage extends BaseSherlockPreferenceActivity {
    public static final int defaultValue = 0;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.prepareActivity(this);
        AppUtils.applyWindowOptions(this, false, 0, true);
        // The action bar is fetched and null-checked again before each change, so when there is
        // none, the title, up button and show steps are all skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131887909);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar3 = getSupportActionBar();
        if (actionBar3 != null) {
            actionBar3.show();
        }
        getListView().setBackgroundColor(0);
        getListView().setCacheColorHint(0);
        getListView().setBackgroundDrawable(getResources().getDrawable(2131230892));
        // Which preference XML gets loaded depends on the NSS check, so either key below may be
        // missing; that is why each preference is null-checked before a listener is attached.
        addPreferencesFromResource(NssStatus.INSTANCE.isNss() ? 2132082694 : 2132082695);
        Preference findPreference = findPreference("account_control_preference");
        if (findPreference != null) {
            findPreference.setOnPreferenceClickListener(new AccountSettingsClickListener(this, 0));
        }
        Preference findPreference2 = findPreference("check_tm_account_preference");
        if (findPreference2 != null) {
            findPreference2.setOnPreferenceClickListener(new AccountSettingsClickListener(this, 1));
        }
    }
}
