/*
 * Keeps an in-memory copy of the product info list fetched from the network. It either returns
 * that copy to callers or queues their callbacks until a fetch finishes. initialize registers a
 * local receiver for product-info job results, a locale-change receiver and a license-success
 * subscription. Results are matched against job IDs recorded by requestProductInfoList, and each
 * matching result is passed to every queued callback on the main dispatcher. validateCache clears
 * the list when the account key or locale differs from the last check, or when the TTL from ABTest
 * has passed.
 */
package com.pelsavio.tmmssuite.consumer.license.billing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.ProductInfoItem
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import f8.AppContextHolder
import com.pelsavio.tmmssuite.core.sys.AppLogger
import tls.platform.AppScope
import app.coroutine.EventBus
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** ProductInfoList 缓存器 */
object BillingCache {

  private const val TAG = "TMMS-BillingCache"

  /**
   * Holds IDs of jobs started by requestProductInfoList; result broadcasts whose job ID is not in
   * this set are ignored and do not change the cache.
   */
  private val pendingJobIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
  private var productInfoList = ArrayList<ProductInfoItem>()
  private var lastFetchTime = 0L // 上次在线拉取sku的时间
  private var lastAccountKey: String? = null // 上次校验缓存时的account key
  private var lastRegionKey: String? = null // 上次校验缓存时的语言
  /**
   * Entries stay until removeCallback removes them, so every later matching result calls each
   * remaining entry again.
   */
  private var infoListRequestCbList = ArrayList<(success: Boolean, code: Int) -> Unit>()

