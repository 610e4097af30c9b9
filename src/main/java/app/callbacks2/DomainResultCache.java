/*
 * Static synchronized helpers that cache domain reputation results in a 1000-entry LruCache2 keyed
 * by root domain, and track bursts of checks per uid. putResult and getResult both pass through
 * toRootDomain, so subdomains of one site share an entry.
 */
package app.callbacks2;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.log.LruCache2;
import reputation.ReputationInfo;

public abstract class DomainResultCache {
    public static final LruCache2 resultCache = new LruCache2(1000, true);
    public static final SparseArray lastCheckTimes = new SparseArray();
    public static final SparseIntArray hitCounts = new SparseIntArray();

    public static synchronized void putResult(String domain, ReputationInfo result) {
        // Domains containing this literal are never stored.
        boolean contains = domain.contains("winshipway.com");
        if (!contains) {
            String rootDomain = toRootDomain(domain);
            resultCache.put(rootDomain, result);
        }
    }

    public static synchronized ReputationInfo getResult(String domain) {
        String key = toRootDomain(domain);
        return (ReputationInfo) resultCache.get(key);
    }

    // Limited once a uid gets more than four checks each within 200 ms of the previous one.
    public static synchronized boolean isRateLimited(int uid) {
        boolean z = false;
        // Negative uids are neither recorded nor limited.
        if (uid >= 0) {
            long now = System.currentTimeMillis();
            long last = ((Long) lastCheckTimes.get(uid, 0L)).longValue();
            int count = hitCounts.get(uid, 0);
            // Example: a first call resets count to 0, five more calls each within 200 ms of the
            // previous raise it to 1 through 5, and the one reaching 5 is the first limited; any
            // gap over 200 ms resets it.
            if (now - last <= 200) {
                count++;
                if (count > 4) {
                    z = true;
                }
            } else {
                count = 0;
                z = false;
            }
            lastCheckTimes.put(uid, now);
            hitCounts.put(uid, count);
        }
        return z;
    }

    // Keeps the last two labels, or the last three when the second-level label is short (e.g. co.uk).
    public static String toRootDomain(String domain) {
        String[] parts = domain.split("\\.");
        int len = parts.length;
        if (len >= 3) {
            String sld = parts[len - 2];
            int slen = sld.length();
            if (slen > 3) {
                return parts[len - 2] + "." + parts[len - 1];
            }
            return parts[len - 3] + "." + parts[len - 2] + "." + parts[len - 1];
        }
        return domain;
    }
}
