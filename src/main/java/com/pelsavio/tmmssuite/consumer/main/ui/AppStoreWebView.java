/*
 * Shows a web page in a WebView, with a progress dialog and a timeout timer running while it
 * loads. onCreate turns on JavaScript, registers JavascriptBridge under the name HTMLOUT, and
 * installs the chrome and page clients. It then starts TimeoutCountDownTimer and the progress
 * dialog, and finally builds and loads a URL from string resources, the NetworkJobManager pid, the
 * VID and the mapped locale. The timer and the dialog are fields so that listeners and onDestroy
 * can reach them, and onCreateDialog builds dialog 1000 on request.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.background.TimeoutCountDownTimer;
import app.nss.WebChromeClientImpl;
import app.dialog.DialogClickListener;
import app.dialog2.DialogBuilder;
import app.lifecycle.LocaleMapper;
import app.log.Logger2;
import app.util.AppUtils;
import debug.DebugLog;
import strings.BuilderUtils;
import strings.StringUtils2;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.VidTracker;

public class AppStoreWebView extends TrackedActivity {
    public static final String TAG = Logger2.tagOf(AppStoreWebView.class);
    /**
     * Assigned in onCreate; onDestroy cancels it inside a try, so if this is still null at that
     * point, the resulting exception is swallowed.
     */
    public CountDownTimer loadTimer = null;
    public final JavascriptBridge jsBridge = new JavascriptBridge(0);
    /**
     * Null until showProgressDialog runs, and set back to null only after a dismiss that does not
     * throw.
     */
    public ProgressDialog progressDialog = null;

    public class JavascriptBridge {
        private String link;

        private JavascriptBridge() {
            this.link = null;
        }

        /**
         * The int argument is ignored; this constructor only delegates to the private one.
         */
        public JavascriptBridge(int i) {
            this();
        }

        /**
         * Logs the package name sent from the page and warns when link is null; it does nothing
         * else with the value.
         */
        @JavascriptInterface
        public void nativeapp(String str) {
            String str2 = AppStoreWebView.TAG;
            DebugLog.debug("native app's package name: ", str, str2);
            if (this.link == null) {
                Logger2.warn(str2, "native app link is null!");
            }
        }

        public void setLink(String str) {
            this.link = str;
        }

        /**
         * Logs the name and icon URL that the page sends, and returns early with a warning when
         * link is null.
         */
        @JavascriptInterface
        public void webclip(String str, String str2) {
            String str3 = AppStoreWebView.TAG;
            Logger2.debug(str3, "webclip's name: " + str + " icon's url: " + str2);
            if (this.link == null) {
                Logger2.warn(str3, "webclip link is null!");
                return;
            }
            if (str2.startsWith("..")) {
                AppStoreWebView.this.getClass();
                str2.substring(2);
            }
        }
    }

    /**
     * Acts only on a dialog that is currently showing. The field is cleared only when dismiss does
     * not throw, and any exception is ignored.
     */
    public final void dismissProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Builds a new dialog only when none exists or the existing one is not showing, so a call
     * while a dialog is showing does nothing. The dialog is cancelable, cancelling it runs
     * AppStoreCancelListener kind 1, and a failure in show is ignored.
     */
    public final void showProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog == null || !dialog.isShowing()) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            this.progressDialog = progressDialog;
            progressDialog.setMessage(getResources().getString(2131888725));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new AppStoreCancelListener(this, 1));
            try {
                this.progressDialog.show();
            } catch (Exception unused) {
            }
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558535);
        getSupportActionBar().setTitle(getString(2131888475));
        WebView webView = (WebView) findViewById(2131363721);
        webView.setWebChromeClient(new WebChromeClientImpl(this, 1));
        // JavaScript has to be enabled for the page's HTMLOUT calls to reach JavascriptBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this.jsBridge, "HTMLOUT");
        // The wide-viewport and overview settings below are applied after AppUtils.setupWebView,
        // so they take precedence if it sets the same options.
        AppUtils.setupWebView(webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        webView.setWebViewClient(new AppStoreWebViewClient(this, webView));
        // The timer and the progress dialog start before loadUrl, so they cover the load from its
        // first request.
        this.loadTimer = new TimeoutCountDownTimer(this, 3).start();
        showProgressDialog();
        // The raw locale string is passed through LocaleMapper before it goes into the Locale
        // parameter.
        String mapLanguage = LocaleMapper.mapLanguage(getApplicationContext().getResources().getConfiguration().locale.toString());
        Logger2.debug(TAG, "locale = ".concat(mapLanguage));
        // Query parameters are appended in the order Target, PID, FunID, VID, Locale, and the
        // string finishes with the SP key added by BuilderUtils.
        StringBuilder sb = new StringBuilder("https://redirect.example/GREntry/NonPayment?Target=");
        sb.append(getApplicationContext().getString(2131886093));
        sb.append("&PID=");
        sb.append(NetworkJobManager.getInstance(getApplicationContext()).pid());
        sb.append("&FunID=");
        sb.append(getApplicationContext().getString(2131886082));
        sb.append("&VID=");
        getApplicationContext();
        String sb2 = BuilderUtils.appendAndBuild(
                StringUtils2.appendBoth(sb.append(VidTracker.getVid()), "&Locale=", mapLanguage), "&SP=");
        Logger2.debug(TAG, "url = " + sb2);
        webView.loadUrl(sb2);
    }

    @Override // android.app.Activity
    public final Dialog onCreateDialog(int i) {
        // Only dialog ID 1000 is built here; any other ID gets null.
        if (i != 1000) {
            return null;
        }
        // Touching outside the dialog cancels it. The negative button runs DialogClickListener
        // kind 10, and cancelling runs AppStoreCancelListener kind 0.
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(2131887458);
        dialogBuilder.message = getResources().getString(2131886749);
        dialogBuilder.canceledOnTouchOutside = true;
        dialogBuilder.setNegativeButton(2131887572, new DialogClickListener(this, 10));
        dialogBuilder.cancelListener = new AppStoreCancelListener(this, 0);
        return dialogBuilder.create();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        try {
            this.loadTimer.cancel();
        } catch (Exception unused) {
        }
    }
}
