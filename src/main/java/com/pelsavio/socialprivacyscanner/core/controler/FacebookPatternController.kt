/*
 * Drives a WebView through Facebook pages as a set of URL-driven states, each a subclass of
 * FBWebViewManager. A caller takes a fresh Builder, attaches listeners and parameters, hands it
 * one state with setState and calls launch, which runs that state's start to load a first URL.
 * Each time a page finishes loading, TMWebViewClient passes the finished URL to the current
 * state's process. That method matches the URL and either loads another page, runs jsLib and then
 * a named JavaScript function, or reports a status string to the page-finished listener. The
 * current state lives in the companion object, so every controller instance shares it.
 */
package com.pelsavio.socialprivacyscanner.core.controler

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pelsavio.android.base.util.o
import com.pelsavio.socialprivacyscanner.facebook.WebViewManager as FBWebViewManager

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the listeners and the parameter bundle that the inner state classes read, because they are
 * inner classes of this controller. The context passed here is also given to FBWebViewManager in
 * init.
 */
class FacebookPatternController(context: Context, webView: WebView, handler: Handler?) {
    private val mContext: Context = context
    private val mWebView: WebView = webView
    /**
     * Assigned only in init, which runs after the field initializers, so it exists before any
     * Builder can call setState with it.
     */
    private val mClient: TMWebViewClient
    /**
     * Holds per-run parameters that states read with unchecked casts, such as "itemId", "current",
     * "json_data" and "message". A missing key or a value that is not a String makes that state's
     * process throw.
     */
    private val mBundle: HashMap<String, Any> = HashMap()
    private val mHandler: Handler? = handler
    /**
     * These listeners are shared by whichever state is running; Builder init sets all three to
     * null, and Login and LoginMobile may null the page-finished listener themselves.
     */
    private var mPageStartedListener: PageStartedListener? = null
    private var mPageFinishedListener: PageFinishedListener? = null
    private var mReceivedErrorListener: ReceivedErrorListener? = null

    interface PageStartedListener {
        fun onPageStarted()
    }

    /**
     * Statuses sent by the states shown here are "", "login_success", "login_fail",
     * "url_not_found", "manual" and "logfail".
     */
    interface PageFinishedListener {
        fun onPageFinished(status: String)
    }

    interface ReceivedErrorListener {
        fun onReceivedError(errorCode: Int, description: String, stateurl: String)
    }

    /**
     * Reads the companion's mState, so it returns the state set by any controller instance, not
     * only this one.
     */
    val state: FBWebViewManager?
        get() = mState

    /**
     * Each read builds a new Builder, and the Builder's init clears the shared state, the bundle
     * and all listeners. Read it once per run and chain the calls on that one object.
     */
    val builder: FacebookPatternController.Builder
        get() = Builder()

    inner class Builder {

        init {
            mState = null
            mBundle.clear()
            mPageStartedListener = null
            mPageFinishedListener = null
            mReceivedErrorListener = null
            o.a("FacebookPatternController builder constructing")
        }

        fun addPageStartedListener(listener: PageStartedListener): Builder {
            mPageStartedListener = listener
            return this
        }

        fun addPageFinishedListener(listener: PageFinishedListener): Builder {
            mPageFinishedListener = listener
            return this
        }

        fun addReceivedErrorListener(listener: ReceivedErrorListener): Builder {
            mReceivedErrorListener = listener
            return this
        }

        // Gives the state the handler, plus the WebView wired to this controller's
        // TMWebViewClient; without this, page-finish events never reach the state.
        fun setState(state: FBWebViewManager): Builder {
            mState = state
            mState?.setHandler(mHandler)
            mState?.setWebView(mWebView, mClient)
            return this
        }

        // Overwrites any earlier value under the same key.
        fun putParameter(key: String, value: Any): Builder {
            mBundle[key] = value
            return this
        }

        // Stops any load still in flight before start issues a new one, so a finish event from the
        // old page is not fed to the new state. It does nothing if setState was never called.
        fun launch() {
            mWebView.stopLoading()
            mState?.start()
        }
    }

