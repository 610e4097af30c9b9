package com.pelsavio.socialprivacyscanner;

import android.content.Context;
import android.webkit.WebView;

/**
 * Holds the one off-screen WebView in which the Facebook scan steps run, so the session's page
 * and cookies carry over between the scanner's screens.
 */
public final class WebViewControl {

    private static WebView sWebView;

    private WebViewControl() {
    }

    public static synchronized WebView getWebViewService(Context context) {
        if (sWebView == null) {
            sWebView = new WebView(context.getApplicationContext());
        }
        return sWebView;
    }
}
