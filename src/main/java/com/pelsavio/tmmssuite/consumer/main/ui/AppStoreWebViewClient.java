/*
 * Drives a store page shown in AppStoreWebView's web view. When a page finishes or fails it closes
 * the host's progress dialog and cancels the host's load timer, and on failure it also shows host
 * dialog 1000. It routes selected URLs away from the web view: "Open=Browser" links go to an
 * external viewer, and market links go to the store app or its web page. Apk and webclip links are
 * stored on the host's JavaScript bridge, and then a page script is run that calls back through
 * the bridge.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.log.Logger2;

public final class AppStoreWebViewClient extends WebViewClient {
    public final AppStoreWebView host;
    public final WebView webView;


    public AppStoreWebViewClient(AppStoreWebView host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        String str2 = AppStoreWebView.TAG;
        this.host.dismissProgressDialog();
        // Any exception from cancelling the timer is swallowed, so this callback never fails after
        // the dialog is dismissed.
        try {
            this.host.loadTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        Logger2.debug(AppStoreWebView.TAG, "onReceivedError:" + i + " ,description:" + str);
        try {
            this.host.loadTimer.cancel();
        } catch (Exception e) {
        }
        this.host.dismissProgressDialog();
        try {
            this.host.showDialog(1000);
        } catch (Exception e2) {
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        String str2 = AppStoreWebView.TAG;
        Logger2.debug(str2, "The url in app store is " + str);
        // This branch starts the view intent but does not return, so control still runs the apk
        // and webclip checks and then the default handling.
        if (str.endsWith("Open=Browser")) {
            this.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        }  else if (str.startsWith("market://")) {
            Context applicationContext = this.host.getApplicationContext();
            // The market URL is opened directly only when the store app package is installed;
            // otherwise it is rewritten to the web store address below.
            if (app.util.AppUtils.isPackageInstalled(applicationContext, "com.android.vending")) {
                try {
                    this.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    Logger2.error(AppStoreWebView.TAG, "no activity for viewing market intent");
                    Toast.makeText(this.host.getApplicationContext(), this.host.getString(2131887214), 1).show();
                    return true;
                }
            }
            Logger2.debug(str2, "google play not exist, open website");
            String webUrl = str.replace("market://", "http://play.google.com/store/apps/");
            Logger2.debug(str2, "url: " + webUrl);
            this.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(webUrl)));
            return true;
        }
        if (str.endsWith(".apk")) {
            this.host.jsBridge.setLink(str);
            // The link is stored before the script runs, so the bridge already holds it when the
            // page calls back with the package name.
            this.webView.loadUrl("javascript:window.HTMLOUT.nativeapp(document.getElementById('nativeapp').getAttribute('packagename'));");
            return true;
        } else if (str.startsWith("webclip://")) {
            this.host.jsBridge.setLink(str.substring(10));
            this.webView.loadUrl("javascript:window.HTMLOUT.webclip(document.getElementById('webclip').getAttribute('name'), document.getElementById('webclip').getAttribute('icon'));");
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, str);
    }
}
