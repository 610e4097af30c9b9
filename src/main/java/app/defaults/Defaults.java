/*
 * Exposes a singleton and a shared value that LazyKt builds once, on first access, from
 * PatternSupplier.
 */
package app.defaults;

import kotlin.LazyKt;
import kotlin.Lazy;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    public static final Lazy sharedHolder = LazyKt.lazy(PatternSupplier.INSTANCE);
}
