/*
 * A callback that writes an option's encoded key bytes and a value into a MessageDigest.
 */
package media.cache;

import java.security.MessageDigest;

public interface CacheKeyUpdater {
    void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
