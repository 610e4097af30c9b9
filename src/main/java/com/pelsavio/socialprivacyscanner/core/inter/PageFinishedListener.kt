package com.pelsavio.socialprivacyscanner.core.inter

/** Told when a scan page step ends; [status] names the outcome, e.g. "login_success". */
interface PageFinishedListener {
    fun onPageFinished(status: String)
}
