package com.pelsavio.trendvpn

/**
 * A URL check verdict for the content-shield VPN: whether to block, the block action, and the
 * values to fill into the block page (e.g. "REDIRECT_URL_TO_BE_REPLACE").
 */
class IBlockRecord(
    val isBlock: Boolean,
    val action: Int,
    val params: HashMap<String, String>
)
