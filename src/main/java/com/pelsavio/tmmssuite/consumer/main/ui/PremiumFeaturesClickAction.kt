package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.guard.SecurityHelper
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import tls.platform.DeviceAdminHolder

/**
 * Click actions of PremiumFeaturesPurchaseActivity, chosen by kind:
 * - 2: buy the yearly plan, 4: buy the monthly plan (set once the plans are loaded);
 * - 3: sign in to start the trial (ActivatePremClickListener);
 * - 5: close the page;
 * - 6: open the licence agreement, 7: open the privacy statement.
 */
class PremiumFeaturesClickAction(private val activity: PremiumFeaturesPurchaseActivity, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            2 -> buy(activity.yearlySku, true)
            3 -> ActivatePremClickListener(activity).onClick(v)
            4 -> buy(activity.monthlySku, false)
            5 -> activity.finish()
            6 -> openDetail("EULA")
            7 -> openDetail("LGLPriv")
            else -> throw IllegalStateException("No click action of kind $kind")
        }
    }

    /** A plan that is not loaded does nothing; the click is tracked with this and the last effective source. */
    private fun buy(sku: SkuDetails?, isYearly: Boolean) {
        if (sku == null) return
        activity.optOutTrial(sku.sku, DeviceAdminHolder.fromSkuType(sku.type), isYearly)
        FireBaseTracker.getInstance(activity).trackOOTPurchaseClick(
            activity.fromPage, activity.lastEffectivePurchaseFrom, sku.sku, activity.reportWtpApp
        )
    }

    private fun openDetail(page: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(SecurityHelper.buildMoreDetailUrl(activity, "Full", page))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
