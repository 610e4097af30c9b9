/*
 * Keeps in-memory usage counts for browser URLs, VPN URLs, IM apps and hosts, and ClientHello
 * events, and reportTrackerStats sends them all to FireBaseTracker and then zeroes them. The int
 * counters and the maps are changed only inside blocks locked on TrackerCounters.class. The static
 * synchronized report method takes that same monitor, so a count made through these methods never
 * interleaves with a report. No method here increments the ClientHello AtomicIntegers;
 * reportTrackerStats zeroes them separately from resetCounters.
 */
package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TrackerCounters {
    public static int browserUrlCount = 0;
    public static int browserUrlMarkedCount = 0;

    public static int browserUrlLocalCount = 0;

    public static int browserUrlRemoteCount = 0;

    // VPN 模式
    public static int vpnUrlCount = 0;
    public static int vpnUrlMatchCount = 0;
    public static int vpnUrlBlockCount = 0;

    // VPN ClientHello
    public static final AtomicInteger vpnClientHelloCount = new AtomicInteger(0);
    /**
     * Atomic rather than lock-guarded, and resetCounters leaves them untouched.
     */
    public static final AtomicInteger vpnClientHelloRetryCount = new AtomicInteger(0);

    // IM 模块统计
    public static final HashMap imAppCounts = new HashMap();
    /**
     * Raw maps from a host or app name to its Integer count; HashMap accepts a null key, so a null
     * name is counted under null.
     */
    public static final HashMap imHostCounts = new HashMap();

    public static void resetCounters() {
        synchronized (TrackerCounters.class) {
            browserUrlCount = 0;
            browserUrlMarkedCount = 0;

            browserUrlLocalCount = 0;
            browserUrlRemoteCount = 0;

            vpnUrlCount = 0;
            vpnUrlBlockCount = 0;
            vpnUrlMatchCount = 0;

            imAppCounts.clear();
            imHostCounts.clear();
        }
    }

    /**
     * Count browser or VPN urls
     */
    public static void countBrowserUrl(boolean isVPN, boolean isMarked) {
        // For VPN traffic isMarked is ignored; only browser URLs count marks.
        synchronized (TrackerCounters.class) {
            if (isVPN) {
                vpnUrlCount++;
            } else {
                browserUrlCount++;
                if (isMarked) {
                    browserUrlMarkedCount++;
                }
            }
        }
    }

    public static void countImHost(String host) {
        synchronized (TrackerCounters.class) {
            // A first sighting stores 1 and each later one replaces the entry with count + 1, so a
            // host seen three times maps to 3.
            Integer count = (Integer) imHostCounts.get(host);
            if (count != null) {
                count = Integer.valueOf((count.intValue() + 1));
            } else {
                count = Integer.valueOf(1);
            }
            imHostCounts.put(host, count);
        }
    }

    public static void countImApp(String app) {
        synchronized (TrackerCounters.class) {
            Integer count = (Integer) imAppCounts.get(app);
            if (count != null) {
                count = Integer.valueOf((count.intValue() + 1));
            } else {
                count = Integer.valueOf(1);
            }
            imAppCounts.put(app, count);
        }
    }

    /**
     * isBlock true counts a VPN block; false increments browserUrlRemoteCount.
     */
    public static void countBrowserUrlExtra(boolean isBlock) {
        synchronized (TrackerCounters.class) {
            if (isBlock) {
                vpnUrlBlockCount++;
            } else {
                browserUrlRemoteCount++;
            }
        }
    }

    /**
     * inLocal true counts a VPN match; false increments browserUrlLocalCount.
     */
    public static void countVpnUrlMatch(boolean inLocal) {
        synchronized (TrackerCounters.class) {
            if (inLocal) {
                vpnUrlMatchCount++;
            } else {
                browserUrlLocalCount++;
            }
        }
    }

    /**
     * static synchronized locks TrackerCounters.class, so the synchronized block inside
     * resetCounters re-enters a lock already held.
     */
    public static synchronized void reportTrackerStats(Context context) {
        FireBaseTracker.getInstance(context).trackBrowserUrlInfo(browserUrlCount, browserUrlMarkedCount, browserUrlLocalCount, browserUrlRemoteCount);
        FireBaseTracker.getInstance(context).trackVpnUrlInfo(vpnUrlCount, vpnUrlMatchCount, vpnUrlBlockCount);
        FireBaseTracker.getInstance(context).trackImInfo(imAppCounts, imHostCounts);
        resetCounters();

        // Read after resetCounters, straight from the atomics, and zeroed with set(0) because
        // resetCounters does not touch them.
        FireBaseTracker.getInstance(context).trackVpnClientHelloInfo(vpnClientHelloCount.get(), vpnClientHelloRetryCount.get());

        vpnClientHelloCount.set(0);
        vpnClientHelloRetryCount.set(0);
    }
}
