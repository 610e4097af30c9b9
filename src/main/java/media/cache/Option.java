/*
 * A named option whose identity is its key alone. value serves as the default, and updater writes
 * the key with a chosen value into a cache digest. keyBytes holds the key's UTF-8 bytes once
 * Options.updateDigest has filled it in.
 */
package media.cache;

import android.text.TextUtils;

import Fa.BoundedCache;

import strings.StringUtils2;

public final class Option {
    public static final BoundedCache NO_OP_UPDATER = new BoundedCache(18);
    public final String key;
    public final Object value;
    public final CacheKeyUpdater updater;
    /**
     * Volatile, so an array written by one thread is visible to the others. Two threads using the
     * option for the first time may both encode the key, which gives equal bytes.
     */
    public volatile byte[] keyBytes;

    public Option(String key, Object value, CacheKeyUpdater updater) {
        // TextUtils.isEmpty rejects both null and "", so every constructed Option has a non-empty
        // key that equals and hashCode can rely on.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        } else {
            this.key = key;
            this.value = value;
            this.updater = updater;
        }
    }


    /**
     * Uses NO_OP_UPDATER as the updater. Note that the value comes before the key in the argument
     * order.
     */
    public static Option of(Object value, String key) {
        return new Option(key, value, NO_OP_UPDATER);
    }


    @Override
    public final boolean equals(Object o) {
        if (o instanceof Option) {
            Option other = (Option) o;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return StringUtils2.appendToString(new StringBuilder("Option{key='"), this.key, "'}");
    }
}
