package com.pelsavio.socialprivacyscanner.constants

object PrivacyScannerUIConstants {
    /** Back-stack names of the scanner's pages, by page index: 0-3 Facebook, 4-7 Twitter. */
    @JvmField
    val FRAGMENT_TAGS = arrayOf(
        "facebook_login", "facebook_webview", "facebook_page_2", "facebook_result",
        "twitter_login", "twitter_webview", "twitter_page_6", "twitter_result"
    )
}
