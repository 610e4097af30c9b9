package app.defaults;

import lazy.LazyFactory;
import lazy.LazyValue;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    /**
     * Static, so one holder is shared by every user of Defaults.
     */
    public static final LazyValue sharedHolder = LazyFactory.create(PatternSupplier.INSTANCE);
}
