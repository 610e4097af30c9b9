/*
 * Runs the contact-support help page in this activity's web view. Creation enables JavaScript and
 * DOM storage, installs the help web view client and builds the help URL. It then loads that URL
 * when an active network is connected, or the bundled asset page otherwise. Loading the remote
 * page also hands its URL to mMenuComOperation and starts the loading helper before the web view
 * loads.
 */
package com.pelsavio.tmmssuite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;

import app.background.HelpWebViewClient;
import app.background.WebLoadingHelper;
import app.log.Logger2;

/**
 * The support companion page of "Contact support": the online help site in a web view, or the
 * bundled help page while offline. HelpWebViewClient (mode 1) switches between the two.
 */
public class TrendCompanionActivity extends CommonWebView {
    public static final String TAG = Logger2.getTag(TrendCompanionActivity.class);

    public WebLoadingHelper loadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Aliases the inherited webViewHelper, so both fields refer to the same helper object.
        loadingHelper = webViewHelper;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new HelpWebViewClient(this, 1));
        // Must be set before loadSupportPage, which logs, records and loads this field.
        url = HelpActivity.buildHelpUrl(this);
        // getActiveNetworkInfo returns null when no network is active; null and not-connected both
        // fall through to the bundled page.
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            loadSupportPage(webView);
        } else {
            loadLocalHelp(webView);
        }
    }

    public final void loadLocalHelp(WebView webView) {
        // A null web view makes this a no-op, unlike loadSupportPage, which has no such check.
        if (webView != null) {
            webView.loadUrl("file:///android_asset/TMMS_Help.htm");
        }
    }

    public final void loadSupportPage(WebView webView) {
        Logger2.verbose(TAG, url);
        mMenuComOperation.feedbackUrl = url;
        mMenuComOperation.finishAfterOpen = true;
        webViewHelper.startLoading();
        webView.loadUrl(url);
    }
}
