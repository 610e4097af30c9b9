package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;

public final class UrlPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final AccountSettingsHelper refresher;
    public final String url;

    public UrlPreferenceClickListener(AccountSettingsHelper refresher, String url) {
        this.refresher = refresher;
        this.url = url;
    }

    /**
     * The URL goes through Html.fromHtml first, so entities such as &amp; are decoded before
     * parsing. Returns true even when no browser handles it; the exception is only printed.
     */
    public final boolean onPreferenceClick(Preference preference) {
        String logUrl = url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Html.fromHtml(logUrl).toString()));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            // Use the final refresher field to start the activity
            refresher.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
