package bridge;

import app.log.AppGlobals;

/** Guards calls that reach app services through the application context. */
public final class BridgeUtils {
    private BridgeUtils() {
    }

    /** Throws IllegalStateException when the application context has not been set yet. */
    public static void checkBridge() {
        if (AppGlobals.appContext == null) {
            throw new IllegalStateException("application context is not set");
        }
    }
}
