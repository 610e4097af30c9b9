package util

import app.log.AppGlobals
import com.android.billingclient.api.Purchase
import com.pelsavio.tmmssuite.service.NetworkJobManager

/** Store purchase helpers shared by the billing flow. */
object PurchaseUtils {

    /**
     * The account ID that a purchase flow hands to the store as its obfuscated account ID: the
     * hashed ID of the signed-in account, empty when there is none. A returned purchase is
     * processed only when it carries this same ID.
     */
    @JvmStatic
    fun getAccountId(): String =
        NetworkJobManager.getInstance(AppGlobals.appContext).accountID ?: ""

    /** The first SKU of the purchase, or "" when it lists none. */
    @JvmStatic
    fun getSku(purchase: Purchase): String =
        if (purchase.skus.isNotEmpty()) purchase.skus[0] else ""
}
