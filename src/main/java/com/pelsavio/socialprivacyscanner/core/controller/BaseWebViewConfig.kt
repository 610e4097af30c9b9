/*
 * Serves as the base for a scan step that runs inside a WebView. It prepares the WebView and binds
 * a JScriptCallback to it under the JavaScript name "external". It also keeps a main-thread
 * Handler for delayed work, which the controller clears on every page event. The companion builds
 * two script bundles when it is first accessed: it joins local files with getScript and prefixes
 * "javascript:" so the text can be loaded as a URL. Builder.setAction calls setHandler and then
 * setWebView before the step starts, and cancel tears the WebView down and leaves webView null.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.socialprivacyscanner.facebook.State
import com.pelsavio.socialprivacyscanner.core.util.PrivacyScannerUtils
import com.pelsavio.socialprivacyscanner.core.util.UpdateSocialAgent
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

abstract class BaseWebViewConfig(val socialAppType: Int) : State {

    /**
     * Bound to the main looper, so delayed tasks run on the UI thread, where WebView calls must
     * happen.
     */
    var mDelayHandler = Handler(Looper.getMainLooper())
    var webView: WebView? = null

    companion object {
        /**
         * Built once when the companion is first accessed, so the script files must already be on
         * disk by then. Missing files are skipped, and nothing here rebuilds the string.
         */
        var fbJSLib = initFacebookJSLib()
        var twJSLib = initTwitterJSLib()

        /**
         * Files are joined in the listed order, so the shared helpers come before the scripts
         * listed after them.
         */
        @JvmStatic
        private fun initFacebookJSLib(): String = run {
            Logger2.debug("init js lib")
            "javascript:" + getScript(
                UpdateSocialAgent.jQueryPath,
                UpdateSocialAgent.jQueryJsonPath,
                UpdateSocialAgent.sprintfPath,
                UpdateSocialAgent.pUtilPath,
                UpdateSocialAgent.contextHelperPath,
                UpdateSocialAgent.FBConstantsPath,
                UpdateSocialAgent.FBFixerPath,
                UpdateSocialAgent.FBFixerHelperPath,
                UpdateSocialAgent.FBScannerPath,
                UpdateSocialAgent.FBScannerHelperPath,
                UpdateSocialAgent.MFBConstantsPath,
                UpdateSocialAgent.MFBScannerPath,
                UpdateSocialAgent.MFBScannerHelperPath,
                UpdateSocialAgent.MFBFixerPath,
                UpdateSocialAgent.MFBFixerHelperPath,
                UpdateSocialAgent.FPSAJavaScriptPath
            )
        }

        @JvmStatic
        private fun initTwitterJSLib(): String = run {
            Logger2.debug("init twitter js lib")
            "javascript:" + getScript(
                UpdateSocialAgent.jQueryPath,
                UpdateSocialAgent.jQueryJsonPath,
                UpdateSocialAgent.sprintfPath,
                UpdateSocialAgent.pUtilPath,
                UpdateSocialAgent.PCContextHelperPath,
                UpdateSocialAgent.TWConstantsPath,
                UpdateSocialAgent.TWScannerHelperPath,
                UpdateSocialAgent.TWScannerPath,
                UpdateSocialAgent.TWFixerHelperPath,
                UpdateSocialAgent.TWFixerPath,
                UpdateSocialAgent.TWSAJavaScriptPath
            )
        }

        // Joins the lines of all existing script files; null if reading fails
        @JvmStatic
        fun getScript(vararg pathList: String): String? {
            val stringBuilder = StringBuilder()
            return try {
                pathList.forEach {
                    // Empty paths are skipped silently and missing files are only logged. The
                    // result holds whatever files exist and is an empty string if none do.
                    if (!TextUtils.isEmpty(it)) {
                        val file = File(it)

                        Logger2.verbose("[Script] loading:" + file.path)
                        if (file.exists()) {
                            val fileInputStream = FileInputStream(file)
                            val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
                            var readLine = bufferedReader.readLine()

                            while (readLine != null) {
                                stringBuilder.append(readLine)
                                // readLine strips line terminators, so each line gets "\n" back; a
                                // file containing "a\r\nb" adds "a\nb\n". The last line of each
                                // file therefore ends before the next file starts.
                                stringBuilder.append("\n")
                                readLine = bufferedReader.readLine()
                            }
                            bufferedReader.close()
                            fileInputStream.close()
                        } else {
                            Logger2.verbose("[Script]" + " error:" + file.path + " not found")
                        }
                    }
                }

                stringBuilder.toString()

            } catch (e: IOException) {
                // An IOException in any file discards everything read so far and makes the whole
                // result null.
                e.printStackTrace()
                null
            }
        }
    }

    private fun configWebView(webView: WebView?, webViewClient: WebViewClient?) {
        // A new WebView is created from the app context when none is passed.
        this.webView = webView ?: WebView(AppGlobals.appContext!!)

        // Every WebView configured here reports the same fixed desktop Linux browser user agent.
        this.webView?.settings?.userAgentString =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36"

        val settings = this.webView?.settings
        settings?.setBuiltInZoomControls(true)

        try {
            // A failure in either call is printed, and configuration continues with the remaining
            // settings.
            settings?.setJavaScriptEnabled(true)
            PrivacyScannerUtils.removeJavaScriptInterface(webView!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // These settings turn off database storage, form-data saving and password saving in the
        // WebView.
        settings?.setDatabaseEnabled(false)
        settings?.setSaveFormData(false)
        settings?.setSavePassword(false)

        // A null client leaves whatever client the WebView already has.
        if (webViewClient != null) {
            this.webView?.setWebViewClient(webViewClient)
        }
    }

    override fun cancel() {
        // Loading is stopped and data cleared before destroy, because a destroyed WebView must not
        // be used. Setting webView to null afterwards makes later ?. calls do nothing.
        webView?.stopLoading()
        webView?.clearFormData()
        webView?.clearHistory()
        webView?.clearCache(true)
        webView?.destroy()
        webView = null
    }

    fun removeAllPendingTasks() {
        // A null token removes every callback and message posted to this handler.
        mDelayHandler.removeCallbacksAndMessages(null)
    }

    fun setHandler(sTwHandler: Handler?) {
        // The handler goes into a static JScriptCallback field, so it is shared by all callbacks
        // of that type and the latest call wins. Types other than 0 and 1 are ignored.
        when (socialAppType) {
            0 -> {
                JScriptCallback.sFbHandler = sTwHandler
            }

            1 -> {
                JScriptCallback.sTwHandler = sTwHandler
            }
        }
    }

    fun setWebView(view: WebView?, client: WebViewClient?) {
        // configWebView must run first so that webView is set. The page's scripts then reach the
        // JScriptCallback as the "external" object, and other types get no interface.
        configWebView(view, client)
        when (socialAppType) {
            0 -> {
                webView?.addJavascriptInterface(JScriptCallback(0), "external")
            }

            1 -> {
                webView?.addJavascriptInterface(JScriptCallback(1), "external")
            }
        }
    }
}
