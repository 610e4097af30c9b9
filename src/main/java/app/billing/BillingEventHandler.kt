/*
 * Routes billing and license events to per-event reactions through one function type: each shared
 * instance in the companion carries a fixed mode, and invoke switches on that mode, casts the
 * untyped parameter to the type that branch expects and acts on it. Set-license success and
 * failure share BillingManager.pendingQueries, a per-order counter that failure increments to cap
 * instant retries at three and success overwrites. Purchase updates infer subscription renewals
 * from elapsed time, keeping the tracked order id and last renewal time in BillingStorage.kvStore.
 * The fallback branch, reached by mode 6, hands control to IntroPricePopChecker.
 */
package app.billing

import android.content.Intent
import com.android.billingclient.api.Purchase
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity
import com.pelsavio.tmmssuite.service.BillingSetLicenseFailedEvent
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache
import app.log.AppGlobals
import app.log.Logger2
import app.util.AppUtils
import O9.StringUtils3
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import tls.platform.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Behaviour is fixed per instance by mode: modes 0 to 5 have their own branch, and any other
 * value, including 6, falls to the last branch. A parameter of a different type from the one the
 * branch casts to throws ClassCastException.
 */
class BillingEventHandler(private val mode: Int):
    (Any?) -> Unit {
    companion object {
        @kotlin.jvm.JvmField
        val licenseUpdatedHandler = BillingEventHandler(0)

        @kotlin.jvm.JvmField
        val accountSetupHandler = BillingEventHandler(1)

        @kotlin.jvm.JvmField
        val setLicenseSuccessHandler = BillingEventHandler(2)

        @kotlin.jvm.JvmField
        val setLicenseFailureHandler = BillingEventHandler(3)

        @kotlin.jvm.JvmField
        val purchaseLaunchFailedHandler = BillingEventHandler(4)

        @kotlin.jvm.JvmField
        val purchasesUpdatedHandler = BillingEventHandler(5)

        @kotlin.jvm.JvmField
        val subscriptionStatusHandler = BillingEventHandler(6)
    }
    override fun invoke(param: Any?) {
        when (mode) {
            0 -> {
                // The cast only checks the event type; the cache is cleared whatever the event
                // carries.
                param as BillingSetLicenseSuccessEvent
                BillingCache.clearCache("license updated.")
            }
            1 -> {
                param as IapUncompletedEvent
                // Only a user who is not logged in is sent to account setup; the setup-complete
                // flag is cleared first, so it reads false even when the page is not opened
                // because BillingManager.enabled is true.
                if (!NetworkJobManager.getInstance(AppGlobals.appContext).isLogin) {
                    PreferenceHelper.getInstance(AppGlobals.appContext).setupAccountCompeted(false)
                    Logger2.log(
                        "BillingEventsReceiver",
                        "user haven't login after IAP, need show setup account page"
                    )
                    if (!BillingManager.enabled) {
                        Logger2.log(
                            "BillingEventsReceiver",
                            "go to setup account page"
                        )
                        val intent = Intent(
                            AppGlobals.appContext!!,
                            SetUpAccountPageActivity::class.java
                        )
                        // The context here is the application context, not an activity, and
                        // starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppGlobals.appContext!!.startActivity(intent)
                    }
                }
            }
            2 -> {
                param as BillingSetLicenseSuccessEvent
                val msg = "receive WSE 'set license' success event ${param.orderId}"
                Logger2.log("TMMSBillingManager", msg)
                BillingManager.logger.appendLog(msg)
                // Purchases are re-queried on every success, even for a null or empty order id;
                // only the bookkeeping below depends on the id.
                BillingManager.queryPurchasesAsync(null, BillingResultHandler(param, 1))
                val orderId = param.orderId
                // The order is dropped from the persisted list of orders still being processed,
                // and the list is read back for the log, so the log shows what was stored.
                if (orderId != null && orderId.length != 0) {
                    val tempSavedOrders = BillingStorage.loadProcessingOrders()
                    tempSavedOrders.remove(param.orderId)
                    BillingStorage.saveProcessingOrders(tempSavedOrders)
                    BillingManager.logger.appendLog(
                        "current unhandled orders:${BillingStorage.loadProcessingOrders()}"
                    )
                }
                // This check guards only against null, so an empty order id can still match here;
                // the entry is overwritten only when a failure already created it, so success
                // never adds a new key.
                if (orderId != null && (BillingManager.pendingQueries).containsKey(param.orderId)) {
                    (BillingManager.pendingQueries)[param.orderId] = Int.MAX_VALUE
                }
            }
            3 -> {
                param as BillingSetLicenseFailedEvent
                val orderId = param.orderId
                val respCode = param.respCode
                val respError = param.respError
                val msg =
                    "receive WSE 'set license' failed event ${orderId}, code:${respCode}, msg:${respError}"
                Logger2.log("TMMSBillingManager", msg)
                BillingManager.logger.appendLog(msg)
                // Failures without an order id stop here, so they are neither counted, retried nor
                // sent to FireBaseTracker.
                val tempSavedOrders = param.orderId
                if (tempSavedOrders == null || tempSavedOrders.length == 0) {
                    return
                }
                val map = BillingManager.pendingQueries
                // A missing entry counts as zero failures so far.
                val count = (map[param.orderId] as Int?) ?: 0
                (BillingManager.pendingQueries)[param.orderId] = count + 1
                // Worked example: the first failure reads 0, stores 1 and launches retry 1; the
                // third stores 3 and launches retry 3; the fourth stores 4 and posts PurchaseError
                // instead. The retry runs on Dispatchers.IO in AppScope, so this handler returns
                // before it finishes.
                if (count + 1 <= 3) {
                    AppScope.get().launch(Dispatchers.IO) {
                        instantRetryJob(count + 1, param)
                    }
                } else {
                    // The server's code is numeric text; one that is not a number is shown as -1.
                    EventBus.post(EventBusHolder.getInstance(), PurchaseError(param.respCode?.toIntOrNull() ?: -1))
                }
                // Tracking runs for every counted failure, on both the retry path and the error
                // path.
                FireBaseTracker.getInstance(AppGlobals.appContext).trackSetLicenseFailure(
                    AppGlobals.name,
                    param.orderId,
                    param.respCode,
                    param.respError
                )
            }
            4 -> {
                // Here the parameter is the numeric code of the failed launch, and it is only
                // logged.
                val msg =
                    "purchase flow launch not successful, execute action failed. code:${(param as Number).toInt()}"
                Logger2.log("TMMSBillingManager", msg)
                BillingManager.logger.appendLog(msg)
            }
            5 -> {
                param as List<Purchase>
                val purchases = param
                // latestOrder ends as the last purchase in list order whose first sku contains
                // "_ar"; purchases with no skus are skipped.
                var latestOrder: Purchase? = null
                purchases.forEach { purchase ->
                    if (purchase.skus.isNotEmpty()
                        && StringUtils3.contains(
                            purchase.skus.get(0),
                            "_ar",
                            false
                        )
                    ) {
                        latestOrder = purchase
                    }
                }
                if (latestOrder != null) {
                    val orderId = latestOrder!!
                    // The sku text is the first sku, or empty if there is none; its substring
                    // picks the monthly or the yearly branch.
                    val sku = StringBuilder().apply {
                        if (orderId.skus.isNotEmpty()) {
                            append(orderId.skus.get(0))
                        }
                    }.toString()
                    // A sku matching neither "1month_" nor "1year_" gets no renewal tracking.
                    if (StringUtils3.contains(
                            sku,
                            "1month_",
                            false
                        )
                    ) {
                        val activeOrderId = BillingStorage.kvStore.decodeString(
                            "last_monthly_renew_order",
                            null
                        )
                        // When no order is stored, or the stored one differs from this purchase,
                        // this purchase becomes the tracked order and its renewal time is reset to
                        // 0.
                        if (activeOrderId == null
                            || activeOrderId.length == 0
                            || BillingStorage.kvStore.decodeString(
                                "last_monthly_renew_order",
                                null
                            ) != orderId.orderId
                        ) {
                            BillingStorage.kvStore.encode(
                                "last_monthly_renew_order",
                                orderId.orderId)
                            BillingStorage.kvStore.encode(
                                "last_monthly_renew_time",
                                0L
                            )
                        }
                        // Zero means no renewal recorded for this order yet, so purchaseTime of the
                        // purchase is used instead.
                        val lastCheckDate = BillingStorage.kvStore.decodeLong(
                            "last_monthly_renew_time",
                            0L
                        ).let { (if (it == 0L) orderId.purchaseTime else it) as Long }
                        // 31 days
                        if (System.currentTimeMillis() - lastCheckDate > 2678400 * 1000L) {
                            // Worked example: with purchaseTime T, a check at T+32 days exceeds
                            // 2,678,400,000 ms, records now and reports one renewal; a check at
                            // T+40 days measures only 8 days from that record and reports nothing.
                            // A renewal is thus reported at most once per window, and only when
                            // this event arrives.
                            BillingStorage.kvStore.encode(
                                "last_monthly_renew_time",
                                System.currentTimeMillis()
                            )
                            FireBaseTracker.getInstance(AppGlobals.appContext).trackPurchaseRenewal(
                                sku,
                                orderId.orderId,
                                orderId.purchaseTime
                            )
                            Logger2.log(
                                "TMMSBillingManager",
                                "check subscription renewal (inaccurate). renewal -> ${orderId.orderId} with $sku"
                            )
                        }
                    } else if (StringUtils3.contains(
                            sku,
                            "1year_",
                            false
                        )
                    ) {
                        val activeOrderId = BillingStorage.kvStore.decodeString(
                            "last_yearly_renew_order",
                            null
                        )
                        // Same bookkeeping as the monthly branch, under the yearly keys.
                        if (activeOrderId == null
                            || activeOrderId.length == 0
                            || BillingStorage.kvStore.decodeString(
                                "last_yearly_renew_order",
                                null
                            ) != orderId.orderId
                        ) {
                            BillingStorage.kvStore.encode(
                                "last_yearly_renew_order",
                                orderId.orderId)
                            BillingStorage.kvStore.encode(
                                "last_yearly_renew_time",
                                0L
                            )
                        }
                        val lastCheckDate = BillingStorage.kvStore.decodeLong(
                            "last_yearly_renew_time",
                            0L
                        ).let { (if (it == 0L) orderId.purchaseTime else it) as Long }
                        // 366 days
                        if (System.currentTimeMillis() - lastCheckDate > (3600 * 24 * 1000L
                                    * 366)
                        ) {
                            // 366 days is 31,622,400,000 ms; crossing it records the time now and
                            // reports one renewal, as in the monthly branch.
                            BillingStorage.kvStore.encode(
                                "last_yearly_renew_time",
                                System.currentTimeMillis()
                            )
                            FireBaseTracker.getInstance(AppGlobals.appContext)
                                .trackPurchaseRenewal(
                                    sku,
                                    orderId.orderId,
                                    orderId.purchaseTime
                                )
                            Logger2.log(
                                "TMMSBillingManager",
                                "check subscription renewal (inaccurate). renewal -> ${orderId.orderId} with $sku"
                            )
                        }
                    }
                }
            }
            else -> {
                // Used as subscriptionStatusHandler, which IntroPricePopChecker passes to
                // RemoteConfigManager2.fetchConfig; the Boolean argument is only cast, so
                // scheduling happens whether it is true or false.
                param as Boolean
                IntroPricePopChecker.scheduleIntroPriceCheck()
            }
        }
    }
}
