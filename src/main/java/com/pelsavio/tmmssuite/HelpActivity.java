/*
 * Help screen built on CommonWebView. After the base setup it swaps in its own layout and WebView,
 * then builds a help URL from license, version, platform switch, VSN and language. Depending on a
 * NetworkJobManager setting it loads that URL online, loads bundled help when offline, or hands
 * the URL to an external browser and finishes. Back walks WebView history before leaving, and
 * destruction records a telemetry event.
 */
package com.pelsavio.tmmssuite;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import app.guard.SecurityHelper;

import app.browserhistory.MpaNetworkUtils;

import app.background.HelpWebViewClient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.VidTracker;

import app.task4.AppConstants;

import app.lifecycle.LocaleMapper;

import strings.StringUtils2;

public class HelpActivity extends CommonWebView {
    public final static String TAG = Logger2.getTag(HelpActivity.class);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Any failure during creation is printed rather than thrown, which can leave a partly
        // set-up screen.
        try {
            // After super.onCreate has set up the base layout's WebView, the content view and
            // webView field are replaced, so every later call here, including setUserAgent, acts
            // on the help WebView.
            super.onCreate(savedInstanceState);

            //set up content view
            setContentView(R.layout.layout_webview_help);
            webView = findViewById(R.id.id_webview_help);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setDomStorageEnabled(true);
            // This fixed agent remains only on the offline path; loadOnlineHelp replaces it
            // through setUserAgent.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10; SM-A205U) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.66 Mobile Safari/537.36.");

            webView.setWebViewClient(new HelpWebViewClient(this, 0));

            //build help url
            url = buildHelpUrl(this);
            // A null active network counts as offline.
            if (NetworkJobManager.getInstance(this).isOpenHelpInWebview()) {
                ConnectivityManager connMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connMan.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    Logger2.info(TAG, "showSupport");
                    loadOnlineHelp(webView);
                } else {
                    Logger2.info(TAG, "showOfflineHelp");
                    loadOfflineHelp(webView);
                }
            } else {
                Logger2.info(TAG, "showInBrowser");
                Logger2.verbose(TAG, url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
                // Finishes right after starting the browser so this activity does not stay behind
                // it.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TelemetryCollectionManager.aiChatbotCloseHelp();
    }

    /**
     * Trims the version as CommonWebView.getUserAgent does, then removes dots: "5.2.1" becomes
     * "5.2" and then "52". The resource string is a format template whose placeholders are filled
     * in order with "Trial" or "Full", the version, "CESSP" or an empty string, the VSN and the
     * language.
     */
    public static String buildHelpUrl(TrackedActivity activity) {
        String sdkVersion = AppConstants.sdkVersion;
        String version = MpaNetworkUtils.version;
        /* 解析版本號：
         * 獲取第二個"."出現的位置
         * 如果獲取的位置為-1，則直接取整個版本號字符串長度
         * 從而獲取版本號
         * */
        int firstIndex = version.indexOf(".");
        int secondIndex = version.indexOf(".", firstIndex + 1);
        int length;
        if (secondIndex < 0) {
            length = version.length();
        } else {
            length = secondIndex;
        }
        version = version.substring(0, length);
        //remove dot
        version = version.replace(".", "");

        String language = LocaleMapper.mapLanguage(activity.getResources().getConfiguration().locale.toString());
        String vsn = VidTracker.getVsn();
        String lic = NetworkJobManager.getInstance(activity).isTrial() ? "Trial" : "Full";

        String baseUrl = activity.getResources().getString(R.string.context_help_url);
        String helpUrl = String.format(baseUrl, lic, version, SecurityHelper.isCesspEnabled() ? "CESSP" : "", vsn, language);

        Logger2.verbose(TAG, helpUrl);
        return helpUrl;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN back is handled here: it goes back in history or calls onBackPressed,
        // and the key is consumed either way. This replaces CommonWebView's survey handling for
        // this screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void loadOfflineHelp(WebView webView) {
        if (webView == null)
            return;
        else {
            String language = LocaleMapper.formatLocale(getApplicationContext().getResources().getConfiguration().locale.toString(), "");
            if (language.contains("")) {
                webView.loadUrl("file:///android_asset/TMMS_Help.htm");
            } else {
                String fileName = StringUtils2.concat("", language, "").toString();
                String packageCodePath = getPackageCodePath();
                if (Logger2.hasAssetFile(packageCodePath, fileName)) {
                    webView.loadUrl("file:///android_asset/" + fileName);
                } else {
                    webView.loadUrl("file:///android_asset/TMMS_Help.htm");
                }
            }
        }
    }

    /**
     * Replaces the fixed agent with the combined one from getUserAgent and points menu feedback at
     * the help URL. The loading helper, created in CommonWebView.onCreate, starts before the load.
     */
    public final void loadOnlineHelp(WebView webView) {
        Logger2.verbose(TAG, url);
        String ua = CommonWebView.getUserAgent(this);
        setUserAgent(ua);
        mMenuComOperation.feedbackUrl = url;
        mMenuComOperation.finishAfterOpen = true;
        webViewHelper.startLoading();
        webView.loadUrl(url);
    }
}
