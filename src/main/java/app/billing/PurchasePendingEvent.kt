package app.billing

/** Posted on the app bus by BillingManager: a store purchase is pending payment; no license is requested for it yet. */
class PurchasePendingEvent
