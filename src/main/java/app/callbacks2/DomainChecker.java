/*
 * Lets concurrent callers asking about the same domain share one reputation lookup. acquire finds
 * or creates the domain's DomainChecker in the static instances map under lock and counts the new
 * user. check then submits the URL at most once per instance, under the instance's own monitor,
 * and every caller gets the stored result. Each check call drops the count, and at zero the domain
 * is removed so a later acquire starts a fresh lookup.
 */
package app.callbacks2;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.locator.ServiceLocator;
import app.log.Logger2;
import app.task2.UrlChecker;
import app.task2.WtpHelper;
import reputation.ReputationDetail;

public final class DomainChecker {
    public static final Object lock = new Object();
    public static final HashMap instances = new HashMap();
    public String domain;
    public int port;
    public boolean checked;
    public ReputationDetail result;
    public AtomicInteger refCount;

    public static void clearAll() {
        synchronized (lock) {
            instances.clear();
        }
    }

    // Shares one checker per domain; it is dropped once its last user is done.
    public static ReputationDetail acquire(int port, String domain) {
        DomainChecker checker;
        synchronized (lock) {
            if (instances.containsKey(domain)) {
                Logger2.log("DomainChecker", "get alive DomainChecker for ".concat(domain));
                checker = (DomainChecker) instances.get(domain);
                checker.refCount.getAndIncrement();
            } else {
                checker = new DomainChecker();
                checker.port = -1;
                checker.refCount = new AtomicInteger(1);
                checker.checked = false;
                checker.domain = domain;
                // A new checker always builds its URL for port 443; the port argument of acquire
                // is handed to check as its uid instead.
                checker.port = 443;
                instances.put(domain, checker);
            }
        }
        // Runs outside the static lock, so lookups for different domains can proceed in parallel.
        return checker.check(port);
    }

    public static void release(String domain) {
        synchronized (lock) {
            instances.remove(domain);
        }
    }

    public final ReputationDetail check(int uid) {
        synchronized (this) {
            // Callers arriving during a submission block on this monitor until it returns, then
            // find checked set and reuse the shared result.
            if (!checked) {
                checked = true;
                WtpHelper helper = (WtpHelper) ServiceLocator.helperProvider.getInstance();
                helper.getClass();
                String urlPrefix = VpnUtil.getUrlPrefix(port);
                String url = urlPrefix + domain;
                result = UrlChecker.INSTANCE.submitUrl(
                        url, VpnUtil.systemUid, true, port,
                        true, VpnUtil.getSchemeType(port),
                        VpnUtil.getPackageForUid(uid), false);
            }
        }
        // Example: two callers acquire, so the count goes 1 then 2; the first check leaves 1, and
        // the second leaves 0 and removes the entry.
        int refs = refCount.decrementAndGet();
        if (refs <= 0) {
            Logger2.log("DomainChecker", "remove DomainChecker for " + domain + ", ref: " + refCount.get());
            release(domain);
        }
        return result;
    }
}
