package com.pelsavio.socialprivacyscanner.model

/** Stage of a Facebook scan: signing in, reading the privacy settings, or scanning them. */
enum class ScanState {
    INIT, PRIVACY, SCAN
}
