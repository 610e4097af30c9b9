package com.pelsavio.trendvpn.inter

/** Takes over DNS checks and chosen IP traffic of the VPN, and hands back packets for the tun device. */
interface ITrendVpnTrafficHandler {
    /** @return true when the DNS query must be blocked. */
    fun checkNeedBlockDNSQuery(domain: String): Boolean

    fun checkNeedHandleIpPkt(version: Int, destinationIp: String): Boolean

    fun handleIpPkt(protocol: Int, message: ByteArray, length: Int)

    fun handleDnsRequestPkt(message: ByteArray, length: Int)

    /** The next packet to write to the tun device, or null when there is none. */
    val pktToWriteTun: ByteArray?
}
