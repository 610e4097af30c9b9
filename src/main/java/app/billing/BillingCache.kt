/*
 * Keeps an in-memory list of product info items and decides when to drop it. getProducts with a
 * callback first checks whether caching is switched on and whether the list is stale. It then
 * returns a copy of the list, or, on an empty list, queues the callback and returns null. Without
 * a callback it returns a copy with no checks. requestProductInfo starts a network job and records
 * its ID. The lists and fields are plain shared state; only pendingRequests is a concurrent set.
 */
package app.billing

import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.tmmssuite.consumer.license.billing.`BillingCache$broadcastReceiver$1`
import com.pelsavio.tmmssuite.consumer.license.billing.`BillingCache$localeChangeReceiver$1`
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.ProductInfoItem
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object BillingCache {
    private val TAG = "TMMS-BillingCache"

    /** Job IDs of product info requests that are in flight. */
    val pendingRequests: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Emptied by clearCache. getProducts hands out array copies of it, never the list itself.
     */
    val cachedProducts = ArrayList<ProductInfoItem>()
    /**
     * Callbacks are only added here, on a cache miss. They are neither invoked nor removed in this
     * object.
     */
    val pendingCallbacks = ArrayList<Function2<ArrayList<ProductInfoItem>, Int, Unit>>()
    /**
     * A value of 0 turns off the TTL check in refreshCacheIfStale.
     */
    var cacheTimestamp: Long = 0L
    /**
     * Last seen login identity, as "accountID,account,latestSerial", or null when logged out.
     */
    var lastAccountKey: String? = null
    var lastRegionLanguage: String? = null
    val broadcastReceiver = `BillingCache$broadcastReceiver$1`()
    val localeChangeReceiver = `BillingCache$localeChangeReceiver$1`()

    /**
     * Runs three checks in order: account, locale, TTL. If any check matches, the cache is cleared
     * once, and the reason logged is the last one that matched.
     */
    fun refreshCacheIfStale() {
        // An empty cache returns before the keys are updated, so changes made while it is empty
        // are never compared.
        if (cachedProducts.isEmpty()) return
        if (!ABTest.isSkuCacheAvailable()) return
        val manager = NetworkJobManager.getInstance(AppGlobals.appContext)
        val currentAccountKey = if (manager.isLogin())
            "${manager.accountID},${manager.account},${manager.latestSerial}"
        else null
        var shouldClear = false
        var reason = ""
        // Example: lastAccountKey is still null and the user is logged in, so the keys differ and
        // the cache clears. Logged out on both checks gives null == null, so it is kept.
        if (lastAccountKey != currentAccountKey) {
            shouldClear = true
            reason = "user account changed"
        }
        lastAccountKey = currentAccountKey
        // If any link in the chain is null, toString() yields the text "null", which is then
        // stored and compared like any other tag.
        val currentRegionLanguage = AppGlobals.appContext?.resources?.configuration?.locale?.toLanguageTag().toString()
        // The first recorded locale never triggers a clear, because a null lastRegionLanguage
        // skips the comparison.
        if (lastRegionLanguage != null && lastRegionLanguage != currentRegionLanguage) {
            shouldClear = true
            reason = "device region/language changed"
        }
        lastRegionLanguage = currentRegionLanguage
        // Example: with a TTL of 3,600,000 ms and cacheTimestamp set 4,000,000 ms ago, 4,000,000 >
        // 3,600,000, so the cache clears.
        if (cacheTimestamp > 0 && System.currentTimeMillis() - cacheTimestamp > ABTest.getSkuCacheTTLInMillis()) {
            shouldClear = true
            reason = "cache reaches TTL " + ABTest.getSkuCacheTTLInMillis()
        }
        if (shouldClear) {
            clearCache(reason)
        }
    }

    /**
     * Only the product list is cleared. The remembered keys, cacheTimestamp, pendingCallbacks and
     * pendingRequests stay as they are.
     */
    fun clearCache(reason: String) {
        Logger2.logd(TAG, "clear cache! reason: $reason")
        cachedProducts.clear()
        FireBaseTracker.getInstance(AppGlobals.appContext).trackBillingCacheClear(reason)
    }

    fun getProducts(callback: Function2<ArrayList<ProductInfoItem>, Int, Unit>?): Array<ProductInfoItem>? {
        val products = cachedProducts
        if (callback != null) {
            // When the flag is off, the cache is cleared. refreshCacheIfStale then returns early
            // on the empty list, so the call always falls through to the miss branch below.
            if (!ABTest.isSkuCacheAvailable()) {
                clearCache("isSkuCacheAvailable=false")
                Logger2.logd(TAG, "cache: NULL, remote config is turned off.")
            }
            refreshCacheIfStale()
            if (!products.isEmpty()) {
                val result = products.toTypedArray()
                Logger2.log(TAG, "cache hit, size" + result.size)
                FireBaseTracker.getInstance(AppGlobals.appContext).trackBillingCacheHit()
                return result
            } else {
                // The callback is only queued here and is not called by this method.
                pendingCallbacks.add(callback)
                Logger2.logd(TAG, "cache: NULL, there is no available cache, start requesting.")
                FireBaseTracker.getInstance(AppGlobals.appContext).trackBillingCacheMiss()
                return null
            }
        } else {
            // Without a callback there is no flag check, staleness check or tracking, just a copy,
            // which may be empty.
            val result = products.toTypedArray()
            Logger2.log(TAG, "product info got, size" + result.size)
            return result
        }
    }

    fun requestProductInfo() {
        // The returned job ID identifies the request while it is in flight.
        val jobId = NetworkJobManager.getInstance(AppGlobals.appContext).startGetProductInfoList(false)
        Logger2.logd(TAG, "requesting productInfo list, job:$jobId")
        pendingRequests.add(jobId)
    }
}
