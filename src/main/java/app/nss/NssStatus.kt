/*
 * Reports whether the package id stored in the "nss_status" MMKV store is one of two fixed values.
 */
package app.nss

import app.log.AppLog
import com.tencent.mmkv.MMKV

object NssStatus {

    @JvmStatic
    fun isNss(): Boolean {
        // A missing key decodes to null, which matches neither constant, so the result is false.
        val isNss = NSS_DATA_MMKV.decodeString("package_id", null) == NSS_IN_PACKAGE_US
                || NSS_DATA_MMKV.decodeString("package_id", null) == NSS_IN_PACKAGE_US1
        AppLog.log("[AiChatbot] isNss = $isNss")
        return isNss
    }

    val NSS_DATA_MMKV: MMKV = MMKV.mmkvWithID("nss_status")

    private const val NSS_IN_PACKAGE_US = "26"
    private const val NSS_IN_PACKAGE_US1 = "27"
}
