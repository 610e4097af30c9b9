package app.billing;

/** Posted on the event bus when a store purchase fails, with the billing response code. */
public final class PurchaseError {

    public final int errorCode;

    public PurchaseError(int errorCode) {
        this.errorCode = errorCode;
    }
}
