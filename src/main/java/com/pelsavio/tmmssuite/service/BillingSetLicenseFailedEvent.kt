package com.pelsavio.tmmssuite.service

/** The license server refused the purchase identified by [orderId]. */
class BillingSetLicenseFailedEvent(
    val orderId: String?,
    val respCode: String?,
    val respError: String?,
    val jobId: String?,
    val receiptData: String?
)
