/*
 * Reads the removed SSO records, stored in MMKV as a JSON string array under "records"; a missing
 * or empty value gives an empty list.
 */
package app.crash2

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object SsoRemovedRecords {
    val store: MMKV = MMKV.mmkvWithID("sso_removed_record")

    fun getRemovedRecords(): ArrayList<String> {
        val json = store.decodeString("records")
        if (json.isNullOrEmpty()) {
            return ArrayList()
        }
        val array: Array<String> = Gson().fromJson(json, Array<String>::class.java)
        val list = ArrayList<String>()
        array.toCollection(list)
        return list
    }
}
