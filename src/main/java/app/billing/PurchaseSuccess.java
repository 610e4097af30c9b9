package app.billing;

/** Posted on the event bus when a store purchase has gone through. */
public final class PurchaseSuccess {
}
