/*
 * Suspends for one second, then finishes the given OOT promotion activity.
 */
package dialog.listeners

import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import kotlinx.coroutines.delay

class OotFinishDelayFirst(private val activity: OOTPromotionActivity) {

    suspend fun run() {
        delay(1_000)
        activity.finish()
    }
}
