/*
 * Suspends for one second, then finishes the given OOT promotion activity.
 */
package dialog.listeners

import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import kotlinx.coroutines.delay

class OotFinishDelaySecond(private val activity: OOTPromotionActivity) {
    suspend fun run() {
        delay(1000)
        activity.finish()
    }
}
