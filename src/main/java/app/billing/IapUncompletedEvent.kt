package app.billing

/** Posted on the app bus by BillingManager: a store purchase arrived while no account is signed in, so its license was not requested. */
class IapUncompletedEvent
