package com.pelsavio.socialprivacyscanner.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.core.controller.BaseWebViewConfig;
import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Base of one Facebook scan or fix step. Every step drives the one shared WebView (WEB_VIEW) and
 * injects the Facebook script library (jsLib) before it calls the library's functions.
 */
public abstract class WebViewManager implements State {

    /** Mobile user agent that the m.facebook.com steps load their pages with. */
    private static final String GALAXY_NEXUS_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    public static WebView WEB_VIEW;

    /** The script files joined behind a "javascript:" prefix, read once. */
    public static final String jsLib = GetJsLib();

    private static Context sContext;

    public static String GetJsLib() {
        return BaseWebViewConfig.Companion.getFbJSLib();
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Page scripts report through JScriptNotifyHandler, which forwards to this handler. */
    public void setHandler(Handler handler) {
        JScriptNotifyHandler.setCallbackHandler(handler);
    }

    /** Makes view (or a new WebView when it is null) the shared WebView of every step. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setWebView(WebView view, WebViewClient client) {
        WEB_VIEW = view != null ? view : new WebView(sContext);
        WebSettings settings = WEB_VIEW.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        if (client != null) {
            WEB_VIEW.setWebViewClient(client);
        }
        WEB_VIEW.addJavascriptInterface(new JScriptNotifyHandler(), "external");
    }

    protected void setDefaultWebViewUserAgent() {
        WEB_VIEW.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(sContext));
    }

    protected void setGalaxyNexusWebViewUserAgent() {
        WEB_VIEW.getSettings().setUserAgentString(GALAXY_NEXUS_USER_AGENT);
    }

    @Override
    public void cancel() {
        Logger.info("cancel " + getClass().getSimpleName());
        if (WEB_VIEW != null) {
            WEB_VIEW.stopLoading();
        }
    }
}
