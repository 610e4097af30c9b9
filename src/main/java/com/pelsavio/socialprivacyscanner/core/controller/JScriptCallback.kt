/*
 * Forwards notifications from page JavaScript to Android Handlers. Each exposed method builds a
 * Message and sends it to the static handler picked by socialAppType: 0 uses sFbHandler and 1 uses
 * sTwHandler. Any other type, or an unset handler, drops the message, so handlers must be assigned
 * before pages call in.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import com.pelsavio.tmmssuite.core.sys.Logger

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface

class JScriptCallback(val socialAppType: Int) {
    fun log(msg: String) {
        Logger.log(msg)
    }

    @JavascriptInterface
    fun notifyScanResult(strJson: String) {
        Logger.log("notifyScanResult socialAppType: $socialAppType - $strJson")
        val msg = Message.obtain()
        val bundle = Bundle()
        // The handler finds the JSON under "scan", and the "call_back_from_js" flag marks the
        // script as its source.
        bundle.putString("scan", strJson)
        bundle.putBoolean("call_back_from_js", true)
        msg.data = bundle
        // The what codes used here are 3 for a scan result, 2 for a config result and 4 for a
        // login.
        msg.what = 3
        when (socialAppType) {
            0 -> {
                sFbHandler?.sendMessage(msg)
            }
            1 -> sTwHandler?.sendMessage(msg)
        }
    }

    @JavascriptInterface
    fun notifyConfigResult(strJson: String) {
        Logger.log("notifyConfigResult socialAppType: $socialAppType - $strJson")
        val msg = Message.obtain()
        // Unlike the scan result, strJson is only logged and not attached to the message.
        msg.what = 2
        when (socialAppType) {
            0 -> {
                sFbHandler?.sendMessage(msg)
            }
            1 -> sTwHandler?.sendMessage(msg)
        }
    }

    @JavascriptInterface
    fun notifyLoggedIn() {
        Logger.log("notifyLoggedIn socialAppType: $socialAppType")
        when (socialAppType) {
            0 -> {
                sFbHandler?.sendEmptyMessage(4)
            }
            1 -> sTwHandler?.sendEmptyMessage(4)
        }
    }

    companion object {
        /**
         * JvmField makes these plain static fields, shared by every instance.
         */
        @JvmField
        var sFbHandler: Handler? = null

        @JvmField
        var sTwHandler: Handler? = null
    }
}
