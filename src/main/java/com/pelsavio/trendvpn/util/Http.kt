package com.pelsavio.trendvpn.util

import android.content.Context
import com.pelsavio.trendvpn.IBlockRecord

/** Raw HTTP responses that the VPN writes back in place of a blocked page. */
object Http {
    private const val REDIRECT_TEMPLATE = "HTTP/1.1 302 Found\r\n" +
            "Location: REDIRECT_URL_TO_BE_REPLACE\r\n" +
            "Cache-Control: no-cache\r\n" +
            "Content-Length: 0\r\n" +
            "Connection: close\r\n\r\n"

    /**
     * A redirect to the block page, with each of the record's values put in place of its key;
     * null when the record does not block.
     */
    @JvmStatic
    fun getBlockPage(context: Context, record: IBlockRecord): ByteArray? {
        if (!record.isBlock) {
            return null
        }
        var response = REDIRECT_TEMPLATE
        for ((key, value) in record.params) {
            response = response.replace(key, value)
        }
        return response.toByteArray(Charsets.UTF_8)
    }
}
