/*
 * Shares static session key strings and a key byte array, and builds the cipher holder lazily,
 * running its initializer on first access.
 */
package app.dispatch4;

import kotlin.LazyKt;
import kotlin.Lazy;

public final class CryptoConfig {
    public static String sessionKeyA;
    public static String sessionKeyB;
    public static String sessionKeyC;
    public static String sessionKeyD;
    public static byte[] secretKey;
    public static final Lazy cipherHolder;

    static {
        cipherHolder = LazyKt.lazy(CipherInitializer.instance);
    }
}
