package hub.config;

import com.tencent.mmkv.MMKV;

public abstract class HubFeatureFlags {
    public static final MMKV store = MMKV.mmkvWithID("hub_mmkv");

    /**
     * Both flags read false when the key has never been written.
     */
    public static final boolean isIncludingCallBlock() {
        return store.getBoolean("is_including_callblock", false);
    }

    public static final boolean isIncludingIdp() {
        return store.getBoolean("is_including_idp", false);
    }

    /** Set by the license response for SAGA channel SKUs; false until then. */
    public static final boolean isSagaEnabled() {
        return store.getBoolean("is_saga", false);
    }
}
