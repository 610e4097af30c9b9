/*
 * Shows the bundled third-party license page in a scrollable WebView, with the action bar titled
 * from a string resource.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class ThirdPartyLicenseActivity extends TrackedActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_third_party_license);

        getSupportActionBar().setTitle(R.string.setting_third_party_license);

        WebView webView = (WebView) findViewById(R.id.third_party_license);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.loadUrl("file:///android_asset/3plinfo.html");
    }
}
