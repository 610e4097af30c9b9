/*
 * Counts down an intro price offer once a second while its activity is marked resumed. Elapsed
 * time is clamped to the A/B test duration, and the remaining time is handed as an HHmmss string
 * to IntroPriceDigitsUpdate on the main thread. The remaining seconds are also stored on the
 * activity for its own use.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import app.billing.IntroPricePopChecker
import tls.platform.AppScope

import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IntroPriceCountdown(val startTime: Long, val activity: IntroPricePopActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        this.activity.resumed = true
        var start = this.startTime
        // Runs until activity.resumed becomes false or, after the update, elapsed reaches one day
        // in milliseconds. Because elapsed is clamped to the duration, that second exit is reached
        // only when the duration is at least a day.
        while (this.activity.resumed) {
            val currentTimeMillis = System.currentTimeMillis()
            // A start time in the future means the clock went back: restart the offer from now
            if (currentTimeMillis < start) {
                IntroPricePopChecker.store?.encode("specialOfferStartTime", currentTimeMillis)
                start = currentTimeMillis
            }
            var elapsed = currentTimeMillis - start
            val introPricePopDurationInMillis = ABTest.getIntroPricePopDurationInMillis()
            if (elapsed > introPricePopDurationInMillis) {
                elapsed = introPricePopDurationInMillis
            }
            // Example: a duration of 86400000 and an elapsed time of 3723000 give 82677 s, which
            // formats as 22, 57, 57, or "225757".
            val remainingSeconds = (ABTest.getIntroPricePopDurationInMillis() - elapsed) / 1000L
            this.activity.purchaseTime = remainingSeconds
            // The loading flag guards the page-shown event so it is tracked once per activity,
            // with the remaining seconds from the first tick.
            if (!this.activity.loading) {
                this.activity.loading = true
                FireBaseTracker.getInstance(this.activity).trackIntroPricePageShown(this.activity.intent.getStringExtra("k_from"), this.activity.intent.getStringExtra("k_sku"), remainingSeconds)
            }
            val hours = remainingSeconds / 3600
            val minutes = remainingSeconds % 3600 / 60
            val seconds = remainingSeconds % 60
            val time = String.format("%02d%02d%02d", hours, minutes, seconds)
            AppScope.get().launch(Dispatchers.Main.immediate, block = IntroPriceDigitsUpdate(this.activity, time))
            if (elapsed >= 86400000L) {
                break
            }
            delay(1000L)
        }
    }
}
