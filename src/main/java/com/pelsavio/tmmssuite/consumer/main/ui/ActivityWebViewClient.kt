/*
 * A single WebViewClient that serves two activities, with index choosing the behaviour. Index 0
 * treats thiz as LicenseExtend: when a page finishes or fails it stops the progress UI and the
 * timer, and on failure it also shows dialog 1000. Any other index in onPageFinished, and index 1
 * elsewhere, treats thiz as SssWebViewActivity: it shows the smsDao view while a page loads, hides
 * it and sets latch to the page title when loading ends, and hands non-network links to an
 * external app before finishing. Index must match the activity type, or the `as` casts throw
 * ClassCastException.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.Logger2
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity

// 处理 WebView 事件处理的逻辑，从闭包中取得所需数据
class ActivityWebViewClient(val thiz: Activity, val index: Int) : WebViewClient() {
    /**
     * Every non-zero index takes the SssWebViewActivity branch here, unlike onPageStarted, where
     * only index 1 does.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        when (index) {
            0 -> {
                (thiz as LicenseExtend).apply {
                    dismissProgress()
                    try {
                        // The cancel is wrapped so that a failure is only printed and does not
                        // escape the WebView callback; the progress has already been dismissed by
                        // then.
                        timer.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                super.onPageFinished(view, url)
                // Flushing writes the cookies the page set to persistent storage before the UI is
                // updated.
                CookieManager.getInstance().flush()
                (thiz as SssWebViewActivity).binding.let {
                    (it.smsDao as View).visibility = View.GONE
                    (it.latch as TextView).text = view?.title ?: thiz.getString(R.string.str_zh_tw)
                }
            }
        }
    }

    /**
     * Index 1 shows smsDao at load start; onPageFinished hides it again, so the two callbacks
     * bracket each load.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (index) {
            1 -> {
                (thiz as SssWebViewActivity).binding.let {
                    (it.smsDao as View).visibility = View.VISIBLE
                }
                super.onPageStarted(view, url, favicon)
            }

            else -> {
                super.onPageStarted(view, url, favicon)
            }
        }
    }

    /**
     * For index 0 the order is: cancel the timer, dismiss the progress, then show dialog 1000.
     * Failures from showDialog are swallowed so the callback returns normally.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        when (index) {
            0 -> {
                Logger2.error(LicenseExtend.TAG, "onReceivedError:" + errorCode + " ,description:" + description)
                (thiz as LicenseExtend).apply {
                    try {
                        timer.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismissProgress()
                    try {
                        showDialog(1000)
                    } catch (e: Exception) {
                    }
                }
            }

            else -> {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * For index 1, returning true stops the WebView from loading the URL. A "mailto:" link opens
     * an ACTION_VIEW intent and finishes the activity, while http or https returns false so the
     * WebView loads it itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        when (index) {
            0 -> {
                return super.shouldOverrideUrlLoading(view, request)
            }

            1 -> {
                // 非网络链接交给外部应用处理
                if (request?.url != null && !URLUtil.isNetworkUrl(request.url.toString())) {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    (thiz as SssWebViewActivity).apply {
                        startActivity(intent)
                        finish()
                    }
                    return true
                }
                return false
            }

            else -> {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * The String overload gets the same index 1 handling; every other index falls through to super
     * at the end.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (index) {
            1 -> {
                // 非网络链接交给外部应用处理
                if (url != null && !URLUtil.isNetworkUrl(url.toString())) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    (thiz as SssWebViewActivity).apply {
                        startActivity(intent)
                        finish()
                    }
                    return true
                }
                return false
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
