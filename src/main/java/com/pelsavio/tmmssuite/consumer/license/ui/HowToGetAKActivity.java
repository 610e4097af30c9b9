/*
 * Shows a full-screen WebView that loads a bundled HTML help page from the app's assets. It builds
 * a locale-specific asset name and loads that page when it exists, falling back to the generic
 * page otherwise. The back key steps back through the WebView history before closing the activity.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.lifecycle.LocaleMapper;
import app.log.Logger2;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import strings.StringUtils2;

public class HowToGetAKActivity extends TrackedActivity {
    /**
     * Created in onCreate and read by onKeyDown; it is null until onCreate has run.
     */
    public WebView mWebView = null;

    static {
        Logger2.registerClass(HowToGetAKActivity.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true also clears disk cache files, so the asset page is read fresh each time the
        // screen opens.
        mWebView.clearCache(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        WebViewClient client = new WebViewClient();
        mWebView.setWebViewClient(client);
        getSupportActionBar().setTitle(2131887096);
        if (mWebView == null) {
            return;
        }
        // The current configuration locale is mapped by LocaleMapper before it is used in an asset
        // name.
        String loginLocale = LocaleMapper.formatLocale(
                getApplicationContext().getResources().getConfiguration().locale.toString(), "");
        if (loginLocale.contains("")) {
            mWebView.loadUrl("file:///android_asset/TMMS_How_to_get_activation_code.htm");
        } else {
            // The asset name is the fixed prefix followed by the mapped locale, and it is loaded
            // only when assetExists finds it in the package at getPackageCodePath().
            loginLocale = StringUtils2.joinParts("TMMS_How_to_get_activation_code_", loginLocale,
                    "").toString();
            if (Logger2.assetExists(getPackageCodePath(), loginLocale)) {
                mWebView.loadUrl("file:///android_asset/" + loginLocale);
            } else {
                mWebView.loadUrl("file:///android_asset/TMMS_How_to_get_activation_code.htm");
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back one page while history exists and consumes the event; on the first page
        // it finishes the activity and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
