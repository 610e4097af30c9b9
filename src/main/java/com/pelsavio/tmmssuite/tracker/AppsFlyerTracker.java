package com.pelsavio.tmmssuite.tracker;

/**
 * The AppsFlyer tracker. Its class monitor serialises AppsFlyer events: BillingManager logs a
 * purchase's af_purchase event while holding it.
 */
public final class AppsFlyerTracker {
    private AppsFlyerTracker() {
    }
}
