/*
 * Drives a WebView through four Facebook tasks, each an inner config: checking the login, changing
 * one privacy setting, starting a privacy scan, and logging out. Each config's start loads a page,
 * usually the desktop privacy-settings URL. Its process then reacts to whichever URL finished
 * loading: desktop pages call desktop script functions, mobile pages call the mobile ones, and any
 * other page is redirected to mobile settings or reported. Before each function call the config
 * evaluates fbJSLib in the page. Results go out as strings through mPageFinishedListener, and
 * errors through mReceivedErrorListener.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import debug.DebugLog

import com.pelsavio.tmmssuite.core.sys.Logger

import android.os.Handler
import android.webkit.ValueCallback
import android.webkit.WebView

/**
 * [FacebookPatternController] is for manage the webview behavior of facebook.
 *
 * @param view    the webview to load pages in.
 * @param handler the handler passed to the base controller.
 */
class FacebookPatternController(
    view: WebView?,
    handler: Handler?
) : BasePatternController(0, view, handler) {

    /**
     * [FacebookCheckLogin] checks whether the user is logged in to facebook.
     */
    inner class FacebookCheckLogin : BaseWebViewConfig(0) {
        /**
         * Set on the first process call, and nothing in this class clears it, so only the first
         * loaded URL after creation yields a login result; later loads return at once.
         */
        var isChecking = false

        /**
         * Synchronized so that two calls cannot both pass the isChecking test and both report a
         * result.
         */
        @Synchronized
        override fun process(loadedUrl: String) {
            if (isChecking) {
                return
            }
            isChecking = true
            // Reaching the privacy-settings URL (a case-sensitive prefix match) counts as logged
            // in; any other landing page, such as a login redirect, reports "login_fail".
            if (loadedUrl.startsWith(
                    "https://www.facebook.com/settings/?tab=privacy",
                    false
                )
            ) {
                mPageFinishedListener?.onPageFinished("login_success")
            } else {
                mPageFinishedListener?.onPageFinished("login_fail")
            }
        }

        /**
         * Only logs the error; unlike the other configs, it does not forward it to
         * mReceivedErrorListener.
         */
        override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger.logTagged("SocialPrivacy", "config setting error occur! $description")
        }

        override fun start() {
            DebugLog.logUrl(
                "FacebookCheckLogin, current url: ",
                webView?.getUrl(),
                "SocialPrivacy"
            )
            mPageStartedListener?.onPageStarted()
            // The URL this load ends on is what process later receives to decide the login result.
            webView?.loadUrl("https://www.facebook.com/settings/?tab=privacy")
        }
    }

    inner class ConfigSetting : BaseWebViewConfig(0) {
        /**
         * Counts loads of a matching settings page; it starts at 1, so only the first matching
         * load waits before applying.
         */
        var loadedTime = 1
        /**
         * Makes configSettings run at most once per instance, whether it is reached through the
         * delayed runnable or a direct call.
         */
        var isFixing = false
        /**
         * Evaluates fbJSLib, then calls the mobile or desktop setter with the bundle values.
         * itemID is quoted but current is inserted raw, so current must already be a JavaScript
         * literal; for example, itemId "x" and current "true" give SetFBPSetting('x',true).
         */
        private fun configSettings(isMobile: Boolean) {
            webView?.evaluateJavascript(
                fbJSLib,
                ValueCallback<String> {
                    DebugLog.logValue("onReceiveValue value=", it, "SocialPrivacy")
                })
            // If mBundle is null or its values are not Strings, the exception is printed and no
            // setter runs; no listener is notified either.
            try {
                val itemID = mBundle!!["itemId"] as String
                val current = mBundle!!["current"] as String
                if (isMobile) {
                    webView?.loadUrl("javascript:SetMFBPSetting('$itemID',$current)")
                } else {
                    webView?.loadUrl("javascript:SetFBPSetting('$itemID',$current)")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger.logTagged("SocialPrivacy", "config setting error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, failingUrl)
        }

        override fun process(loadedUrl: String) {
            // Desktop target: the exact privacy URL, or either the http or https login redirect
            // back to it.
            if (loadedUrl == "https://www.facebook.com/settings/?tab=privacy" ||
                loadedUrl == "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu" ||
                loadedUrl == "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu"
            ) {
                // On the first load, wait before applying the settings
                if (loadedTime < 2) {
                    // Trace: on the first load loadedTime goes from 1 to 2 and the apply is
                    // scheduled 8000 ms later. On a second load it is applied at once, unless the
                    // runnable has already set isFixing.
                    loadedTime += 1
                    mDelayHandler.postDelayed(
                        Runnable {
                            if (!isFixing) {
                                isFixing = true
                                configSettings(false)
                            }
                        },
                        8000L
                    )
                    // The desktop path sends no page-finished notice here or below.
                    return
                }
                if (!isFixing) {
                    isFixing = true
                    configSettings(false)
                }
            } else if (loadedUrl.startsWith("http://m.facebook.com/", false) || loadedUrl.startsWith(
                    "https://m.facebook.com/",
                    false
                ) || loadedUrl.startsWith(
                    "https://www.facebook.com/settings?ref=mb&drop",
                    false
                )
            ) {
                // Mobile pages and the "settings?ref=mb&drop" page are handled through the mobile
                // site.
                Logger.logTagged("SocialPrivacy", "config setting but not correct url, redirect to mFB")
                // Only the exact mobile settings URL or the mobile login redirect is treated as
                // the target. Other pages reach the redirect below, and that load comes back into
                // process.
                if (loadedUrl == "https://m.facebook.com/settings/" ||
                    loadedUrl.startsWith(
                        "http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr",
                        false
                    ) ||
                    loadedUrl.startsWith(
                        "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr",
                        false
                    )
                ) {
                    if (loadedTime < 2) {
                        loadedTime += 1
                        mDelayHandler.postDelayed(
                            Runnable {
                                if (!isFixing) {
                                    isFixing = true
                                    configSettings(true)
                                }
                            },
                            8000L
                        )
                    } else {
                        if (!isFixing) {
                            isFixing = true
                            configSettings(true)
                        }
                    }
                    // Sent as soon as the setter is scheduled or run, not after the script
                    // finishes.
                    mPageFinishedListener?.onPageFinished("")
                } else {
                    webView?.loadUrl("https://m.facebook.com/settings/")
                    mPageFinishedListener?.onPageFinished("")
                }
            } else {
                // Any URL outside both the desktop and mobile sets ends the task with
                // "url_not_found".
                mPageFinishedListener?.onPageFinished("url_not_found")
            }
        }

        override fun start() {
            DebugLog.logUrl(
                "FacebookConfigSetting, current url: ",
                webView?.getUrl(),
                "SocialPrivacy"
            )
            mPageStartedListener?.onPageStarted()
            webView?.loadUrl("https://www.facebook.com/settings/?tab=privacy")
        }

    }

    inner class Privacy : BaseWebViewConfig(0) {
        private fun scanFB() {
            Logger.logTagged("SocialPrivacy", "facebook scan privacy")
            webView?.evaluateJavascript(
                fbJSLib,
                ValueCallback<String> {
                    DebugLog.logValue("onReceiveValue value=", it, "SocialPrivacy")
                })
            webView?.loadUrl("javascript:TriggerScan();")
            // Completion is reported once the scan is triggered, not when scan results exist.
            mPageFinishedListener?.onPageFinished("")
        }

        private fun scanMFB(current: String) {
            // Same target test as in ConfigSetting's mobile branch, except that any URL beginning
            // with the mobile settings path counts, not only the exact one.
            val isValid = if (current.startsWith("https://m.facebook.com/settings/", false) ||
                current.startsWith(
                    "http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr",
                    false
                ) ||
                current.startsWith(
                    "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr",
                    false
                )
            ) {
                true
            } else {
                false
            }
            if (isValid) {
                Logger.logTagged("SocialPrivacy", "scan mFB privacy")
                webView?.evaluateJavascript(
                    fbJSLib,
                    ValueCallback<String> {
                        DebugLog.logValue("onReceiveValue value=", it, "SocialPrivacy")
                    })
                webView?.loadUrl("javascript:TriggerMFBScan();")
                mPageFinishedListener?.onPageFinished("")
            } else {
                // Redirecting causes another load, which schedules scanMFB again 8000 ms later.
                webView?.loadUrl("https://m.facebook.com/settings/")
                mPageFinishedListener?.onPageFinished("")
            }
        }

        override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger.logTagged("SocialPrivacy", "privacy error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, failingUrl)
        }

        /**
         * There is no once-only guard here, so every matching load schedules its own scan.
         */
        override fun process(loadedUrl: String) {
            if (loadedUrl == "https://www.facebook.com/settings/?tab=privacy" ||
                loadedUrl == "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu" ||
                loadedUrl == "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu"
            ) {
                mDelayHandler.postDelayed(
                    Runnable {
                        scanFB()
                    },
                    8000L
                )
            } else if (loadedUrl.startsWith(
                    "http://m.facebook.com/",
                    false
                ) || loadedUrl.startsWith(
                    "https://m.facebook.com/",
                    false
                )
            ) {
                mDelayHandler.postDelayed(
                    Runnable {
                        // Uses the URL captured at load time, not the WebView's URL when the
                        // runnable fires.
                        scanMFB(loadedUrl)
                    },
                    8000L
                )
            } else {
                // Unmatched pages are only logged, and no listener is told, so the task does not
                // finish.
                Logger.logTagged("SocialPrivacy", "not match setting page $loadedUrl")
            }
        }

        override fun start() {
            mPageStartedListener?.onPageStarted()
            webView?.loadUrl("https://www.facebook.com/settings/?tab=privacy")
        }

    }

    inner class Logout : BaseWebViewConfig(0) {
        override fun error(errorCode: Int, description: String, failingUrl: String) {
            Logger.logTagged("SocialPrivacy", "logout error occur! $description")
            mReceivedErrorListener?.onReceivedError(errorCode, description, failingUrl)
        }

        override fun process(loadedUrl: String) {
            // Logout counts as done if "stype=lo" appears anywhere in the URL or the URL is
            // exactly the logout page. The cleanup includes disk cache files because clearCache
            // gets true.
            if (loadedUrl.indexOf("stype=lo") != -1 ||
                loadedUrl == "http://www.facebook.com/logout.php"
            ) {
                Logger.logTagged("SocialPrivacy", "facebook logout success")
                webView?.clearFormData()
                webView?.clearHistory()
                webView?.clearCache(true)
                mPageFinishedListener?.onPageFinished("")
            } else if (loadedUrl == "https://www.facebook.com/settings/?tab=privacy") {
                // Landing on the privacy page (for example after start loaded it) triggers the
                // scripted logout there.
                webView?.evaluateJavascript(
                    fbJSLib,
                    ValueCallback<String> {
                        DebugLog.logValue("onReceiveValue value=", it, "SocialPrivacy")
                    })
                webView?.loadUrl("javascript:logout();")
            }
        }

        override fun start() {
            // A null URL means no page is loaded yet, so the privacy page is loaded and process
            // then runs the logout. An already-reached logout page finishes at once; any other
            // page gets the logout script directly.
            val current = webView?.getUrl()
            DebugLog.logUrl("FacebookLogout, current url: ", current, "SocialPrivacy")
            if (current != null) {
                if (current == "http://www.facebook.com/logout.php") {
                    mPageFinishedListener?.onPageFinished("")
                } else {
                    webView?.evaluateJavascript(
                        fbJSLib,
                        ValueCallback<String> {
                            DebugLog.logValue("onReceiveValue value=", it, "SocialPrivacy")
                        })
                    webView?.loadUrl("javascript:logout();")
                }
            } else {
                webView?.loadUrl("https://www.facebook.com/settings/?tab=privacy")
            }
        }

    }

}
