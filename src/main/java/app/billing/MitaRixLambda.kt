/*
 * Handles three unrelated results chosen by mode, casting first, second and third to what each
 * mode needs. Mode 0 takes the SKU details looked up for a purchase and, through
 * BillingManager.runWhenConnected, starts consuming a one-time purchase or acknowledging an
 * auto-renewing one. Mode 1 takes an auth configuration and either refreshes the access token or
 * continues sign-in. The default mode takes concern groups and redraws the things-to-fix screen,
 * covering tab badges, concern count, progress ring, title, promotion banner, page badges and
 * overlay, and may then report usage permission to telemetry.
 */
package app.billing


import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseCallback
import account.AccountHelper
import adapter.ThingsToFixListPageAdapter
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import auth.AuthConfiguration
import auth.AuthService
import auth.TokenRequestTask
import callback.TokenResultCallback
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.R
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.core.app.AppContext
import debug.DebugLog
import concern.ConcernGroups
import concern.ConcernStore
import concernlist.ConcernComparator
import concernlist.ConcernListFragment
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState
import com.pelsavio.vpn.utils.PermissionUtils
import app.log.Logger2
import app.scan.DispatchFunction
import settings.PromoteSettings
import app.collections.ListUtils

/**
 * Callback shared by purchase confirmation (mode 0), token refresh before sign-in (mode 1)
 * and the things-to-fix summary update (any other mode).
 */
class MitaRixLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Only the default mode sets this, and only while telemetry has not yet been reported.
        var permissionGranted = false
        when (mode) {
            0 -> {
                val details = value as SkuDetails?
                val purchase = first as Purchase
                // Every outcome in this mode is logged twice: through Logger2 with the
                // TMMSBillingManager tag, and appended to BillingManager.logger.
                if (details != null) {
                    // Only a purchase in state 1 (purchased) is confirmed. Any other value is logged and
                    // dropped without calling the callback.
                    if (purchase.purchaseState == 1) {
                        val callback = third as BillingResultHandler
                        val flow = second as DispatchFunction
                        // A non-renewing purchase takes the consume path, with PurchaseProcessor
                        // and ResultForwarder both in mode 1. An auto-renewing one takes the
                        // acknowledge path, with both in mode 0. The same callback is handed to
                        // both objects on either path.
                        if (!purchase.isAutoRenewing) {
                            val message = "start consume IN-APP purchase " + purchase.orderId + "."
                            val logger = BillingManager.logger
                            Logger2.logd("TMMSBillingManager", message)
                            logger.appendLog(message)
                            BillingManager.runWhenConnected(
                                null,
                                PurchaseProcessor(purchase, flow, callback, 1),
                                ResultForwarder(callback, 1)
                            )
                        } else {
                            val message = "start acknowledge SUBS purchase " + purchase.orderId + "."
                            val logger = BillingManager.logger
                            Logger2.logd("TMMSBillingManager", message)
                            logger.appendLog(message)
                            BillingManager.runWhenConnected(
                                null,
                                PurchaseProcessor(purchase, flow, callback, 0),
                                ResultForwarder(callback, 0)
                            )
                        }
                    } else {
                        val message = "confirm " + purchase.orderId + " failed, state not right, current is " +
                                purchase.purchaseState + "."
                        val logger = BillingManager.logger
                        Logger2.logd("TMMSBillingManager", message)
                        logger.appendLog(message)
                    }
                } else {
                    val logger = BillingManager.logger
                    val message = "confirm " + purchase.orderId + " failed, skuDetails not found."
                    Logger2.logd("TMMSBillingManager", message)
                    logger.appendLog(message)
                }
            }
            1 -> {
                val configuration = value as AuthConfiguration?
                val onResult = third as Function2<*, *, *>
                val source = second as String
                val context = first as Context
                // A null configuration, or an access token that is already present, goes straight
                // to continueSignIn.
                if (configuration != null) {
                    val accessToken = AccountHelper.getAuthState().getAccessToken()
                    if (accessToken.isNullOrEmpty()) {
                        val holder = AccountHelper.sessionHolder
                        // Without an access token, the refresh token and client ID from the auth
                        // state are sent to the configuration's token endpoint, and
                        // TokenResultCallback receives the context, source and onResult. If no
                        // session holder exists, nothing is started and onResult is not called
                        // here.
                        if (holder != null) {
                            val state = AccountHelper.getAuthState()
                            val callback = TokenResultCallback(context, source, onResult)
                            // The bound service must be available before the token request starts.
                            holder.service as AuthService
                            val refreshToken = state.getRefreshToken()
                            val clientId = state.clientId
                            val endpoint = configuration.tokenEndpoint
                            TokenRequestTask(endpoint, refreshToken, clientId, callback).execute()
                        }
                    } else {
                        AccountHelper.continueSignIn(context, source, onResult)
                    }
                } else {
                    AccountHelper.continueSignIn(context, source, onResult)
                }
            }
            else -> {
                val groups = value as ConcernGroups
                val activity = first as MitaRixActivity
                // Reading the view model fails fast while the screen is not set up yet.
                activity.vm
                // Concerns are sorted with ConcernComparator before any counts are read.
                ListUtils.sort(ConcernStore.concerns, ConcernComparator())
                val tabsWithConcerns = activity.tabsWithConcerns
                // Because the set is cleared first, the tab and page checks below see only entries
                // added after this point.
                tabsWithConcerns.clear()
                // Badge positions 1, 2 and 3 receive the sizes of the first, second and third
                // concern groups.
                MitaRixActivity.updateTabBadge(activity, 1, groups.firstTab.size)
                MitaRixActivity.updateTabBadge(activity, 2, groups.secondTab.size)
                MitaRixActivity.updateTabBadge(activity, 3, groups.thirdTab.size)
                val count = ConcernStore.getConcernCount()
                val store = ConcernStore.mmkv
                if (store.e("should_last_scan_concerns_count_update", true)) {
                    ConcernStore.setShouldUpdateLastCount(false)
                    store.p(count, "last_scan_concerns_count")
                }
                if (count > store.f(0, "last_scan_concerns_count")) {
                    store.p(count, "last_scan_concerns_count")
                }
                // lastCount is the baseline that the progress ring measures against.
                val lastCount = store.f(0, "last_scan_concerns_count")
                activity.binding.concernCount.setText(count.toString())
                // The count label is visible (0) only for a non-zero count outside display mode 2.
                // Otherwise it is invisible (4), so it keeps its space in the layout.
                val countVisibility = if (count != 0 && activity.displayMode != 2) 0 else 4
                activity.binding.concernCount.visibility = countVisibility
                // Progress is the share of the baseline already cleared, so lastCount 10 and count
                // 4 give (10 - 4) / 10 = 0.6. A baseline of 0 counts as fully done at 1.0, which
                // also avoids dividing by zero.
                if (lastCount >= 0 && count <= lastCount) {
                    val progress: Float
                    if (lastCount == 0) {
                        progress = 1.0f
                    } else {
                        progress = (lastCount - count).toFloat() / lastCount
                    }
                    activity.binding.progressRing.setProgress(progress)
                    MitaRixActivity.updateProgress(activity, progress)
                    // Full progress in display mode 1 switches to the no-concerns title in green,
                    // hides the count (8, gone) and plays the success animation.
                    if (progress == 1.0f) {
                        if (activity.displayMode == 1) {
                            val text = activity.resources.getText(R.string.things_to_fix_no_concerns_title)
                            activity.binding.title.setText(text)
                            val color = activity.resources.getColor(R.color.text_light_green)
                            activity.binding.title.setTextColor(color)
                            activity.binding.concernCount.visibility = 8
                            activity.binding.successAnimation.visibility = 0
                            activity.binding.successAnimation.g()
                            // The promotion banner shows only for a non-premium license when the
                            // promote_tip_disable_in_ttf setting is false and the store check for
                            // is_promote_banner_close is false.
                            val bannerVisibility = if (!LicenseState.isPremium() &&
                                !PromoteSettings.mmkv.getBoolean("promote_tip_disable_in_ttf", false) &&
                                !store.e("is_promote_banner_close", false)
                            ) 0 else 8
                            activity.binding.promoteBanner.visibility = bannerVisibility
                        }
                    } else {
                        // Partial progress in display mode 1 restores the found-concerns title in
                        // the fixed #222222 colour and hides the success animation. The banner is
                        // hidden in every display mode.
                        if (activity.displayMode == 1) {
                            val text = activity.resources.getText(R.string.things_to_fix_found_concerns_title)
                            activity.binding.title.setText(text)
                            val parseColor = Color.parseColor("#222222")
                            activity.binding.title.setTextColor(parseColor)
                            activity.binding.concernCount.visibility = if (count == 0) 4 else 0
                            activity.binding.successAnimation.visibility = 8
                        }
                        activity.binding.promoteBanner.visibility = 8
                    }
                } else {
                    // A negative baseline, or a count above the baseline, resets the ring to
                    // empty.
                    activity.binding.progressRing.setProgress(0.0f)
                    MitaRixActivity.updateProgress(activity, 0.0f)
                    if (activity.displayMode == 1) {
                        activity.binding.concernCount.visibility = if (count == 0) 4 else 0
                        activity.binding.successAnimation.visibility = 8
                    }
                }
                // A trial license without the try-more-apps test hides the banner, whatever was
                // chosen above.
                if (LicenseState.isTrial() && !ABTest.tryMoreAppsEnabled()) {
                    activity.binding.promoteBanner.visibility = 8
                }
                val pager = second as ViewPager
                val contains = tabsWithConcerns.contains(pager.currentItem)
                // The third argument is a ViewPager that is used here only as a plain View
                // overlay.
                val overlay: View = third as ViewPager
                // If the current page's index is among the tabs with concerns, the overlay is
                // shown and DispatchRunnable is posted to the main looper 800 ms later. Otherwise
                // the overlay is gone.
                if (contains) {
                    overlay.visibility = 0
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).postDelayed(DispatchRunnable(overlay, pager, 21), 800L)
                } else {
                    overlay.visibility = 8
                }
                val pageAdapter: ThingsToFixListPageAdapter = activity.pageAdapter
                // Page badges are checked for indices 0 to 2. A page missing from the adapter's
                // SparseArray is skipped, but a present page with a null viewBinding throws.
                for (tab in 0 until 3) {
                    val page = (pageAdapter.pages as SparseArray<*>).get(tab) as ConcernListFragment?
                    if (page != null) {
                        val hasConcerns = tabsWithConcerns.contains(tab)
                        val pageBinding = page.viewBinding!!
                        val badgeVisibility = if (hasConcerns) 0 else 8
                        (pageBinding.badge as TextView).visibility = badgeVisibility
                    }
                }
                if (!activity.telemetryReported) {
                    // Usage access alone grants permission unless an extra check is required, in
                    // which case the extra permission is needed as well.
                    if (!PermissionUtils.requiresExtraCheck(activity)) {
                        permissionGranted = PermissionUtils.hasUsageAccess(AppContext.context)
                    } else if (PermissionUtils.hasExtraPermission(activity) &&
                        PermissionUtils.hasUsageAccess(AppContext.context)
                    ) {
                        permissionGranted = true
                    }
                    if (permissionGranted) {
                        TelemetryCollectionManager.permissionOn()
                    }
                }
            }
        }
    }
}
