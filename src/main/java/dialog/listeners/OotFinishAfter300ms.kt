/*
 * Suspends for 300 ms, then finishes the given OOT promotion activity.
 */
package dialog.listeners

import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import kotlinx.coroutines.delay

class OotFinishAfter300ms(private val activity: OOTPromotionActivity) {
    suspend fun run() {
        delay(300L)
        activity.finish()
    }
}
