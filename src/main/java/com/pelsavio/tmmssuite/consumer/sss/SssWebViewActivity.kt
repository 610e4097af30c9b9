/*
 * Shows a web dashboard in a full-screen WebView, with a progress bar, a title and a close image.
 * onCreate inflates the layout, requires its four views, stores them in a NotificationHelper
 * binding, configures the WebView, and records a telemetry event. It then builds the URL from the
 * launching source and the stored account credential and loads it. The back key walks the WebView
 * history before leaving the activity.
 */
package com.pelsavio.tmmssuite.consumer.sss

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.crash2.AppAuthManager
import app.fraud.NotificationHelper
import app.nss.WebChromeClientImpl
import app.tutorial.ViewFinder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ActivityWebViewClient
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import com.pelsavio.tmmssuite.service.ServiceUtil
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.TrackedActivity

class SssWebViewActivity : TrackedActivity() {
    /**
     * This holds the inflated root and its views; it is assigned in onCreate, so onBackPressed
     * relies on onCreate having run first.
     */
    lateinit var binding: NotificationHelper


    /**
     * Back navigates to the previous page while the WebView has history, and only closes the
     * activity once it has none.
     */
    override fun onBackPressed() {
        val webView: WebView = binding.connection as WebView
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflate = layoutInflater.inflate(R.layout.webview_activity, null, false)

        // Each child view is required; a missing one stops onCreate with a NullPointerException
        // that names its resource.
        val imageView = ViewFinder.findChildViewById(2131362181, inflate) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + inflate.resources.getResourceName(2131362181)
            )
        val progressIndicator =
            ViewFinder.findChildViewById(2131363038, inflate) as LinearProgressIndicator?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflate.resources.getResourceName(2131363038)
                )
        val textView = ViewFinder.findChildViewById(2131363845, inflate) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + inflate.resources.getResourceName(2131363845)
            )
        val contentWebView = ViewFinder.findChildViewById(2131364404, inflate) as WebView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + inflate.resources.getResourceName(2131364404)
            )
        val root = inflate as LinearLayout
        binding = NotificationHelper(root, imageView, progressIndicator, textView, contentWebView)
        setContentView(root)

        (binding.smsDao as LinearProgressIndicator).setIndicatorColor(Color.parseColor("#dedede"))
        val webView: WebView = binding.connection as WebView
        // Content and file access are allowed, but pages loaded from file URLs may not reach other
        // files or origins.
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.databaseEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A fixed mobile Chrome user-agent string is sent instead of the WebView default.
        webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36"
        webView.webViewClient = ActivityWebViewClient(this, 1)
        webView.webChromeClient = WebChromeClientImpl(3)
        TelemetryCollectionManager.sssDashboardShow()
        var params = ""
        // When a credential is present it is appended as caid together with caid_mandatory=1; when
        // it is absent, no extra parameters are added.
        val caid = AppAuthManager.getAccountCredential()
        if (!caid.isNullOrEmpty()) {
            params += "caid=${caid}&caid_mandatory=1"
        }
        // The launching source selects which dashboard page is opened
        val url = when (intent.getIntExtra("key_source", 1)) {
            // For example, source 2 with a credential X gives the dashboard URL followed by
            // &FunID=pad&source=tmms&caid=X&caid_mandatory=1.
            2 -> {
                if (params.isEmpty()) {
                    ServiceUtil.getDashboardUrl() + "&FunID=pad&source=tmms"
                } else {
                    ServiceUtil.getDashboardUrl() + "&FunID=pad&source=tmms&$params"
                }
            }

            4 -> {
                if (params.isEmpty()) {
                    ServiceUtil.getDashboardUrl() + "&FunID=idsSetup&source=tmms"
                } else {
                    ServiceUtil.getDashboardUrl() + "&FunID=idsSetup&source=tmms&$params"
                }
            }

            // Source 5 loads a fixed address and ignores the credential parameters.
            5 -> {
                "https://account.vendor.example/license"
            }

            else -> {
                // Source 1, which is also the default when the extra is missing, and every other
                // unlisted value open the dashboard with no FunID.
                if (params.isEmpty()) {
                    ServiceUtil.getDashboardUrl() + "&source=tmms"
                } else {
                    ServiceUtil.getDashboardUrl() + "&source=tmms&$params"
                }
            }
        }
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are accepted for this WebView, so pages on other domains that the
        // dashboard loads can keep their cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        (binding.context as ImageView).setOnClickListener(ClickAction(this, 12))
        Log.d("SssWebViewActivity", "Loading SSS URL: $url")
        webView.loadUrl(url)
    }

    companion object {
        const val SOURCE_NONE = 0
    }
}
