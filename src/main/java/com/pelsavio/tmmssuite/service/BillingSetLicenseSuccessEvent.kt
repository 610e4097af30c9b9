package com.pelsavio.tmmssuite.service

/** The license server accepted the purchase identified by [orderId]. */
class BillingSetLicenseSuccessEvent(val orderId: String?)
