/*
 * Suspends for 500 ms, then finishes the given OOT promotion activity.
 */
package dialog.listeners

import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import kotlinx.coroutines.delay

class OotFinishAfter500ms(private val activity: OOTPromotionActivity) {
    suspend fun run() {
        delay(500)
        activity.finish()
    }
}
