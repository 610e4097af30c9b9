package nss

import app.nss.NssStatus
import com.tencent.mmkv.MMKV

/**
 * The NSS switches the main screen reads: whether the license is an NSS one, and the NSS store
 * that keeps the main-screen tip flag ("is_main_tip_shown"), both held by [NssStatus].
 */
object NssConfig {

    @JvmStatic
    val prefs: MMKV
        get() = NssStatus.NSS_DATA_MMKV

    @JvmStatic
    fun isNssEnabled(): Boolean = NssStatus.isNss()
}
