/*
 * Turns a tap on an OOT menu button into a purchase start. The listener reaches the hosting
 * OOTPromotionActivity through the menu view's listener and records a telemetry action. If the
 * activity already holds SkuDetails for the chosen period, it calls optOutTrial with that SKU and
 * its mapped type, then logs the click to FireBaseTracker. The type given at construction fixes
 * the period for the listener's whole lifetime.
 */
package dialog.listeners

import android.view.View
import app.compat2.AppCallbackAdapter
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OotMenuView
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import tls.platform.DeviceAdminHolder

/**
 * Click listener for the OOT menu buttons.
 *
 * - TYPE_MONTHLY (0): starts the purchase of the monthly SKU
 * - any other type: starts the purchase of the yearly SKU
 */
class OotMenuClickListener(private val menuView: OotMenuView, private val type: Int) : View.OnClickListener {

    /**
     * Both branches require menuView.listener to be an AppCallbackAdapter whose target is an
     * OOTPromotionActivity; any other host throws ClassCastException.
     */
    override fun onClick(button: View) {
        // The two branches differ only in the telemetry call, the SKU they read and the last
        // argument to optOutTrial, which is false for monthly and true for yearly.
        when (type) {
            TYPE_MONTHLY -> {
                val listener = menuView.listener
                // With no listener attached the click does nothing, and no telemetry is sent.
                if (listener != null) {
                    val callback = listener as AppCallbackAdapter
                    // Telemetry is recorded before the SKU check, so a click is counted even while
                    // monthlySku is null and no purchase starts.
                    TelemetryCollectionManager.ootActionMonthly()
                    val activity = callback.target as OOTPromotionActivity
                    val sku: SkuDetails? = activity.monthlySku
                    sku?.let {
                        // The purchase and the tracking event run only once SkuDetails is loaded;
                        // the SKU's type string is mapped through DeviceAdminHolder.fromSkuType
                        // before being passed on.
                        activity.optOutTrial(it.sku, DeviceAdminHolder.fromSkuType(it.type), false)
                        FireBaseTracker.getInstance(activity).trackOOTPurchaseClick(
                            "oot",
                            "none",
                            it.sku,
                            activity.fromReport
                        )
                    }
                }
            }
            else -> {
                val listener = menuView.listener
                if (listener != null) {
                    val callback = listener as AppCallbackAdapter
                    // As in the monthly branch, the click is counted even if yearlySku is still
                    // null.
                    TelemetryCollectionManager.ootActionYearly()
                    val activity = callback.target as OOTPromotionActivity
                    val sku: SkuDetails? = activity.yearlySku
                    sku?.let {
                        activity.optOutTrial(it.sku, DeviceAdminHolder.fromSkuType(it.type), true)
                        FireBaseTracker.getInstance(activity).trackOOTPurchaseClick(
                            "oot",
                            "none",
                            it.sku,
                            activity.fromReport
                        )
                    }
                }
            }
        }
    }

    /**
     * Only TYPE_MONTHLY is named, so every other integer selects the yearly branch.
     */
    companion object {
        const val TYPE_MONTHLY = 0
    }
}
