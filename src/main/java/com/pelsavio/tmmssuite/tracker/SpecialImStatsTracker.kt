/*
 * Counts sent and received messages for four fixed messaging app packages and periodically reports
 * the totals. countSent and countReceived ignore other packages and increment per-package counters
 * while holding the object's monitor. reportAndReset sends all eight counts to FireBaseTracker in
 * one call and then zeroes them under the same lock.
 */
package com.pelsavio.tmmssuite.tracker

import app.log.AppGlobals

object SpecialImStatsTracker {
    private var sentTalk: Int = 0
    private var sentTelegram: Int = 0
    private var sentViber: Int = 0
    private var sentSecureSms: Int = 0
    private var receivedTalk: Int = 0
    private var receivedTelegram: Int = 0
    private var receivedViber: Int = 0
    private var receivedSecureSms: Int = 0

    /**
     * Checked before locking, so calls for unrelated packages return without taking the monitor.
     */
    private val messagingPackages = setOf(
        "com.google.android.talk",
        "org.telegram.messenger",
        "com.viber.voip",
        "org.thoughtcrime.securesms"
    )
    
    /**
     * The lock keeps concurrent increments for the same package from being lost.
     */
    fun countSent(pkgName: String) {
        if (pkgName !in messagingPackages) {
            return
        }
        synchronized(this) {
            when (pkgName) {
                "com.google.android.talk" -> sentTalk++
                "org.telegram.messenger" -> sentTelegram++
                "com.viber.voip" -> sentViber++
                "org.thoughtcrime.securesms" -> sentSecureSms++
            }
        }
    }

    fun countReceived(pkgName: String) {
        if (pkgName !in messagingPackages) {
            return
        }
        synchronized(this) {
            when (pkgName) {
                "com.google.android.talk" -> receivedTalk++
                "org.telegram.messenger" -> receivedTelegram++
                "com.viber.voip" -> receivedViber++
                "org.thoughtcrime.securesms" -> receivedSecureSms++
            }
        }
    }

    /**
     * Reports first, then resets. If appContext is null or the report throws, the exception is
     * caught and the counters are left as they were, so they carry over to the next report.
     */
    fun reportAndReset() {
        try {
            val context = AppGlobals.appContext!!
            FireBaseTracker.getInstance(context).trackSpecialIMStats(
                sentTalk,
                sentTelegram,
                sentViber,
                sentSecureSms,
                receivedTalk,
                receivedTelegram,
                receivedViber,
                receivedSecureSms
            )
            // Zeroing all eight under the lock means an increment cannot interleave partway
            // through the reset.
            synchronized(SpecialImStatsTracker@this) {
                sentTalk = 0
                sentTelegram = 0
                sentViber = 0
                sentSecureSms = 0
                receivedTalk = 0
                receivedTelegram = 0
                receivedViber = 0
                receivedSecureSms = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
