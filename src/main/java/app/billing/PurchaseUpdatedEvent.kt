package app.billing

/** Posted on the app bus by BillingManager: the store reported new or changed purchases, before each of them is processed. */
class PurchaseUpdatedEvent
