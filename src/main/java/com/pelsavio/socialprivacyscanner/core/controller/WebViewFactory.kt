/*
 * Builds the WebView used for social privacy work, tied to the application context and with
 * password saving turned off. It returns null if construction fails.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import app.log.Logger2
import android.content.Context
import android.webkit.WebView

class WebViewFactory private constructor() {

    companion object {
        @JvmStatic
        fun getNewWebView(context: Context): WebView? {
            var webView: WebView? = null
            try {
                // Using the application context keeps the WebView from holding a reference to the
                // caller's Activity.
                webView = WebView(context.applicationContext)
                webView.settings.setSavePassword(false)
                Logger2.log("new a web view for social privacy")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return webView
        }
    }
}
