/*
 * Decides when to offer the introductory price to users whose license has expired, keeping its
 * state in one MMKV store shared with IntroPriceNotifier. checkIntroPricePopup gates on channel,
 * prior showing, purchase and subscription status, then reaches scheduleIntroPriceCheck either
 * directly or through a remote config fetch. That leads to checkFreeModeDuration, which times how
 * long the license has been expired. Past the A/B-test threshold, it starts a SKU availability
 * query that ends in IntroPriceNotifier. showIntroPricePopupIfEligible, given an activity, opens
 * the popup while the offer window lasts and cancels the notification with id 9528.
 */
package app.billing

import android.app.NotificationManager
import android.text.TextUtils
import app.log.AppGlobals
import app.log.Logger2
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.background.RemoteConfigManager2
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPricePopActivity
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import android.content.Intent
import app.prefs.PrefsHolder
import O9.StringUtils3

object IntroPricePopChecker {
    @kotlin.jvm.JvmField
    var promptShowing: Boolean = false

    /**
     * The store may be null; every read here then falls back to its default, and every write is
     * skipped.
     */
    @kotlin.jvm.JvmField
    val store: MMKV? = MMKV.mmkvWithID("introductory_popup_checker")

    @JvmStatic
    fun showIntroPricePopupIfEligible(current: TrackedActivity?) {
        val sku = ABTest.getIntroPricePopSku()
        // Unless forced, a sku already listed in introPriceUsedSkus ends the offer: the
        // notification is cancelled and no popup opens.
        if (!BillingStorage.isIntroForced() && StringUtils3.contains(
                store?.decodeString("introPriceUsedSkus", "") ?: "",
                sku,
                false
            )
        ) {
            Logger2.log("Intro_Pr_Pop_Check", "promotion used before: $sku")
            cancelIntroPriceNotification()
            return
        }
        // The popup is offered only after IntroPriceNotifier has marked it shown, and only while
        // the license is still expired.
        val userShowIntroOffer = ABTest.getIntroPricePopDaysToNotice() > 0
                && LicenseUtils.isLicenseExpired(AppGlobals.appContext)
                && store?.decodeBool("isIntroPopupShown", false) == true
        if (userShowIntroOffer) {
            val currentTime = System.currentTimeMillis()
            // A stored start later than now is pulled back to now; the default 0 is never later,
            // so it stays 0.
            if (currentTime < getSpecialOfferStartTime()) {
                store?.encode("specialOfferStartTime", currentTime)
            }
            val totalDuration = ABTest.getIntroPricePopDurationInMillis()
            val offerDuration = currentTime - getSpecialOfferStartTime()
            val maxDuration = if (offerDuration > totalDuration) totalDuration else offerDuration
            // Remaining seconds: with a total of 48 h and a start 10 h ago, 48 h minus 10 h gives
            // 136,800; once 48 h have passed, the elapsed time is capped at the total, giving 0. A
            // start of 0 leaves the whole duration.
            val remained =
                (totalDuration - (if (getSpecialOfferStartTime() == 0L) 0L else maxDuration)) / 1000
            if (remained > 0) {
                val from = "purchase-entry"
                val sku = ABTest.getIntroPricePopSku()
                // When the intro price was already bought, nothing happens and the notification is
                // left in place.
                if (!isIntroPricePurchased()) {
                    val intent = Intent(current, IntroPricePopActivity::class.java)
                    intent.putExtra("k_from", from)
                    intent.putExtra("k_sku", sku)
                    current?.startActivity(intent)
                    cancelIntroPriceNotification()
                }
            } else {
                cancelIntroPriceNotification()
            }
        } else {
            cancelIntroPriceNotification()
        }
    }

