package com.pelsavio.socialprivacyscanner.core.inter

/** Told when the scan WebView fails to load a page. */
interface ReceivedErrorListener {
    fun onReceivedError(errorCode: Int, description: String, failingUrl: String)
}
