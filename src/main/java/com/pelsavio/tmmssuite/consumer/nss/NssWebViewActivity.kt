/*
 * Hosts a WebView that loads an account dashboard page, choosing the query string from two boolean
 * intent extras. The layout is inflated by hand and the WebView is taken from it and stored in a
 * field. Settings, clients and the cookie policy are all applied before the single loadUrl call.
 */
package com.pelsavio.tmmssuite.consumer.nss

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.tutorial.ViewFinder
import app.nss.WebChromeClientImpl
import app.nss.WebViewClientImpl

class NssWebViewActivity : TrackedActivity() {

  lateinit var webView: WebView

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = layoutInflater.inflate(R.layout.activity_webview, null, false)
    // If the layout has no view with the webview ID, this throws at once and puts the resource
    // name in the message, rather than failing on a later null access.
    val webView = ViewFinder.findChild(R.id.webview, view) as WebView?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.webview))
    val layout = view as FrameLayout
    this.webView = webView

    setContentView(layout)

    this.webView.settings.allowContentAccess = true
    this.webView.settings.allowFileAccess = false
    this.webView.settings.allowFileAccessFromFileURLs = false
    this.webView.settings.allowUniversalAccessFromFileURLs = false
    this.webView.settings.databaseEnabled = true
    this.webView.settings.javaScriptEnabled = true
    this.webView.settings.domStorageEnabled = true

    this.webView.webViewClient = WebViewClientImpl(0)
    this.webView.webChromeClient = WebChromeClientImpl(0)
    // This call accepts third-party cookies for this WebView instance only, not for every WebView
    // in the app.
    CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true)

    // is_pad takes precedence: when it is true, is_purchase is never read. Otherwise is_purchase
    // chooses between the plain dashboard and the subscribe action.
    if (intent.getBooleanExtra("is_pad", false)) {
      this.webView.loadUrl("https://account.example/dashboard?source=VBM&action=protectdevice")
    } else {
      val isPurchase = intent.getBooleanExtra("is_purchase", false)

      val url = if (!isPurchase) "https://account.example/dashboard?source=VBM"
      else "https://account.example/dashboard?source=VBM&action=subscribe"

      this.webView.loadUrl(url)
    }
  }
}
