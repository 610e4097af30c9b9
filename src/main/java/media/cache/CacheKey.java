/*
 * A contract for keys that write their identity into a MessageDigest and must keep equals and
 * hashCode consistent with it. CHARSET fixes UTF-8 for turning text into bytes.
 */
package media.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
