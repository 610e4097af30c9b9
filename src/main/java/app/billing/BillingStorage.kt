package app.billing

import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV

/**
 * Key-value storage for billing flow data.
 * Backed by the "billing_data_storage_kv" MMKV store.
 *
 * Keys managed here:
 *  - "processing_orders" — JSON array of the orders still being processed
 *  - "enableIntroByForce" — flag to force-enable intro pricing
 */
object BillingStorage {

    const val KEY_DIDNT_FINISH_ORDERS = "processing_orders"
    val kvStore = MMKV.mmkvWithID("billing_data_storage_kv")

    /**
     * When `true`, intro pricing is forced on.
     */
    fun isIntroForced(): Boolean = kvStore.decodeBool("enableIntroByForce", false)

    /**
     * Returns an empty list when the key is missing or empty, or when parsing throws; the error is
     * only printed.
     */
    fun loadProcessingOrders(): ArrayList<String> {
        try {
            val orderListKv = kvStore
            val raw = orderListKv.decodeString(KEY_DIDNT_FINISH_ORDERS, "")
            if (raw.isNullOrEmpty()) {
                return ArrayList()
            } else {
                val gson = GsonBuilder().create()
                val entries = gson.fromJson(orderListKv.decodeString(KEY_DIDNT_FINISH_ORDERS, "") ?: "",
                    Array<String>::class.java)
                    .toMutableList() as ArrayList<String>
                entries.distinct()
                return entries
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return ArrayList()
        }
    }

    /**
     * Duplicates are dropped before writing, e.g. ["a","b","a"] is stored as ["a","b"]. The whole
     * value is replaced.
     */
    fun saveProcessingOrders(processingOrders: ArrayList<String>) {
        val gson = GsonBuilder().create()
        val json = gson.toJson(processingOrders.distinct())
        kvStore.encode(KEY_DIDNT_FINISH_ORDERS, json)
    }
}
