package app.mitarix

import app.coroutine.EventBus
import app.log.Logger2
import app.sylaria.MitaRixChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Coroutine body that waits briefly and posts a data-change event when the list fragment
 * has not received its data yet.
 */
class AutoTriggerJob(private val fragment: MitaRixListFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 800 ms. If dataLoaded is still false, it posts an AppLog on
        // MitaRixChecker.lock, the same bus and type the list fragment subscribes to.
        delay(800L)
        if (!fragment.dataLoaded) {
            Logger2.log("auto trigger data change")
            EventBus.post(MitaRixChecker.lock, AppLog())
        }
    }
}