    @JvmStatic
    fun checkIntroPricePopup() {
        // Only an empty channel, together with an offer neither shown nor bought, leads on; an
        // on-hold or paused subscription status stops with a log.
        val channelEmpty = TextUtils.isEmpty(
            PreferenceHelper.getInstance(AppGlobals.appContext).getChannel()
        )
        if (channelEmpty
            && !(store?.decodeBool("isIntroPopupShown", false) == true)
            && !isIntroPricePurchased()
        ) {
            val licenseStatus = PaymentStatusManager.getPriorityNotificationType()
            if (!("SUBSCRIPTION_ON_HOLD" == licenseStatus || "SUBSCRIPTION_PAUSED" == licenseStatus)) {
                // Without a successful remote config fetch, the check is handed to
                // subscriptionStatusHandler, whose branch schedules it when fetchConfig invokes
                // it.
                if (RemoteConfigManager2.fetchSucceeded) {
                    scheduleIntroPriceCheck()
                } else {
                    RemoteConfigManager2.fetchConfig(
                        -1,
                        BillingEventHandler.subscriptionStatusHandler as (Boolean) -> Unit
                    )
                }
                return
            }
            Logger2.log("Intro_Pr_Pop_Check", "skip ck itp n. license status invalid: $licenseStatus")
        } else {
            Logger2.log(
                "Intro_Pr_Pop_Check", "skip ck itp n. shown?"
                        + (store?.decodeBool("isIntroPopupShown", false) == true) + ", p?"
                        + isIntroPricePurchased() + ""
            )
        }
    }

    @JvmStatic
    fun cancelIntroPriceNotification() {
        try {
            // A null context makes the non-null cast throw; the catch absorbs that and any error
            // from cancel.
            val nm = AppGlobals.appContext?.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(9528)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    @JvmStatic
    fun getSpecialOfferStartTime(): Long = store?.decodeLong("specialOfferStartTime", 0L) ?: 0L

    @JvmStatic
    fun isIntroPricePurchased() = store?.decodeBool("isIntroPricePurchased", false) ?: false

    fun checkSkuAvailability(notifier: IntroPriceNotifier) {
        val sku = ABTest.getIntroPricePopSku()
        // A missing sku reports unavailable straight away, which makes the notifier only log.
        if (sku == null || sku.isEmpty()) {
            Logger2.log("Intro_Pr_Pop_Check", "sku of itp unavailable, null/empty")
            notifier(false)
            return
        }
        Logger2.log("Intro_Pr_Pop_Check", "ck sku of itp availability, $sku")
        // The answer arrives in SkuAvailabilityCallback, which continues to a purchase-history
        // query before the notifier is called.
        BillingManager.querySkuDetails(
            toString(),
            listOf(sku),
            SkuAvailabilityCallback(this, notifier, sku)
        )
    }

    fun checkFreeModeDuration() {
        store?.encode("previousCheckMode", 1)
        val expired = LicenseUtils.isLicenseExpired(AppGlobals.appContext)
        if (expired) {
            // A negative value means no free-mode start is recorded, so the first expired check
            // records now and the threshold is measured from that moment.
            val freeStartTime = store?.decodeLong("freeModeStartTime", -1L) ?: -1L
            if (freeStartTime < 0) {
                freeStartTime.let {
                    val timeNow = System.currentTimeMillis()
                    store?.encode("freeModeStartTime", timeNow)
                }
            }
            // prevent duplication
            if (!(store?.decodeBool("isIntroPopupShown", false) == true)) {
                try {
                    val freeModeStartTime = store?.decodeLong("freeModeStartTime", -1L) ?: -1L
                    val duration = System.currentTimeMillis() - freeModeStartTime
                    val daysToNotice = ABTest.getIntroPricePopDaysToNotice()
                    // Worked example: 3 days to notice gives 259,200,000 ms; a start 4 days back
                    // gives 345,600,000 ms, which passes and starts the SKU check.
                    if (daysToNotice > 0 && duration > daysToNotice * 24 * 3600 * 1000L) {
                        checkSkuAvailability(IntroPriceNotifier(duration))
                    } else {
                        Logger2.log(
                            "Intro_Pr_Pop_Check",
                            "(user type 1) don't show n, duration:${(duration / 1000).toInt()}"
                        )
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } else {
            // A valid license clears the start, so the next expiry is timed afresh.
            store?.encode("freeModeStartTime", -1L)
        }
    }

    fun scheduleIntroPriceCheck() {
        val popInAppDays =
            ABTest.getIntroPricePopDaysToNotice()
        if (popInAppDays <= 0) {
            Logger2.log("Intro_Pr_Pop_Check", "skip ck itp n. days to notice <= 0")
            return
        }
        // Both user types reach checkFreeModeDuration; only the log line differs.
        val isUserTypeTwo = PrefsHolder.isTypeTwoUser()
        if (isUserTypeTwo) {
            Logger2.log("Intro_Pr_Pop_Check", "ck itp n for users (type 2).")
            checkFreeModeDuration()
        } else {
            Logger2.log("Intro_Pr_Pop_Check", "ck itp n for users (type 1).")
            checkFreeModeDuration()
        }
    }
}
