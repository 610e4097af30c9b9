/*
 * Asks the PMAC server whether a popup should be shown on this device, and passes any popup
 * content to the success callback. genRequestString collects identity, license and locale values
 * from prefHelper and adds four token key/value pairs run through Logger2.encode.
 * processResponseBody parses the reply. When a popup is shown, its name and date are saved, and
 * the next request reads them back as LastPopupName and LastPopupDate. The retry limit and the
 * recoverable error set are inherited fields that init fixes to PMAC values.
 */
package com.pelsavio.tmmssuite.service

import app.log.DigestUtil
import app.log.Logger2
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmspersonal.R
import java.util.HashMap
import org.json.JSONException

/**
 * The second superclass argument is !skipLock!!, so a null skipLock throws a NullPointerException
 * during construction. The endpoint is ServiceConfig.PMAC_SERVER with GetPopupByDevice_v2
 * appended, and extra is passed through unchanged.
 */
open class GetPopupByDeviceRequest(skipLock: Boolean?, transactionId: String?, extra: String?) : HTTPPostJob(
    skipLock,
    !skipLock!!,
    true,
    "com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest",
    "com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ",
    null,
    ServiceConfig.PMAC_SERVER + "GetPopupByDevice_v2",
    extra
) {
    companion object {
        @JvmField
        val TAG = ServiceConfig.makeLogTag(
            GetPopupByDeviceRequest::class.java
        )
    }

    /**
     * This initializer sets null first, then init overwrites it with the constructor argument,
     * because init is declared further down and runs later. The value is sent as TransactionID.
     */
    private var transactionId: String? = null
    /**
     * Returns the whole days left until the license expireDate as a string, or an empty string
     * when that date is null or empty. The parsed timestamp is handled as milliseconds: for an
     * expiry exactly 3 days ahead, (expiry/1000 - now/1000) / 86400 = 259200 / 86400 = 3. An
     * expiry in the past gives zero or a negative count.
     */
    private fun getExpireDays(): String? {
        val expireDateStr = serviceDelegate.prefHelper.licenseStatus().expireDate
        if (expireDateStr != null && !expireDateStr
                .equals("")
        ) {
            val expireDate = AppUtils.parseTimestamp(expireDateStr)
            val days = (expireDate / 1000 - System.currentTimeMillis() / 1000) / (24 * 3600)
            return "" + days
        } else {
            return ""
        }
    }

    /**
     * UniqueID is the MD5 digest of the device unique ID, or null when ViewFinder finds none. The
     * popup name and date come from the previous successful response.
     */
    @Throws(JSONException::class, ServiceErrorException::class)
    override fun genRequestString(): String {
        val body: MutableMap<String, Any?> = HashMap()
        var md5Str: String? = null
        val context = serviceDelegate.applicationContext
        val clientID = ViewFinder.uniqueId(context)
        if (clientID != null) {
            md5Str = DigestUtil.digestBytes("MD5", clientID.toByteArray())
        }
        body["UniqueID"] = md5Str
        body["PID"] = serviceDelegate.prefHelper.pid()
        body["SN"] = serviceDelegate.prefHelper.latestAK()
        body["Locale"] = serviceDelegate.prefHelper.locale()
        body["VID"] = ServiceConfig.getVID(serviceDelegate)
        body["IsSSL"] = "1"
        body["LastPopupName"] = serviceDelegate.prefHelper.lastPopupName()
        body["LastPopupDate"] = serviceDelegate.prefHelper.lastPopupDate()
        body["CID"] = ServiceConfig.PMAC_CID
        body["TransactionID"] = transactionId

        // TokenValueForReplacement is an array of four maps, each with a key and a value. Every
        // value is the string's bytes passed to Logger2.encode with their length and Logger2.key.
        val productMap: MutableMap<String, Any> = HashMap()
        productMap["key"] = "PRODUCTNAME"
        val product = serviceDelegate.getString(R.string.dashboard_title)
        val productStr = product.toByteArray()
        productMap["value"] = Logger2.encode(productStr.size, true, productStr, Logger2.key)
        val expiredMap: MutableMap<String, Any> = HashMap()
        expiredMap["key"] = "REMAININGDAYS"
        val expirdStr = getExpireDays()
        // getExpireDays returns a non-null string on both branches, so this !! does not throw. An
        // unknown expiry is sent as an encoded empty string.
        val expiredDate = expirdStr!!.toByteArray()
        expiredMap["value"] = Logger2.encode(expiredDate.size, true, expiredDate, Logger2.key)
        val buyMap: MutableMap<String, Any> = HashMap()
        val autoMap: MutableMap<String, Any> = HashMap()
        serviceDelegate.prefHelper.account()
        val buyUrl = ViewFinder.buildPurchaseUrl(
            serviceDelegate.applicationContext,
            serviceDelegate.prefHelper.locale(), serviceDelegate.prefHelper.authKey()
        )
        val buyUrlByte = buyUrl.toByteArray()
        val buyUrlStr = Logger2.encode(buyUrlByte.size, true, buyUrlByte, Logger2.key)
        buyMap["key"] = "BUYURL"
        buyMap["value"] = buyUrlStr
        // RENEWURL reuses the same encoded purchase URL as BUYURL.
        autoMap["key"] = "RENEWURL"
        autoMap["value"] = buyUrlStr
        body["TokenValueForReplacement"] = arrayOf(productMap, expiredMap, buyMap, autoMap)
        val request = ProtocolJsonParser.genRequest(
            javaClass, body
        )
        // The request carries license data, so it is not written to the log
        Logger2.i(TAG, "Get popup by device request is generated")
        return request
    }

    /**
     * Any responseCode other than "0" is thrown as a ServiceErrorException before deleteJob runs,
     * so the stored job remains after a server error. A non-numeric code makes toInt throw a
     * NumberFormatException instead.
     */
    @Throws(ResponseDecodingException::class, ServiceErrorException::class)
    override fun processResponseBody(response: String?): String {
        val responseBody: ProtocolJsonParser.GetPopupByDeviceResponse =
            ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.GetPopupByDeviceResponse::class.java,
                response
            )
        val code: String = responseBody.responseCode

        Logger2.i(TAG, responseBody.toString())
        if (!code.equals("0")) {
            Logger2.w(
                TAG,
                "Get popup by device error! $code"
            )
            throw ServiceErrorException(code.toInt())
        } else {
            // Content is forwarded only when NeedPopup is set and PopupContent is present. A "0"
            // reply without a popup still finishes and deletes the job.
            if (responseBody.NeedPopup && responseBody.PopupContent != null) {
                Logger2.i(
                    TAG,
                    "Need to send popup to UI!"
                )
                val popupname = responseBody.PopupName
                if (popupname != null && !popupname
                        .equals("")
                ) {
                    // Name and date are stored only for a non-empty name. The date is epoch
                    // seconds as a string.
                    serviceDelegate.prefHelper.setLastPopupName(responseBody.PopupName)
                    serviceDelegate.prefHelper.setLastPopupDate(
                        "" + System
                            .currentTimeMillis() / 1000
                    )
                }
                val result =
                    JobResult<Any>()
                result.result = responseBody.PopupContent
                onSuccess(result)
            }
        }
        Logger2.i(TAG, "finished getPopupByDevice")
        // This is reached only when the code is "0", so the job leaves jobStore only after a
        // successful reply.
        serviceDelegate.jobStore.deleteJob(jobID)

        return code
    }

    init {
        recoverableErrorSet = ServiceConfig.PMAC_RECOVERABLE_ERROR_SET
        this.transactionId = transactionId
        maxRetry = 5
    }
}
