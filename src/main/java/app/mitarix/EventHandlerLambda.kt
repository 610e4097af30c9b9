/*
 * Event callback created by MitaRixViewModel. Mode 0 handles an AppLockPage: it builds a fresh
 * MitaRixBuckets, passes the current pending, fixed and ignored lists through filterIgnoredItems
 * with the event key, and posts the result. Every other mode starts background work.
 */
package app.mitarix

import app.sylaria.ActionItem
import app.sylaria.MitaRixBuckets

class EventHandlerLambda(
    private val owner: MitaRixViewModel,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException for any other type; mode 0 is only subscribed
                // to AppLockPage.
                val event = p1 as AppLockPage
                val newState = MitaRixBuckets()
                val liveData = owner.events
                val key = event.key

                // With no LiveData value yet, null reaches filterIgnoredItems, which returns an
                // empty list, so each bucket of the new state ends up empty.
                val currentState = liveData.getValue() as MitaRixBuckets?
                newState.pendingItems.addAll(
                    MitaRixViewModel.filterIgnoredItems(owner, key, currentState?.pendingItems as ArrayList<ActionItem>?)
                )

                val currentState2 = liveData.getValue() as MitaRixBuckets?
                newState.fixedItems.addAll(
                    MitaRixViewModel.filterIgnoredItems(owner, key, currentState2?.fixedItems as ArrayList<ActionItem>?)
                )

                val currentState3 = liveData.getValue() as MitaRixBuckets?
                newState.ignoredItems.addAll(
                    MitaRixViewModel.filterIgnoredItems(owner, key, currentState3?.ignoredItems as ArrayList<ActionItem>?)
                )

                // postValue may be called off the main thread; observers receive the new buckets
                // later on the main thread.
                liveData.postValue(newState)
            }
            else -> {
                owner.startBackgroundWork()
            }
        }
    }
}
