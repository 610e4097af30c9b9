/*
 * Provides the fixed billing results that the billing client code passes to its listeners and
 * logs. Each field is built once, when the object is first used. Several names point at one shared
 * instance: ok is OK, and internalError and ERROR_RESULT are error, so comparing them by reference
 * holds. Other fields reuse a response code with their own message, such as SERVICE_DISCONNECTED
 * and notReady.
 */
package app.tasks2

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * The fixed billing results that the billing client code hands to its listeners and logs: each a
 * Play Billing response code with a debug message.
 */
object BillingResponses {

    /**
     * A null debug message is stored as an empty string, so every result here has a non-null
     * message.
     */
    @JvmStatic
    fun create(responseCode: Int, debugMessage: String?): BillingResult =
        BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage ?: "").build()

    @JvmField val OK = create(BillingResponseCode.OK, "")
    /**
     * The same object as OK, not a second result with equal values.
     */
    @JvmField val ok = OK
    @JvmField val error = create(BillingResponseCode.ERROR, "An internal error occurred.")
    @JvmField val internalError = error
    @JvmField val SERVICE_DISCONNECTED = create(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.")
    @JvmField val serviceError = SERVICE_DISCONNECTED
    /**
     * Same response code as SERVICE_DISCONNECTED but a separate object with its own message, so
     * callers that check only the code treat the two alike.
     */
    @JvmField val notReady = create(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not ready.")
    @JvmField val SERVICE_TIMEOUT = create(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.")
    @JvmField val PURCHASES_LISTENER_MISSING = create(BillingResponseCode.DEVELOPER_ERROR, "No purchases listener is set.")
    /**
     * The feature fields from here down share FEATURE_NOT_SUPPORTED and differ only in their
     * message.
     */
    @JvmField val notSupported = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Purchase history is not supported on this device.")
    @JvmField val SUBSCRIPTIONS_NOT_SUPPORTED = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Subscriptions are not supported.")
    @JvmField val EXTRA_PARAMS_NOT_SUPPORTED = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Extra params are not supported.")
    @JvmField val MULTI_ITEM_NOT_SUPPORTED = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Multi-item purchases are not supported.")
    @JvmField val PRODUCT_DETAILS_NOT_SUPPORTED = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Product details are not supported.")
    @JvmField val OFFER_TOKEN_NOT_SUPPORTED = create(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Offer tokens are not supported.")
    @JvmField val ERROR_RESULT = error
}
