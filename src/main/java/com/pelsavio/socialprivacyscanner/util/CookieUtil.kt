/*
 * Clears WebView cookies and restores saved login cookies, keeping the cookie strings stored in
 * SocialPrivacyKV in step with the WebView cookie store. removeCookie wipes every WebView cookie
 * and then replays the other account's saved string through setCookieForDomain, so only one login
 * is dropped.
 */
package com.pelsavio.socialprivacyscanner.util

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import app.log.AppGlobals
import app.log.Logger2

object CookieUtil {

    /**
     * Type 0 drops the Facebook login and 1 the Twitter login. Any other value still clears the
     * WebView store but changes neither saved string and restores nothing.
     */
    fun removeCookie(type: Int) {
        CookieManager.getInstance().removeAllCookie()
        when (type) {
            // Facebook
            0 -> {
                SocialPrivacyKV.setFacebookCookie("")
                setCookieForDomain(SocialPrivacyKV.getTwitterCookie(), "twitter.com")
            }
            // Twitter
            1 -> {
                SocialPrivacyKV.setTwitterCookie("")
                setCookieForDomain(SocialPrivacyKV.getFacebookCookie(), "www.facebook.com")
            }
        }
    }


    /**
     * Unlike removeCookie, this clears both saved strings and restores nothing.
     */
    fun removeAllCookie() {
        CookieManager.getInstance().removeAllCookie()
        SocialPrivacyKV.setFacebookCookie("")
        SocialPrivacyKV.setTwitterCookie("")
        CookieSyncManager.createInstance(AppGlobals.appContext).sync()
    }

    fun setCookieForDomain(cookie: String?, domain: String) {
        if (!cookie.isNullOrEmpty()) {
            // The string is split on ';' and each name=value pair is set on its own, so for "a=1;
            // b=2" the second name keeps its leading space as " b".
            val list = cookie!!.split(";")
            for (i in 0..list.size - 1) {
                var v = list[i].indexOf("=")
                val k = list[i].substring(0, v)
                v++
                val value = if (v < list[i].length) list[i].substring(v) else null
                val cv = k + "=" + value
                // Only the cookie name is logged, never its value
                Logger2.log("cookie", k)
                CookieManager.getInstance().setCookie(domain, cv)
            }
            CookieSyncManager.createInstance(AppGlobals.appContext).sync()
        }
    }
}
