/*
 * Runs one WebView-based scan by connecting a WebView, a Handler and the current BaseWebViewConfig
 * action. The constructor turns on cookies and creates the inner PrivacyWebViewClient. A Builder
 * then clears the previous run's parameters and listeners and collects new ones. Its setAction
 * passes the handler, WebView and client to the action, and launch stops any load and starts the
 * action. Page events from the client go to the current action, whose delayed tasks are cleared on
 * each page start and finish. clearData cancels the action and drops every reference the
 * controller holds.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import android.graphics.Bitmap
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.socialprivacyscanner.core.inter.PageFinishedListener
import com.pelsavio.socialprivacyscanner.core.inter.PageStartedListener
import com.pelsavio.socialprivacyscanner.core.inter.ReceivedErrorListener

open class BasePatternController(val socialAppType: Int, mWebView: WebView?, mHandler: Handler?) {

    /**
     * This client is attached to the action's WebView through setAction. Each callback reads
     * mCurAction when it fires, so events reach whichever action is current and are ignored while
     * none is set.
     */
    inner class PrivacyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            Logger2.info("SocialPrivacy", "'$url' loaded")
            // Pending delayed tasks are dropped before process runs, so steps scheduled for the
            // previous page cannot fire against the newly loaded one.
            mCurAction?.removeAllPendingTasks()
            mCurAction?.process(url)
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            Logger2.info("SocialPrivacy", "'$url' loading")
            // A new load makes any delayed work scheduled for the page being left obsolete.
            mCurAction?.removeAllPendingTasks()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            Logger2.error("SocialPrivacy", "Url: $failingUrl  errorCode:$errorCode  $description")
            // The action is told about the error first, and the super call then keeps the default
            // handling.
            mCurAction?.error(errorCode, description, failingUrl)
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    /**
     * This is the action driven by page events. Builder.setAction sets it, and clearData cancels
     * and clears it.
     */
    var mCurAction: BaseWebViewConfig? = null
    /**
     * Holds key-value parameters filled by Builder.putParameter and emptied whenever a new Builder
     * is made.
     */
    var mBundle: HashMap<String, Any>? = HashMap()
    var mClient: PrivacyWebViewClient? = null
    var mHandler: Handler? = null
    var mPageFinishedListener: PageFinishedListener? = null
    var mPageStartedListener: PageStartedListener? = null
    var mReceivedErrorListener: ReceivedErrorListener? = null
    var mWebView: WebView? = null

    fun clearData() {
        // cancel destroys the action's WebView before the references here are dropped.
        mCurAction?.cancel()
        mCurAction = null
        mWebView = null
        mHandler = null
        mClient = null
        mBundle = null
        mPageStartedListener = null
        mPageFinishedListener = null
        mReceivedErrorListener = null
    }

    /**
     * Each read creates a new Builder whose init clears the bundle and listeners, so read it once
     * per run and chain every call on that one instance.
     */
    val builder: Builder
        get() = Builder()

    inner class Builder {
        fun addPageFinishedListener(l: PageFinishedListener): Builder {
            mPageFinishedListener = l
            return this
        }

        fun addPageStartedListener(l: PageStartedListener): Builder {
            mPageStartedListener = l
            return this
        }

        fun addReceivedErrorListener(l: ReceivedErrorListener): Builder {
            mReceivedErrorListener = l
            return this
        }

        fun launch() {
            // Any page still loading in the controller's WebView is stopped before the action
            // starts.
            mWebView?.stopLoading()
            mCurAction?.start()
        }

        fun putParameter(key: String, value: Any): Builder {
            // Requires mBundle to be non-null, which holds until clearData runs.
            mBundle!![key] = value
            return this
        }

        fun setAction(action: BaseWebViewConfig): Builder {
            mCurAction = action
            // setHandler stores the handler for JScriptCallback by type. setWebView then
            // configures the WebView, creating one if mWebView is null, and installs mClient so
            // page events come back here.
            mCurAction?.setHandler(mHandler)
            mCurAction?.setWebView(mWebView, mClient)
            return this
        }

        // A new builder resets the parameters and listeners of the previous run
        init {
            mBundle?.clear()
            mPageStartedListener = null
            mPageFinishedListener = null
            mReceivedErrorListener = null
            // Only types 0 and 1 are logged, and any other value skips logging.
            when (socialAppType) {
                0 -> {
                    Logger2.info("SocialPrivacy", "FacebookPatternController builder constructing")
                }

                1 -> {
                    Logger2.info("SocialPrivacy", "TwitterPatternController builder constructing")
                }
            }
        }
    }

    init {
        this.mWebView = mWebView
        this.mHandler = mHandler

        when (socialAppType) {
            0 -> {
                Logger2.info("SocialPrivacy", "FacebookPatternController constructing")
            }
            1 -> {
                Logger2.info("SocialPrivacy", "TwitterPatternController constructing")
            }
        }

        // Cookies are enabled and synced before the client exists, so pages the action loads later
        // can set and send cookies.
        CookieManager.getInstance().setAcceptCookie(true)
        // AppGlobals.appContext must be set before construction, or the !! throws.
        CookieSyncManager.createInstance(AppGlobals.appContext!!)
        CookieSyncManager.getInstance().sync()
        mClient = PrivacyWebViewClient()
    }

    companion object {
        const val TAG = "SocialPrivacy"
    }
}
