package com.pelsavio.socialprivacyscanner.core.inter

/** Told when the scan WebView starts loading a page. */
interface PageStartedListener {
    fun onPageStarted()
}
