/*
 * Runtime exception that pairs an int callback identifier with the throwable it wraps; getCause
 * returns the stored field, which is the same cause handed to super.
 */
package app.database;

public final class DatabaseCallbackException extends RuntimeException {
    public final Throwable cause;
    public final int callbackName;

    public DatabaseCallbackException(int callbackName, Throwable cause) {
        super(cause);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callbackName, "callbackName");
        this.callbackName = callbackName;
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