    /**
     * Logs out by running the page script's logout() and treats a URL containing "stype=lo", or
     * the plain logout.php URL, as success.
     */
    inner class Logout : FBWebViewManager() {

        override fun start() {
            val cURL = FBWebViewManager.WEB_VIEW?.url
            o.c("current url: $cURL")
            var url = "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu"
            // With no page loaded yet, it falls through and loads the privacy settings page;
            // process then runs logout() once that page finishes.
            if (cURL != null) {
                // Already on the logout URL, so it reports done at once and skips loading.
                if (cURL == "http://www.facebook.com/logout.php") {
                    mPageFinishedListener?.onPageFinished("")
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=$value") }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                // When a page is already open, it runs jsLib on that page and then navigates to a
                // javascript: URL that calls logout().
                url = "javascript:logout();"
            }
            FBWebViewManager.WEB_VIEW?.loadUrl(url)
        }

        override fun process(stateurl: String) {
            if (stateurl.indexOf("stype=lo") != -1 || stateurl == "http://www.facebook.com/logout.php") {
                o.a("facebook logout success")
                // After logout, it clears form data, back/forward history and the cache; true in
                // clearCache also removes disk files.
                FBWebViewManager.WEB_VIEW?.clearFormData()
                FBWebViewManager.WEB_VIEW?.clearHistory()
                FBWebViewManager.WEB_VIEW?.clearCache(true)
                mPageFinishedListener?.onPageFinished("")
            } else if (stateurl == "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=$value") }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                FBWebViewManager.WEB_VIEW?.loadUrl("javascript:logout();")
            }
        }

        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("logout error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, stateurl)
        }
    }

    /**
     * Checks the session by loading the mobile settings page and classifying where the WebView
     * ends up.
     */
    inner class FacebookCheckLogin : FBWebViewManager() {
        /**
         * Holds the WebView that start read from FBWebViewManager.WEB_VIEW; process does not use
         * it.
         */
        var webView: WebView? = null

        override fun start() {
            webView = FBWebViewManager.WEB_VIEW
            o.c("current url: " + webView?.url)
            mPageStartedListener?.onPageStarted()
            webView?.loadUrl("https://m.facebook.com/settings/")
        }

        /**
         * Synchronized on this state object, so two finish callbacks cannot run it at the same
         * time. Each finished URL sends exactly one status, including "url_not_found" for any page
         * other than the two shown.
         */
        @Synchronized override fun process(stateurl: String) {
            if (stateurl.startsWith("https://m.facebook.com/settings/")) {
                mPageFinishedListener?.onPageFinished("login_success")
            } else if (stateurl.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr") || stateurl.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                mPageFinishedListener?.onPageFinished("login_fail")
            } else {
                mPageFinishedListener?.onPageFinished("url_not_found")
            }
        }

        /**
         * Only logs the error; the received-error listener is not called for this state.
         */
        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("config setting error occur! $description")
        }
    }

    /**
     * Loads the desktop home page, runs jsLib, then calls LogonFB with two empty arguments, and
     * reports "" when a welcome or plain http home URL finishes.
     */
    inner class Login : FBWebViewManager() {
        private var errorCode = 0

        override fun start() {
            mPageStartedListener?.onPageStarted()
            FBWebViewManager.WEB_VIEW?.loadUrl("https://www.facebook.com/")
        }

        override fun process(stateurl: String) {
            // After error has stored a non-zero code, the next finished page reports "" once and
            // then nulls the shared listener. Later pages in this run report nothing until a new
            // Builder sets a listener again.
            if (errorCode != 0) {
                mPageFinishedListener?.onPageFinished("")
                mPageFinishedListener = null
                return
            }
            if (stateurl == "https://www.facebook.com/") {
                o.a("facebook script login")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=" + value) }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                FBWebViewManager.WEB_VIEW?.loadUrl("javascript:LogonFB('', '')")

            } else if (stateurl == "https://www.facebook.com/login.php?login_attempt=1") {
                o.a("facebook login fail")

            } else if (stateurl == "http://www.facebook.com/?sk=welcome" || stateurl == "https://www.facebook.com/?sk=welcome" || stateurl == "http://www.facebook.com/") {
                // A successful sign-in lands on one of the three listed URLs and is reported with
                // "".
                o.a("facebook login success")
                mPageFinishedListener?.onPageFinished("")
            }
        }

        /**
         * The stored code is what makes the next process call end the run early.
         */
        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("facebook login error occur! $description")
            this.errorCode = errorCode
            mReceivedErrorListener?.onReceivedError(errorCode, description, stateurl)
        }
    }

    /**
     * Detects the login state through the mobile site after start resets the user agent. A
     * "manual" status means the page to sign in by hand was reached, and "" means already signed
     * in or signed in successfully.
     */
    inner class LoginMobile : FBWebViewManager() {
        private var errorCode = 0

        /**
         * setDefaultWebViewUserAgent runs before the first load, so the first page is fetched with
         * the user agent it sets.
         */
        override fun start() {
            mPageStartedListener?.onPageStarted()
            setDefaultWebViewUserAgent()
            FBWebViewManager.WEB_VIEW?.loadUrl("https://www.facebook.com/")
        }

        /**
         * Uses the same error short-circuit as Login: after an error, it reports "" once and
         * clears the shared page-finished listener.
         */
        override fun process(stateurl: String) {
            if (errorCode != 0) {
                mPageFinishedListener?.onPageFinished("")
                mPageFinishedListener = null
                return
            }
            // Matched by prefix because the refsrc query value follows.
            if (stateurl.startsWith("http://m.facebook.com/?refsrc")) {
                o.a("facebook manual login")
                mPageFinishedListener?.onPageFinished("manual")
            } else if (stateurl == "http://m.facebook.com/?_rdr" || stateurl == "https://m.facebook.com/?_rdr") {
                o.a("facebook already sign in")
                mPageFinishedListener?.onPageFinished("") ?: return
            } else if (stateurl == "https://m.facebook.com/login.php?refsrc") {
                if (stateurl.contains("rdr") && stateurl.indexOf("signup_layout") > 0) {
                    o.a("facebook login fail")
                    mPageFinishedListener?.onPageFinished("logfail")
                }
            } else if (stateurl.startsWith("http://m.facebook.com/home.php?refsrc") || stateurl.startsWith("http://m.facebook.com/download.php")) {
                o.a("facebook manual login sucess")
                mPageFinishedListener?.onPageFinished("") ?: return
            }
        }

        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("facebook login error occur! $description")
            this.errorCode = errorCode
            mReceivedErrorListener?.onReceivedError(errorCode, description, stateurl)
        }
    }

    inner class Privacy : FBWebViewManager() {

        /**
         * Starts at the mobile settings page even though process also handles the desktop privacy
         * URLs.
         */
        override fun start() {
            mPageStartedListener?.onPageStarted()
            FBWebViewManager.WEB_VIEW?.loadUrl("https://m.facebook.com/settings/")
        }

        override fun process(stateurl: String) {
            // On the desktop privacy page, or on the login page that redirects to it, it runs
            // jsLib and then calls TriggerScan().
            if (stateurl == "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu" || stateurl == "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu" || stateurl == "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu") {
                o.a("facebook scan privacy")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=" + value) }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                FBWebViewManager.WEB_VIEW?.loadUrl("javascript:TriggerScan();")

                mPageFinishedListener?.onPageFinished("")
            } else if (stateurl.startsWith("http://m.facebook.com/") || stateurl.startsWith("https://m.facebook.com/")) {
                o.a("not correct url, redirct to mFB")
                setGalaxyNexusWebViewUserAgent()
                if (stateurl.startsWith("https://m.facebook.com/settings/") || stateurl.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr") || stateurl.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                    o.a("scan mFB privacy")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=" + value) }
                    } else {
                        FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                    }
                    FBWebViewManager.WEB_VIEW?.loadUrl("javascript:TriggerMFBScan();")

                    mPageFinishedListener?.onPageFinished("")
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl("https://m.facebook.com/settings/")
                    // Reports "" even though it has only just asked to load settings. When that
                    // page finishes, process runs again and reports a second time.
                    mPageFinishedListener?.onPageFinished("")
                }
            } else {
                o.a("not match setting page $stateurl")
            }
        }

        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("privacy error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, stateurl)
        }
    }

    /**
     * Changes privacy settings through the page script. When isFixAll is false it sets one item
     * from "itemId" and "current"; when true it sets every entry of the "json_data" JSON array. On
     * the desktop privacy page only the single-item path exists, whatever isFixAll holds.
     */
    inner class ConfigSetting(private var isFixAll: Boolean) : FBWebViewManager() {

        override fun start() {
            val cURL = FBWebViewManager.WEB_VIEW?.url
            o.c("current url: " + cURL)

            mPageStartedListener?.onPageStarted()
            FBWebViewManager.WEB_VIEW?.loadUrl("https://m.facebook.com/settings/")
        }

        override fun process(stateurl: String) {
            if (stateurl == "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu" || stateurl == "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu" || stateurl == "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu") {
                // The item id is quoted as a JavaScript string, while current goes through
                // jsLiteral, so it may stay a number, boolean or null.
                val itemId = mBundle["itemId"] as String
                val current = mBundle["current"] as String
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=" + value) }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                FBWebViewManager.WEB_VIEW?.loadUrl("javascript:SetFBPSetting(" + JSONObject.quote(itemId) + "," + jsLiteral(current) + ")")
            } else if (stateurl.startsWith("http://m.facebook.com/") || stateurl.startsWith("https://m.facebook.com/") || stateurl.startsWith("https://www.facebook.com/settings?ref=mb&drop")) {
                o.a("config setting but not correct url, redirect to mFB")

                // Exact equality here, unlike the prefix test in Privacy, so a settings URL with
                // any extra path or query is reloaded instead of configured.
                if (stateurl == "https://m.facebook.com/settings/" || stateurl.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr") || stateurl.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {

                    o.a("config mFB privacy")

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=$value") }
                    } else {
                        FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                    }

                    if (!isFixAll) {
                        val itemId = mBundle["itemId"] as String
                        val current = mBundle["current"] as String
                        FBWebViewManager.WEB_VIEW?.loadUrl("javascript:SetMFBPSetting(" + JSONObject.quote(itemId) + "," + jsLiteral(current) + ")")
                    } else {
                        // Expects a JSON array of objects that each hold string-readable "id" and
                        // "value" fields. A parse failure only prints the trace, and the listener
                        // is still told "" below.
                        val json_data = mBundle["json_data"] as String
                        try {
                            val jsonArray = JSONArray(json_data)
                            val jsonLen = jsonArray.length()
                            // apply each setting in turn, 500 ms apart
                            for (i in 0..jsonLen - 1) {
                                // Item i is posted at i × 500 ms, so three items run at 0, 500 and
                                // 1000 ms. With a null handler no item is applied. A bad entry
                                // only skips that entry.
                                mHandler?.postDelayed(Runnable {
                                    try {
                                        val json = jsonArray.getJSONObject(i)
                                        val key = json.getString("id")
                                        val value = json.getString("value")
                                        FBWebViewManager.WEB_VIEW?.loadUrl("javascript:SetMFBPSetting(" + JSONObject.quote(key) + "," + jsLiteral(value) + ")")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }, i * 500.toLong())
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                    // Fires at once, before the delayed batch calls have run.
                    mPageFinishedListener?.onPageFinished("")
                } else {
                    setGalaxyNexusWebViewUserAgent()
                    FBWebViewManager.WEB_VIEW?.loadUrl("https://m.facebook.com/settings/")
                    mPageFinishedListener?.onPageFinished("")
                }
            } else {
                // Any URL outside the desktop-privacy, mobile and mb-drop families ends the run
                // with "url_not_found".
                mPageFinishedListener?.onPageFinished("url_not_found")
            }
        }

        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("config setting error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, stateurl)
        }

    }

    /**
     * Opens the http news feed, posts the "message" parameter through postonFBWall, and treats the
     * updatestatus.php URL as the post having been sent. It then moves to privacy settings and
     * reports "" when that page loads.
     */
    inner class PostWall : FBWebViewManager() {
        /**
         * Bundle key the caller must set with putParameter before launch.
         */
        val MESSAGE = "message"

        override fun start() {
            FBWebViewManager.WEB_VIEW?.loadUrl("http://www.facebook.com/?sk=nf")
        }

        override fun process(stateurl: String) {
            if (stateurl == "http://www.facebook.com/?sk=nf") {
                val message = mBundle[MESSAGE] as String
                o.a("posting message $message")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FBWebViewManager.WEB_VIEW?.evaluateJavascript(FBWebViewManager.jsLib) { value -> o.a("onReceiveValue value=" + value) }
                } else {
                    FBWebViewManager.WEB_VIEW?.loadUrl(FBWebViewManager.jsLib)
                }
                // message is passed as a quoted JS string literal so quotes in it cannot break the script
                FBWebViewManager.WEB_VIEW?.loadUrl("javascript:postonFBWall(" + JSONObject.quote(message) + ");")
            } else if (stateurl == "http://www.facebook.com/ajax/updatestatus.php") {
                o.a("redirect to privacy page")
                FBWebViewManager.WEB_VIEW?.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu")
            } else if (stateurl == "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") {
                mPageFinishedListener?.onPageFinished("")
            }
        }

        /**
         * Only logs; no listener hears about posting errors.
         */
        override fun error(errorCode: Int, description: String, stateurl: String) {
            o.a("posting error occur! $description")
        }
    }

    /**
     * Bridges WebView callbacks to whatever state is current in the companion object, so one
     * client serves any state set later.
     */
    private inner class TMWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            o.a("'$url' loading")
        }

        override fun onPageFinished(view: WebView, url: String) {
            o.a("'$url' loaded")
            // The state sees the new URL before CURRENT_URL is updated, so while process runs
            // CURRENT_URL still holds the previous page.
            state?.process(url)
            CURRENT_URL = url
        }

        /**
         * Forwards the failing URL and code to the state, which decides whether to notify the
         * error listener, and then lets the base class handle the error.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            o.b("Url: $failingUrl  errorCode:$errorCode  $description")
            state?.error(errorCode, description, failingUrl)
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    /**
     * Turns a raw value into JavaScript literal text. It wraps the value in brackets and parses it
     * as a JSON array. If that yields one element, it re-serializes the array and strips the outer
     * brackets; otherwise it quotes the raw text as a string. For example, "true" gives true, "42"
     * gives 42, and "1,2" parses as two elements and gives "1,2" quoted.
     */
    private fun jsLiteral(raw: String): String {
        return try {
            val parsed = JSONArray("[$raw]")
            // More than one element means the raw text held a top-level comma, so it is kept whole
            // as one quoted string.
            if (parsed.length() == 1) {
                val s = parsed.toString()
                s.substring(1, s.length - 1)
            } else {
                JSONObject.quote(raw)
            }
        } catch (e: JSONException) {
            JSONObject.quote(raw)
        }
    }

    init {
        o.a("FacebookPatternController constructing")
        FBWebViewManager.setContext(mContext)
        // Cookies are turned on and synced before any state loads a page, so the session survives
        // between the pages a state visits.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        mClient = TMWebViewClient()
    }

    companion object {
        /**
         * Static, so it is shared by all controller instances; a Builder on any controller resets
         * it for every controller.
         */
        private var mState: FBWebViewManager? = null
        /**
         * Set to the URL of the last page that finished loading on any controller.
         */
        private var CURRENT_URL = ""
    }
}
