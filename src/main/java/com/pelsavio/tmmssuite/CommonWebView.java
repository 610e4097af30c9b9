/*
 * Base activity that hosts a WebView for a URL and user agent passed as intent extras; subclasses
 * reuse its setup and loadPage. onCreate reads the extras, configures the WebView, picks a client
 * depending on whether the URL is a current NPS or PMAC survey, and loads the page. setUserAgent
 * joins the passed agent to the WebView's default agent, which is captured once into the static
 * userAgent. The back key leaves a survey only from its first page and otherwise walks WebView
 * history.
 */
package com.pelsavio.tmmssuite;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import app.guard.SecurityHelper;

import app.browserhistory.MpaNetworkUtils;

import app.debug.CancelListener;
import app.debug.DialogDismissClick;

import web.CommonWebViewClient;
import app.background.WebLoadingHelper;
import app.nss.WebChromeClientImpl;

import app.dialog2.DialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.service.localsurvey.NpsSurveyWebViewClient;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyWebViewClient;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import app.util.AppUtils;

import app.task4.AppConstants;

import app.lifecycle.LocaleMapper;

public class CommonWebView extends TrackedMenuActivity {
    /**
     * Static, so the WebView's default agent is captured by the first instance created in the
     * process and reused by every later page.
     */
    public static String userAgent;
    /**
     * loadPage relies on this helper, so loading is valid only between onCreate and onDestroy;
     * onDestroy sets it to null.
     */
    public WebLoadingHelper webViewHelper;
    /**
     * Set only when the URL matched a current survey of that kind; onKeyDown checks for null
     * before reading page counts.
     */
    public PmacSurveyWebViewClient pmacSurveyClient;
    public NpsSurveyWebViewClient npsSurveyClient;

    // url, UA, feedback
    private final static String EXTRA_URL = "EXTRA_URL";
    private final static String EXTRA_USER_AGENT = "EXTRA_USER_AGENT";
    /**
     * Dialog id handled by onCreateDialog to build the no-WebView error dialog.
     */
    private final static int DIALOG_NO_WEBVIEW = 1000;
    private final static String EXTRA_TITLE = "EXTRA_TITLE";

    public WebView webView = null;
    public String url = null;
    public String userAgentString = null;
    public boolean loadingFlag = false;
    public boolean reloadFlag = false;
    public boolean finishedFlag = false;

