/*
 * An activity that shows a web page inside the app. onCreate inflates the layout and checks four
 * required views: the back button, a progress indicator, a text view and the WebView. Only the
 * back button and the WebView go into binding. It then turns on several WebView settings, sets the
 * page and chrome clients, wires the back button to a ClickDispatcher and loads one fixed page.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.nss.WebChromeClientImpl
import app.nss.WebViewClientImpl
import app.receiver.ClickDispatcher
import app.settings2.ResultHolder
import app.tutorial.ViewFinder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.pelsavio.tmmssuite.tracker.TrackedActivity

class DeleteAccountWebViewActivity : TrackedActivity() {

  companion object {
    val defaultCode = 0
  }

  /**
   * first holds the back ImageView and second the WebView; later code casts them back to those
   * types.
   */
  lateinit var binding: ResultHolder

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val root = layoutInflater.inflate(2131558444, null, false)
    // Look up the required child views; the id tried last names the missing one
    val rootLayout = run {
      // Example: with the back button present but the progress indicator missing, the exception
      // names 2131363038.
      var missingId = 2131362181
      val navBack = ViewFinder.findChildViewById(2131362181, root) as ImageView?
      if (navBack != null) {
        missingId = 2131363038
        // The progress indicator and the text view are checked for presence but not kept.
        if (ViewFinder.findChildViewById(2131363038, root) as LinearProgressIndicator? != null) {
          missingId = 2131363845
          if (ViewFinder.findChildViewById(2131363845, root) as TextView? != null) {
            missingId = 2131364404
            val webView = ViewFinder.findChildViewById(2131364404, root) as WebView?
            if (webView != null) {
              // A root that is not a LinearLayout throws ClassCastException here.
              val layout = root as LinearLayout
              binding = ResultHolder(layout, navBack, webView)
              return@run layout
            }
          }
        }
      }
      throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }
    // Installs the view first; the WebView setup, the back listener and the page load that follow
    // all act on the views bound above.
    setContentView(rootLayout)
    (binding.second as WebView).settings.allowContentAccess = true
    (binding.second as WebView).settings.allowFileAccess = true
    (binding.second as WebView).settings.allowFileAccessFromFileURLs = true
    (binding.second as WebView).settings.allowUniversalAccessFromFileURLs = true
    (binding.second as WebView).settings.databaseEnabled = true
    (binding.second as WebView).settings.javaScriptEnabled = true
    (binding.second as WebView).settings.setDomStorageEnabled(true)
    (binding.second as WebView).webViewClient = WebViewClientImpl(1)
    (binding.second as WebView).webChromeClient = WebChromeClientImpl(1)
    (binding.first as ImageView).setOnClickListener(
      ClickDispatcher(
        this,
        26
      )
    )
    (binding.second as WebView).loadUrl("https://account.product.example/rtbf")
  }
}