  private val broadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent == null) return
      val action = intent.action ?: return
      when (action) {
        "com.pelsavio.tmmssuite.GetProductInfoListRequest.succ" -> onGetProductInfoListSuccess(intent)
        "com.pelsavio.tmmssuite.GetProductInfoListRequest.erro" -> onGetProductInfoListFail(intent)
      }
    }
  }

  private val localeChangeReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.action == Intent.ACTION_LOCALE_CHANGED) validateCache()
    }
  }

  /**
   * 验证是否需要清理缓存：
   * 1. 当前账号的信息和上次缓存所对应的账号信息不一致 <br />
   * 2. 设备语言/地区发生变化 <br />
   * 3. 超过TTL <br />
   */
  private fun validateCache() {
    // Returning here when nothing is cached leaves lastAccountKey and lastRegionKey unchanged, so
    // the next check compares against values stored while data was cached.
    if (productInfoList.isNullOrEmpty()) return
    if (!ABTest.isSkuCacheAvailable()) return
    val njm = NetworkJobManager.getInstance(AppContextHolder.context())
    // A logged-out state yields null, so logging in or out also changes the key; e.g. a stored
    // null followed by a logged-in "id,account,serial" marks the cache invalid.
    val accountKey = if (njm.isLogin) "${njm.accountID},${njm.account},${njm.latestSerial}" else null

    var isInvalid = false
    var reason = ""

    // account key
    if (lastAccountKey != accountKey) {
      isInvalid = true
      reason = "user account changed"
    }
    lastAccountKey = accountKey

    // 设备语言信息
    val locale = AppContextHolder.context()?.resources?.configuration?.locale?.toLanguageTag().toString()
    // The first check only records the locale, and a change counts once an earlier value exists; a
    // missing tag becomes the string "null" through toString.
    if (lastRegionKey != null && lastRegionKey != locale) {
      isInvalid = true
      reason = "device region/language changed"
    }
    lastRegionKey = locale

    // 判断缓存是否有效（不超过TTL）
    val isCacheInvalid = lastFetchTime > 0 && System.currentTimeMillis() - lastFetchTime > ABTest.getSkuCacheTTLInMillis()
    if (isCacheInvalid) reason = "cache reaches TTL ${ABTest.getSkuCacheTTLInMillis()}"

    if (isCacheInvalid || isInvalid) clearCache(reason)
  }

  @JvmStatic
  fun clearCache(reason: String) {
    AppLogger.log(TAG, "clear cache! reason: $reason")
    // Only the list is emptied; lastFetchTime keeps its value until the next successful fetch.
    productInfoList.clear()
    FireBaseTracker.getInstance(AppContextHolder.context()).trackBillingCacheClear(reason)
  }

  /**
   * @param callback 回调处理函数，需要异步操作的话尽量在子线程中
   * @return null如果需要联网拉取，@see [callback]
   *
   * 获取成功会回调callback(true, 0)，并同时添加缓存信息
   * 获取失败会回调callback(false, code)
   */
  @JvmStatic
  fun getProductInfoList(callback: ((success: Boolean, code: Int) -> Unit)?): Array<ProductInfoItem>? {
    var result: Array<ProductInfoItem>? = null

    // With a callback, a miss returns null and queues the callback, while a hit returns an array
    // copy; without a callback the current list is returned as is, even when empty, with no
    // validation.
    if (callback != null) { // 需要缓存
      // While the AB switch is off the list is emptied on each call, so every call with a callback
      // misses.
      if (!ABTest.isSkuCacheAvailable()) {
        clearCache("isSkuCacheAvailable=false") // AB临时下的关闭，需要清理缓存进行处理
        AppLogger.log(TAG, "cache: NULL, remote config is turned off.")
      }
      validateCache()

      if (productInfoList.isEmpty()) {
        // The queued callback fires only for a job started through requestProductInfoList; this
        // method starts no request.
        infoListRequestCbList.add(callback)
        AppLogger.log(TAG, "cache: NULL, there is no available cache, start requesting.")
        FireBaseTracker.getInstance(AppContextHolder.context()).trackBillingCacheMiss()

      } else {
        result = productInfoList.toTypedArray()
        AppLogger.log(TAG, "cache hit, size${result.size}")
        FireBaseTracker.getInstance(AppContextHolder.context()).trackBillingCacheHit()
      }

    } else { // 不需要缓存
      result = productInfoList.toTypedArray()
      AppLogger.log(TAG, "product info got, size${result.size}")
    }

    return result
  }

  @JvmStatic
  fun initialize(context: Context) {
    run {
      Logger2.registerLocalReceiver(context, broadcastReceiver, IntentFilter().apply {
        addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ")
        addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro")
      })

      context.registerReceiver(localeChangeReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }
    val eventBus = EventBus.getDefault()
    // After a license change the cache is emptied on the main dispatcher, so the next lookup with
    // a callback misses.
    eventBus.subscribe(eventType = BillingSetLicenseSuccessEvent::class.java, context = Dispatchers.Main) {
      clearCache("license updated.")
    }
  }

  @JvmStatic
  fun removeCallback(requestCb: (success: Boolean, resultCode: Int) -> Unit) {
    infoListRequestCbList.remove(requestCb)
  }

  private fun onGetProductInfoListFail(intent: Intent) {
    val result: JobResult<*>? = try {
      JobResult.getJobResult(intent.extras)
    } catch (ex: Exception) {
      null
    }

    if (result == null) return
    val jobID = result.jobID
    if (jobID.isNullOrEmpty()) return

    // Removing the ID means a second broadcast for the same job is ignored.
    if (pendingJobIds.contains(jobID.toString())) {
      pendingJobIds.remove(jobID.toString())
      for (i in 0 until infoListRequestCbList.size) {
        val callback = infoListRequestCbList[i]
        // The failure payload is read as an Int error code and passed to each callback.
        val code = result.result as Int
        AppLogger.log(TAG, "requesting productInfo list FAILED, code:$code")
        // Each callback runs in its own coroutine on Main.immediate, and a throwing callback is
        // only printed, so the remaining callbacks still run.
        AppScope.get().launch(Dispatchers.Main.immediate) {
          try {
            callback(false, code)
          } catch (e: Throwable) {
            e.printStackTrace()
          }
        }
      }
    }
  }

  private fun onGetProductInfoListSuccess(intent: Intent) {
    val jobResult: JobResult<*>? = try {
      JobResult.getJobResult(intent.extras)
    } catch (ex: Exception) {
      null
    }

    if (jobResult == null) return
    val jobID = jobResult.jobID
    if (jobID.isNullOrEmpty()) return

    if (pendingJobIds.contains(jobID.toString())) {
      pendingJobIds.remove(jobID.toString())
      // The server array replaces the cached list wholesale, and the fetch time restarts the TTL.
      productInfoList.clear()
      AppLogger.log(TAG, "got products from server, size: ${(jobResult.result as Array<ProductInfoItem>).size}")
      productInfoList.addAll(jobResult.result as Array<ProductInfoItem>)

      lastFetchTime = System.currentTimeMillis()
      for (i in 0 until infoListRequestCbList.size) {
        val callback = infoListRequestCbList[i]
        AppScope.get().launch(Dispatchers.Main.immediate) {
          try {
            callback(true, 0)
          } catch (e: Throwable) {
            e.printStackTrace()
          }
        }
      }
    }
  }

  /** Start Request */
  @JvmStatic
  fun requestProductInfoList() {
    // The returned job ID is stored so the later result broadcast for it is accepted.
    pendingJobIds.add(NetworkJobManager.getInstance(AppContextHolder.context())
        .startGetProductInfoList(false).also {
          AppLogger.log(TAG, "requesting productInfo list, job:$it")
        })
  }

}