    /**
     * The user agent is computed at call time from the caller's locale. FLAG_ACTIVITY_NEW_TASK
     * allows starting from a context that is not an activity.
     */
    public static Intent createIntent(Context context, String strUrl) {
        Intent intent = new Intent(context, CommonWebView.class);
        intent.putExtra(EXTRA_URL, strUrl);
        intent.putExtra(EXTRA_USER_AGENT, getUserAgent(context));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Returns the first two dot-separated parts of the app version, a comma and the mapped
     * language. For "5.2.1" the dots are at 1 and 3, so "5.2" is kept; "5.2" or a version with no
     * dot has no second dot and is used whole.
     */
    public static String getUserAgent(Context context) {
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
        String locale = LocaleMapper.mapLanguage(context.getResources().getConfiguration().locale.toString());
        boolean contentPlatformSwitch = SecurityHelper.isCesspEnabled();
        StringBuilder sb = new StringBuilder();
        sb.append(contentPlatformSwitch ? "" : "");
        sb.append(version.substring(0, length));
        sb.append(",");
        sb.append(locale);
        return sb.toString();
    }

    /**
     * The title extra is added only when non-empty; otherwise onCreate keeps the default action
     * bar title.
     */
    public static void startWebView(Context packageContext, String title, String u) {
        Intent intent = createIntent(packageContext, u);
        if(!TextUtils.isEmpty(title)){
            intent.putExtra(EXTRA_TITLE, title);
        }
        packageContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setMainMenuId(R.menu.menu_mpa_signed_in);

        //set up progress dialog
        webViewHelper = new WebLoadingHelper();
        webViewHelper.progressDialog = null;
        webViewHelper.timer = null;
        webViewHelper.webView = this;

        //get intent
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        userAgentString = intent.getStringExtra(EXTRA_USER_AGENT);
        // ChatSupportActivity and HelpActivity overwrite both menu values after calling this
        // method.
        mMenuComOperation.feedbackUrl = url;
        mMenuComOperation.finishAfterOpen = false;

        String title = intent.getStringExtra(EXTRA_TITLE);
        if(!TextUtils.isEmpty(title))
            getSupportActionBar().setTitle(title);

        //set up webview
        setContentView(R.layout.layout_webview);
        webView = findViewById(R.id.id_webview);
        webView.setBackgroundColor(Color.WHITE);

        // Captured only while the static is empty and before setUserAgent changes the settings, so
        // it holds the platform default rather than an already-combined agent; capturing later
        // would repeat the prefix.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = webView.getSettings().getUserAgentString();
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Clears the cache, including disk files, each time an instance is created.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only API levels above LOLLIPOP, 22 and up, allow mixed http content on https pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        SurveyManager surveyManager = SurveyManager.INSTANCE;
        // A URL gets a survey client only when it matches that survey's URL and that survey type
        // is current. The NPS client is also exposed to page script as "doneSurvey_callback";
        // other pages get the generic chrome and view clients.
        if (surveyManager.isCurrentSurveyNps() && surveyManager.isUrlNpsSurvey(url)) {
            npsSurveyClient = new NpsSurveyWebViewClient(null, webViewHelper);
            webView.setWebViewClient(npsSurveyClient);
            webView.addJavascriptInterface(npsSurveyClient, "doneSurvey_callback");
        } else if (surveyManager.isCurrentSurveyPmac() && surveyManager.isUrlPmacSurvey(url)) {
            pmacSurveyClient = PmacSurvey.setWebViewClient(webView, webViewHelper);
        } else {
            webView.setWebChromeClient(new WebChromeClientImpl(this, 0));
            webView.setWebViewClient(new CommonWebViewClient(CommonWebView.this));
        }

        AppUtils.setupWebView(webView);

        // Nothing loads when the intent carried no URL.
        loadPage(url, userAgentString);
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NO_WEBVIEW:
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(R.string.error_view_label_title);
                dialogBuilder.message = getResources().getString(
                        R.string.error_view_label_anyway);
                dialogBuilder.cancelable = true;
                dialogBuilder.setNegativeButton(R.string.error_view_label_btn_no,
                        new DialogDismissClick(10) );
                dialogBuilder.onCancelListener = new CancelListener(1);
                dialog = dialogBuilder.create();
                break;

            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog and timer are dismissed before the helper is dropped. WebView teardown
        // failures are only printed, so destruction still completes.
        webViewHelper.dismissDialogAndTimer();
        webViewHelper = null;
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            SurveyManager surveyManager = SurveyManager.INSTANCE;
            if (surveyManager.isUrlNpsSurvey(url)) {
                if (!surveyManager.isCurrentSurveyNps()) {
                    finish();
                } else if (npsSurveyClient != null && npsSurveyClient.getPageCount() <= 1) {
                    finish();
                }
                return true;
            } else if (surveyManager.isUrlPmacSurvey(url)) {
                if (!surveyManager.isCurrentSurveyPmac()) {
                    finish();
                } else if (pmacSurveyClient != null && pmacSurveyClient.getPageCount() <= 1) {
                    finish();
                }
                return true;
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // After finish the key still falls through to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing for a null or empty URL; an empty agent leaves the WebView's current agent. The
     * loading helper starts before loadUrl so its progress UI covers the load.
     */
    public final void loadPage(String url, String userAgent) {
        if(!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(userAgent)) {
                setUserAgent(userAgent);
            }
            webViewHelper.startLoading();
            Logger2.debug("CommonWebView", "Loading: " + url);
            webView.loadUrl(url);
        }
    }

    /**
     * The final agent is the passed string, a space and the captured default, e.g. passing
     * "5.2,<language>" yields "5.2,<language> " followed by the default agent.
     */
    public final void setUserAgent(String userAgent) {
        this.userAgentString = userAgent;
        String webViewAgent = this.userAgentString + " " + CommonWebView.userAgent;
        webView.getSettings().setUserAgentString(webViewAgent);
        Logger2.info("CommonWebView", "webViewAgent: " + webView.getSettings().getUserAgentString());
    }
}
