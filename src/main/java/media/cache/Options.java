/*
 * Holds per-request option values in a CachedHashMap keyed by Option and adds them to a cache-key
 * digest. get falls back to an option's own default when no value is set, and equality and hash
 * depend only on the map contents.
 */
package media.cache;

import E1.CachedHashMap;

import java.security.MessageDigest;

public final class Options implements CacheKey {
    public final CachedHashMap values = new CachedHashMap();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Walks the map by index, so the digest follows the map's entry order. For each entry, the
        // option's own updater receives the UTF-8 key bytes and the stored value.
        for (int index = 0; index < this.values.size; ++index) {
            Option option = (Option) this.values.keyAt(index);
            Object value = this.values.valueAt(index);
            CacheKeyUpdater updater = option.updater;
            // Encodes the key once and keeps it on the Option, so later digests reuse the same
            // array.
            if (option.keyBytes == null) {
                option.keyBytes = option.key.getBytes(CHARSET);
            }

            updater.update(option.keyBytes, value, messageDigest);
        }

    }

    public final Object get(Option option) {
        // containsKey is checked first, so an option explicitly mapped to null returns null. Only
        // an option that is absent from the map returns option.value.
        return this.values.containsKey(option) ? this.values.getOrDefault(option, null) : option.value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return this.values.equals(other.values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Options{");
        builder.append("values=");
        builder.append(this.values);
        builder.append("}");
        return builder.toString();
    }
}
