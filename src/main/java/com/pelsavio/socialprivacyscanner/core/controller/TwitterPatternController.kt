/*
 * Drives a Twitter settings session inside a shared WebView through three inner configs: a login
 * check, a setting change and a privacy scan. Each config's start() loads a fixed settings URL and
 * notifies the page-started listener. process(url) then decides what to do with the loaded page,
 * and outcomes go to the outer page-finished listener as result strings. The setting and scan
 * configs wait 5000 ms through the outer delay handler before acting, and inject twJSLib before
 * calling into page JavaScript. All three forward WebView errors to the outer error listener.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import debug.DebugLog
import app.log.Logger2
import android.os.Handler
import android.webkit.WebView

class TwitterPatternController(view: WebView?, handler: Handler?) : BasePatternController(1, view, handler) {

    /**
     * Reports whether the safety settings page came up at its own address, treating that as a
     * logged-in session.
     */
    inner class TwitterCheckLogin : BaseWebViewConfig(1) {
        /**
         * Nothing in this class resets the flag, so each instance acts on only the first process
         * call and ignores every later one.
         */
        var isChecking = false

        public override fun process(loadedUrl: String) {
            // Locking on the instance makes the check and set of isChecking atomic, so two
            // concurrent calls cannot both pass the guard.
            synchronized(this) {
                if (this.isChecking) {
                    return
                }
                this.isChecking = true
                // Only an exact string match counts, so a trailing slash, query string or any
                // other host reports "url_not_found".
                if (loadedUrl == "https://twitter.com/settings/safety" || loadedUrl == "https://mobile.twitter.com/settings/safety") {
                    if (this@TwitterPatternController.mPageFinishedListener != null) {
                        this@TwitterPatternController.mPageFinishedListener!!.onPageFinished("login_success")
                    }
                } else if (this@TwitterPatternController.mPageFinishedListener != null) {
                    this@TwitterPatternController.mPageFinishedListener!!.onPageFinished("url_not_found")
                }
            }
        }

        public override fun start() {
            DebugLog.logWithPrefix("TwitterCheckLogin, current url: ", webView?.url, "SocialPrivacy")
            if (this@TwitterPatternController.mPageStartedListener != null) {
                this@TwitterPatternController.mPageStartedListener!!.onPageStarted()
            }
            webView?.loadUrl("https://twitter.com/settings/safety")
        }

        public override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger2.logError("SocialPrivacy", "config setting error occur! $description")
            if (this@TwitterPatternController.mReceivedErrorListener != null) {
                this@TwitterPatternController.mReceivedErrorListener!!.onReceivedError(errorCode, description, failingUrl)
            }
        }
    }

    /**
     * Applies one setting on the privacy page, using the itemId, current and password values taken
     * from the outer bundle.
     */
    inner class TwitterConfigSetting : BaseWebViewConfig(1) {
        /**
         * Set to true once the privacy page has matched, so delayed runs that are still queued do
         * nothing.
         */
        private var isUpdating = false

        @Synchronized
        public override fun process(loadedUrl: String) {
            Logger2.logDebug("SocialPrivacy", "5 seconds count down to config")
            // Every call queues its own run. For example, two loads 2 s apart give two runs; if
            // the first matches, it sets isUpdating and the second is skipped.
            mDelayHandler.postDelayed({ runDelayedProcess(this, loadedUrl) }, 5000)
        }

        private fun runDelayedProcess(setting: TwitterConfigSetting, loadedUrl: String) {
            if (!setting.isUpdating) {
                Logger2.logDebug("SocialPrivacy", "5 seconds count down finish, do config")
                setting.processInner(loadedUrl)
            }
        }

        private fun processInner(loadedUrl: String) {
            // A non-matching URL leaves isUpdating false, so a later page load can still be acted
            // on.
            if (loadedUrl == "https://twitter.com/settings/privacy_and_safety" || loadedUrl == "https://mobile.twitter.com/settings/privacy_and_safety") {
                this.isUpdating = true
                // The library script is queued for evaluation before the SetTWPSetting call below
                // is issued.
                webView?.evaluateJavascript(twJSLib) { value -> logJsResult(value) }
                var itemId = ""
                var current = ""
                var password = ""
                // With no bundle, the method returns after the script injection without notifying
                // any listener.
                if (this@TwitterPatternController.mBundle != null) {
                    val bundle = this@TwitterPatternController.mBundle
                    val obj = bundle!!.get("itemId")
                    // Only String values are taken; a missing key or a non-String value leaves the
                    // field as an empty string.
                    if (obj is String) {
                        itemId = obj as String
                    }
                    val obj2 = bundle.get("current")
                    if (obj2 is String) {
                        current = obj2 as String
                    }
                    val obj3 = bundle.get("password")
                    if (obj3 is String) {
                        password = obj3 as String
                    }
                    // Both itemId and current must be non-empty, while password may stay empty.
                    // For example, itemId "a" with current "" issues no call and reports nothing.
                    if (itemId.length > 0 && current.length > 0) {
                        // Each value is escaped so that a quote or backslash cannot end the
                        // single-quoted JavaScript argument early.
                        webView?.loadUrl("javascript:SetTWPSetting('${escapeJs(itemId)}', '${escapeJs(current)}', '${escapeJs(password)}')")
                        return
                    }
                    return
                }
                return
            }
            if (this@TwitterPatternController.mPageFinishedListener != null) {
                this@TwitterPatternController.mPageFinishedListener!!.onPageFinished("url_not_found")
            }
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal
        private fun escapeJs(value: String): String =
            value.replace("\\", "\\\\").replace("'", "\\'")

        public override fun start() {
            DebugLog.logWithPrefix("TwitterConfigSetting, current url: ", webView?.url, "SocialPrivacy")
            if (this@TwitterPatternController.mPageStartedListener != null) {
                this@TwitterPatternController.mPageStartedListener!!.onPageStarted()
            }
            webView?.loadUrl("https://twitter.com/settings/privacy_and_safety")
        }

        public override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger2.logError("SocialPrivacy", "config setting error occur! $description")
            if (this@TwitterPatternController.mReceivedErrorListener != null) {
                this@TwitterPatternController.mReceivedErrorListener!!.onReceivedError(errorCode, description, failingUrl)
            }
        }

        private fun logJsResult(value: String) {
            DebugLog.logValue("onReceiveValue value=", value, "SocialPrivacy")
        }
    }

    /**
     * Starts a scan on the privacy page through the page's TriggerScan function after the same
     * 5000 ms wait.
     */
    inner class TwitterPrivacy : BaseWebViewConfig(1) {
        private var isUpdating = false

        @Synchronized
        public override fun process(loadedUrl: String) {
            Logger2.logDebug("SocialPrivacy", "5 seconds count down to scan")
            mDelayHandler.postDelayed({ runDelayedProcess(this, loadedUrl) }, 5000)
        }

        internal fun runDelayedProcess(privacy: TwitterPrivacy, loadedUrl: String) {
            if (!privacy.isUpdating) {
                Logger2.logDebug("SocialPrivacy", "5 seconds count down finish, do scan")
                privacy.processInner(loadedUrl)
            }
        }

        private fun processInner(loadedUrl: String) {
            if (loadedUrl == "https://twitter.com/settings/privacy_and_safety" || loadedUrl == "https://mobile.twitter.com/settings/privacy_and_safety") {
                // Marking the scan as started stops any other queued delayed run from triggering
                // the scan a second time.
                this.isUpdating = true
                webView?.evaluateJavascript(twJSLib) { value -> logJsResult(value) }
                webView?.loadUrl("javascript:TriggerScan();")
                if (this@TwitterPatternController.mPageFinishedListener != null) {
                    // An empty result string is reported as soon as the scan script is issued;
                    // this code does not wait for the scan's own result.
                    this@TwitterPatternController.mPageFinishedListener!!.onPageFinished("")
                    return
                }
                return
            }
            if (this@TwitterPatternController.mPageFinishedListener != null) {
                this@TwitterPatternController.mPageFinishedListener!!.onPageFinished("url_not_found")
            }
        }

        public override fun start() {
            DebugLog.logWithPrefix("TwitterPrivacy, current url: ", webView?.url, "SocialPrivacy")
            if (this@TwitterPatternController.mPageStartedListener != null) {
                this@TwitterPatternController.mPageStartedListener!!.onPageStarted()
            }
            webView?.loadUrl("https://twitter.com/settings/privacy_and_safety")
        }

        public override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger2.logError("SocialPrivacy", "config setting error occur! $description")
            if (this@TwitterPatternController.mReceivedErrorListener != null) {
                this@TwitterPatternController.mReceivedErrorListener!!.onReceivedError(errorCode, description, failingUrl)
            }
        }

        private fun logJsResult(value: String) {
            DebugLog.logValue("onReceiveValue value=", value, "SocialPrivacy")
        }
    }

}
