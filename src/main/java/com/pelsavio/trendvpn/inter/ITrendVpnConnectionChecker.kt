package com.pelsavio.trendvpn.inter

import com.pelsavio.trendvpn.IBlockRecord

/** Decides for the VPN which connections and HTTP pages are blocked. */
interface ITrendVpnConnectionChecker {
    /** @return true when the connection must be blocked. */
    fun checkNeedBlockConnection(uid: Int, ip: String, port: Int, domain: String, connectionType: Int): Boolean

    /** The verdict with the block page values, or null when the page is allowed. */
    fun checkHttpBlockPage(uid: Int, urlStr: String, ip: String, port: Int): IBlockRecord?
}
