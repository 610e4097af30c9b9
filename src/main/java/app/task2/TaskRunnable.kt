/*
 * A Runnable whose run() branches on an integer type over four untyped slots, casting each slot to
 * what that branch expects. Type 0 forwards four strings to UrlChecker.checkUrl. Type 1 binds
 * three strings into a shared statement from a WtpRepository's data store and runs it inside a
 * Room transaction. Type 4 turns a billing query result into the plan views, summary text and
 * visibility states of an ExtendProtection screen. Any other type sums three IntRef counters and
 * hands the total to a CallBlockFragment. Callers must place values in the slots the chosen type
 * reads, since a mismatch surfaces as a ClassCastException only when run() executes.
 */
package app.task2

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.room.RoomDatabase
import app.billing.BillingManager
import app.browserhistory.MpaNetworkUtils
import app.callblock.listeners.CallBlockFragment
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection
import com.pelsavio.tmmssuite.service.ProductInfoItem
import com.pelsavio.tmmssuite.tracker.ABTest
import app.feature.FeatureGate
import app.fraud.WtpRepository
import kotlin.jvm.internal.Ref
import app.log.Logger2
import app.usage.db.DeleteUsageStatement

class TaskRunnable : Runnable {
    // selects which task run() performs
    @JvmField
    val type: Int
    /**
     * These four slots have no fixed meaning; each branch of run() gives them its own, so the same
     * slot holds a String in one task and a fragment or counter in another.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?

    constructor(first: WtpRepository, second: String?, third: String?, fourth: String?) {
        // This constructor always selects type 1, which sets the URL (third) and name (fourth)
        // of the black/white list row whose id is second.
        this.type = 1
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Parameters are ordered second, third, fourth, first, so positional arguments a, b, c, d land
     * as second=a, third=b, fourth=c, first=d, and type comes last.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, first: Any?, type: Int) {
        this.type = type
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    override fun run() {
        when (this.type) {
            0 -> {
                // The strings reach checkUrl in the same a, b, c, d order they were given to the
                // constructor, after a fixed leading 10; a null slot fails the non-null String
                // cast.
                UrlChecker.checkUrl(10, this.second as String, this.third as String, this.fourth as String, this.first as String)
            }
            1 -> {
                val wtpRepository = this.first as WtpRepository
                // The row id may be null and is bound as SQL NULL below, while the other two
                // strings must be non-null.
                var localWtp = this.second as String?
                val wtpGid = this.third as String
                val wtpUrl = this.fourth as String
                val wtpDataStore = wtpRepository.dataStore
                // The data store's database is cast to RoomDatabase so its transaction methods can
                // be called.
                val db = wtpDataStore.database as RoomDatabase
                // Room check that throws when this thread is inside a suspending transaction,
                // where this blocking update is not allowed.
                db.assertNotSuspendingTransaction()
                // acquire() borrows the shared compiled statement; it must go back through
                // release() in the finally block even when the update throws.
                val wtpQuery = (wtpDataStore.insertBWItemStatement as DeleteUsageStatement).acquire()
                // Bind indexes are 1-based: statement 15 sets URL (1) and Name (2) of the row whose _id is 3.
                wtpQuery.bindString(1, wtpGid)
                wtpQuery.bindString(2, wtpUrl)
                // A null id goes through bindNull because bindString takes only a non-null value.
                if (localWtp == null) {
                    wtpQuery.bindNull(3)
                } else {
                    wtpQuery.bindString(3, localWtp)
                }
                // Values are bound before the transaction opens; only the update itself runs
                // inside it.
                db.beginTransaction()
                try {
                    // The count of changed rows is ignored, so an id that matches no row completes
                    // without any signal.
                    wtpQuery.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran, so an exception
                    // from the update rolls back and the statement is still released.
                    db.endTransaction()
                    (wtpDataStore.insertBWItemStatement as DeleteUsageStatement).release(wtpQuery)
                }
            }
            4 -> {
                // Here second holds the screen, third the BillingResult, fourth the SKU list and
                // first the product catalogue as an array of ProductInfoItem.
                val extendProtection: ExtendProtection = this.second as ExtendProtection
                val str: String = ExtendProtection.TAG
                Logger2.debug(str, "finished queryDetailedSkuInfo")
                // When the response code is nonzero, no plan view is filled. Only the dialog is dismissed and the
                // subscription UI refreshed.
                if ((this.third as BillingResult).responseCode != 0) {
                    // Response code 0 is the billing library's OK value; every other code ends
                    // here without touching the plan views.
                    extendProtection.dismissProgressDialog()
                    extendProtection.updateSubscriptionUi()
                } else {
                    val skuDetailsList = this.fourth as List<SkuDetails?>?
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        Logger2.warn(str, "Inventory is empty")
                        extendProtection.dismissProgressDialog()
                    } else {
                        val productInfo = ArrayList<ProductInfoItem>()
                        val result = this.first as Array<ProductInfoItem>
                        // Keeps catalogue items whose ProductID matches a returned SKU, in
                        // catalogue order; an item is added once per matching SKU, so a SKU listed
                        // twice yields that plan twice.
                        for (item in result) {
                            for (i in skuDetailsList.indices) {
                                val itemDetails = skuDetailsList[i]
                                if (itemDetails != null && itemDetails.sku == item.ProductID) {
                                    productInfo.add(item)
                                }
                            }
                        }
                        val productList: Array<ProductInfoItem> = productInfo.toTypedArray()
                        // This feature update depends only on the A/B flag, not on which products
                        // matched.
                        if (!ABTest.shouldHideLDPFeature()) {
                            FeatureGate.update(3, MpaNetworkUtils.getAppContext())
                        }
                        // strbuilder collects one summary line per shown plan; before any slot is
                        // filled, the plan list container and the empty-state view are both hidden
                        // (8 is View.GONE).
                        val strbuilder = StringBuilder()
                        (extendProtection.viewHolder.planListLayout as RelativeLayout).setVisibility(8)
                        extendProtection.viewHolder.emptyStateView.setVisibility(8)
                        // number of plan slots filled so far
                        var i = 0
                        // Plans fill planViews slots 0, 1, 2 in productList order; premium items
                        // are skipped without using a slot, and the loop stops once every slot is
                        // filled. Example: with 3 slots and items A, premium P, B, C, D, slots 0
                        // to 2 get A, B, C and D is dropped.
                        for (item in productList) {
                            if (i >= extendProtection.planViews.size) {
                                break
                            }
                            if (!item.PremiumService) {
                                var discountString: String = ""
                                // A null entry in planViews throws here through the !! operator.
                                val planViews = extendProtection.planViews[i]!!
                                planViews.productId = item.ProductID
                                planViews.type = item.IAPProductType
                                planViews.name = item.ProductName
                                (planViews.view as View).setVisibility(0)
                                val priceStr = item.ProductID
                                // The shown price comes from BillingManager's cached SkuDetails
                                // for this product ID; a cache miss shows an empty price instead
                                // of failing.
                                val skuDetails = BillingManager.skuDetailsCache.get(priceStr)
                                var skuDetails4: SkuDetails? = skuDetails
                                (planViews.priceText as TextView).setText(if (skuDetails4 == null) "" else skuDetails4.price)
                                planViews.detail = item.PriceDetail
                                val recommendedBadge = planViews.badgeText as View
                                // The badge starts hidden on every slot; only slot 0 can show it
                                // again further down.
                                recommendedBadge.setVisibility(8)
                                // ProductID substrings are tested in this order, so an ID
                                // containing vbgk_vbp never reaches the plain vbgk branch; each
                                // branch sets the labels and builds this plan's summary line.
                                if (item.ProductID.contains("vbgk_vbp")) {
                                    (planViews.secondaryLabel as TextView).setText(2131886496)
                                    // Plan ID 3 hides the detail text and plan ID 4 shows the
                                    // price from formatPlanPrice; any other plan ID leaves the
                                    // primary label and detail text as previously set.
                                    if (item.SubscriptionPlanID == "3") {
                                        val primaryText = planViews.primaryLabel as TextView
                                        primaryText.setText(2131886502)
                                        (planViews.detailText as TextView).setVisibility(8)
                                    } else if (item.SubscriptionPlanID == "4") {
                                        val primaryText = planViews.primaryLabel as TextView
                                        primaryText.setText(2131886503)
                                        val detailText = planViews.detailText as TextView
                                        val discountPrice = extendProtection.formatPlanPrice(item)
                                        detailText.setText(discountPrice)
                                        (planViews.detailText as TextView).setVisibility(0)
                                    }
                                    // In this branch the summary line joins the primary and
                                    // secondary labels directly, without the parentheses the other
                                    // branches add.
                                    val sb = StringBuilder()
                                    val text = (planViews.primaryLabel as TextView).getText()
                                    sb.append("" + text)
                                    sb.append((planViews.secondaryLabel as TextView).getText())
                                    discountString = sb.toString()
                                } else if (item.ProductID.contains("vbgk")) {
                                    (planViews.secondaryLabel as TextView).setText(2131886495)
                                    if (item.SubscriptionPlanID == "3") {
                                        val primaryText2 = planViews.primaryLabel as TextView
                                        primaryText2.setText(2131886501)
                                        (planViews.detailText as TextView).setVisibility(8)
                                    } else if (item.SubscriptionPlanID == "4") {
                                        val primaryText3 = planViews.primaryLabel as TextView
                                        primaryText3.setText(2131886504)
                                        val detailText2 = planViews.detailText as TextView
                                        val discountPrice2 = extendProtection.formatPlanPrice(item)
                                        detailText2.setText(discountPrice2)
                                        (planViews.detailText as TextView).setVisibility(0)
                                    }
                                    // Here the line is the primary label followed by the secondary
                                    // label in parentheses, so labels Annual and Family give
                                    // Annual (Family).
                                    val sb2 = StringBuilder()
                                    val text2 = (planViews.primaryLabel as TextView).getText()
                                    sb2.append("" + text2)
                                    sb2.append(" (")
                                    sb2.append((planViews.secondaryLabel as TextView).getText())
                                    sb2.append(")")
                                    discountString = sb2.toString()
                                } else if (item.ProductID.contains("_ps")) {
                                    (planViews.secondaryLabel as TextView).setText(2131886497)
                                    // Products matching _ps always show the formatted price; the
                                    // primary label is chosen by isTwoYearPlan and then
                                    // isOneYearPlan, each split by isRenewPlan, and stays
                                    // unchanged if neither length matches.
                                    val detailText3 = planViews.detailText as TextView
                                    val discountPrice3 = extendProtection.formatPlanPrice(item)
                                    detailText3.setText(discountPrice3)
                                    if (ExtendProtection.isTwoYearPlan(item.ProductID)) {
                                        if (ExtendProtection.isRenewPlan(item.ProductID)) {
                                            (planViews.primaryLabel as TextView).setText(2131886507)
                                        } else {
                                            (planViews.primaryLabel as TextView).setText(2131886500)
                                        }
                                    } else if (ExtendProtection.isOneYearPlan(item.ProductID)) {
                                        if (ExtendProtection.isRenewPlan(item.ProductID)) {
                                            (planViews.primaryLabel as TextView).setText(2131886506)
                                        } else {
                                            (planViews.primaryLabel as TextView).setText(2131886499)
                                        }
                                    }
                                    val sb3 = StringBuilder()
                                    val text3 = (planViews.primaryLabel as TextView).getText()
                                    sb3.append("" + text3)
                                    sb3.append(" (")
                                    sb3.append((planViews.secondaryLabel as TextView).getText())
                                    sb3.append(")")
                                    discountString = sb3.toString()
                                } else if (item.SubscriptionPlanID == "3" || item.SubscriptionPlanID == "4") {
                                    if (item.SubscriptionPlanID == "3") {
                                        (planViews.secondaryLabel as TextView).setText(2131886498)
                                        (planViews.detailText as TextView).setVisibility(8)
                                        (planViews.primaryLabel as TextView).setText(2131886505)
                                        val sb4 = StringBuilder()
                                        val text4 = (planViews.primaryLabel as TextView).getText()
                                        sb4.append("" + text4)
                                        sb4.append(" (")
                                        sb4.append((planViews.secondaryLabel as TextView).getText())
                                        sb4.append(")")
                                        discountString = sb4.toString()
                                    } else if (item.SubscriptionPlanID == "4") {
                                        (planViews.secondaryLabel as TextView).setText(2131886498)
                                        val detailText4 = planViews.detailText as TextView
                                        val discountPrice4 = extendProtection.formatPlanPrice(item)
                                        detailText4.setText(discountPrice4)
                                        (planViews.primaryLabel as TextView).setText(2131886508)
                                        val sb5 = StringBuilder()
                                        val text5 = (planViews.primaryLabel as TextView).getText()
                                        sb5.append("" + text5)
                                        sb5.append(" (")
                                        sb5.append((planViews.secondaryLabel as TextView).getText())
                                        sb5.append(")")
                                        discountString = sb5.toString()
                                    }
                                } else {
                                    (planViews.secondaryLabel as TextView).setVisibility(8)
                                    (planViews.detailText as TextView).setText(extendProtection.formatPlanPrice(item))
                                    // In the fallback for every other product the secondary label
                                    // is hidden, the price detail is always shown, and the summary
                                    // line is only the primary label.
                                    if (ExtendProtection.isTwoYearPlan(item.ProductID)) {
                                        if (ExtendProtection.isRenewPlan(item.ProductID)) {
                                            (planViews.primaryLabel as TextView).setText(2131886507)
                                        } else {
                                            (planViews.primaryLabel as TextView).setText(2131886500)
                                        }
                                    } else if (ExtendProtection.isOneYearPlan(item.ProductID)) {
                                        if (ExtendProtection.isRenewPlan(item.ProductID)) {
                                            (planViews.primaryLabel as TextView).setText(2131886506)
                                        } else {
                                            (planViews.primaryLabel as TextView).setText(2131886499)
                                        }
                                    }
                                    val sb6 = StringBuilder()
                                    val text6 = (planViews.primaryLabel as TextView).getText()
                                    sb6.append("" + text6)
                                    discountString = sb6.toString()
                                }
                                // Only slot 0 gets this background and text colour on all four
                                // texts, plus the badge when the A/B test recommends it; other
                                // slots keep whatever background and colours they already had.
                                if (i == 0) {
                                    (planViews.view as View).setBackgroundResource(2131230871)
                                    (planViews.primaryLabel as TextView).setTextColor(extendProtection.getResources().getColor(2131100078))
                                    (planViews.secondaryLabel as TextView).setTextColor(extendProtection.getResources().getColor(2131100078))
                                    (planViews.priceText as TextView).setTextColor(extendProtection.getResources().getColor(2131100078))
                                    (planViews.detailText as TextView).setTextColor(extendProtection.getResources().getColor(2131100078))
                                    if (ABTest.isSkuRecommended()) {
                                        (planViews.badgeText as View).setVisibility(0)
                                    }
                                }
                                planViews.isPremium = item.PremiumService
                                // A non-empty line gains the displayed price read back from
                                // priceText, so Annual (Family) becomes Annual (Family) = 9.99.
                                if (!TextUtils.isEmpty(discountString)) {
                                    val sb7 = StringBuilder()
                                    sb7.append(discountString)
                                    sb7.append(" = ")
                                    val text7 = (planViews.priceText as TextView).getText()
                                    sb7.append(text7)
                                    discountString = sb7.toString()
                                }
                                // Each stored line ends with a newline, and the last one is
                                // trimmed before display.
                                if (!TextUtils.isEmpty(discountString)) {
                                    strbuilder.append(discountString)
                                    strbuilder.append("\n")
                                }
                                // i counts only filled slots, so after the loop it equals the
                                // number of plans shown.
                                i++
                            }
                        }
                        extendProtection.notificationContainer.setVisibility(8)
                        val moreText = extendProtection.viewHolder.moreText as TextView
                        // The more-text view appears only when more than two plans were shown: 3
                        // filled slots show it, 2 hide it.
                        moreText.setVisibility(if (i > 2) 0 else 8)
                        (extendProtection.viewHolder.hiddenText as TextView).setVisibility(8)
                        if (!TextUtils.isEmpty(strbuilder)) {
                            var PredecessorId: String = strbuilder.toString()
                            // Drops the final newline so the summary has no empty last line; an
                            // empty builder hides the summary instead.
                            if (PredecessorId.endsWith("\n")) {
                                PredecessorId = PredecessorId.substring(0, PredecessorId.length - 1)
                            }
                            (extendProtection.viewHolder.summaryText as TextView).setText(PredecessorId)
                            (extendProtection.viewHolder.summaryText as TextView).setVisibility(0)
                        } else {
                            (extendProtection.viewHolder.summaryText as TextView).setVisibility(8)
                        }
                        // The progress dialog is dismissed last, after every view has been
                        // updated.
                        extendProtection.dismissProgressDialog()
                    }
                }
            }
            else -> {
                // Every type other than 0, 1 and 4 lands here. The three counters are summed when
                // run() executes, not when the task was created.
                val context = this.second as CallBlockFragment
                val ref = this.third as Ref.IntRef
                val ref2 = this.fourth as Ref.IntRef
                val ref3 = this.first as Ref.IntRef
                // Exceptions inside the try are printed and swallowed; the casts above it sit
                // outside and can still throw.
                try {
                    val activity: Activity? = context.getActivity()
                    // showRecentCount runs when the activity is null or still live; only a
                    // finishing or destroyed activity skips it.
                    if (activity == null || !activity.isFinishing()) {
                        val activity2: Activity? = context.getActivity()
                        if (activity2 == null || !activity2.isDestroyed()) {
                            context.showRecentCount(ref.element + ref2.element + ref3.element)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
