package sss

import com.tencent.mmkv.MMKV

/** The store of SSS (security service) messages that wait to be shown: "pending_msgs", a JSON array. */
object SssMessageStore {
    @JvmField
    val mmkv: MMKV = MMKV.mmkvWithID("sss_message")
}
