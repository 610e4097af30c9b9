/*
 * Runs as a coroutine block that IntroPriceCountdown launches on the main dispatcher each tick.
 * Each character is mapped through IntroPricePopActivity.digitImageRes to a drawable, which is set
 * on one of the binding's six ImageViews.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import kotlinx.coroutines.CoroutineScope

/** Shows the six digits of an "HHmmss" countdown string as images. */
class IntroPriceDigitsUpdate(val activity: IntroPricePopActivity, val time: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A string shorter than six characters or a failing lookup throws. The exception is
        // printed, and the images after that point keep their previous digits.
        try {
            this.activity.binding.hourTensImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[0]))
            this.activity.binding.hourOnesImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[1]))
            this.activity.binding.minuteTensImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[2]))
            this.activity.binding.minuteOnesImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[3]))
            this.activity.binding.secondTensImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[4]))
            this.activity.binding.secondOnesImage.setImageResource(IntroPricePopActivity.digitImageRes(this.activity, this.time[5]))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
