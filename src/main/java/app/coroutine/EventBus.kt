package app.coroutine

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The app's in-process event bus. A subscription ties a handler to an event class and to a Job:
 * it receives every posted event of that class (or a subclass) until the job completes or is
 * cancelled. A subscription made with a context gets its events on that context.
 */
open class EventBus {

    private class Subscription(
        val job: Job?,
        val eventClass: Class<*>?,
        val context: CoroutineContext?,
        val handler: (Any?) -> Any?
    )

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    @Suppress("UNCHECKED_CAST")
    private fun add(job: Job?, eventClass: Class<*>?, context: CoroutineContext?, handler: (Nothing) -> Any?) {
        val subscription = Subscription(job, eventClass, context, handler as (Any?) -> Any?)
        subscriptions.add(subscription)
        job?.invokeOnCompletion { subscriptions.remove(subscription) }
    }

    /** Subscribes [handler] to events of [eventClass] for as long as [job] is active. */
    fun <T> subscribe(job: Job? = null, eventClass: Class<T>, handler: (T) -> Any?) =
        add(job, eventClass, null, handler)

    fun <T> subscribe(job: Job? = null, eventType: Class<T>, context: CoroutineContext? = null, onEvent: (T) -> Any?) =
        add(job, eventType, context, onEvent)

    fun <T> register(job: Job?, eventClass: Class<T>, handler: (T) -> Any?) = add(job, eventClass, null, handler)

    /** Registers [handler] for every event, delivered on [context]. */
    fun register(context: CoroutineContext, handler: (Any?) -> Any?) = add(null, null, context, handler)

    fun <T> observe(job: Job?, eventClass: Class<T>, handler: (T) -> Any?) = add(job, eventClass, null, handler)

    /** Delivers [event] to each live subscription of a matching class. */
    fun post(event: Any) {
        for (subscription in subscriptions) {
            if (subscription.job?.isActive == false) continue
            if (subscription.eventClass != null && !subscription.eventClass.isInstance(event)) continue
            val context = subscription.context
            if (context == null) {
                subscription.handler(event)
            } else {
                CoroutineScope(context).launch { subscription.handler(event) }
            }
        }
    }

    /** Posts [event] from a coroutine on [context]. */
    fun post(context: CoroutineContext, event: Any) {
        CoroutineScope(context).launch { post(event) }
    }

    companion object {
        /** The app-wide bus, made on first use. */
        @JvmField
        val lazyInstance: Lazy<EventBus> = lazy { EventBus() }

        @JvmField
        val instanceHolder: Lazy<EventBus> = lazyInstance

        private val shared: EventBus
            get() = lazyInstance.value

        @JvmStatic
        fun getDefault(): EventBus = shared

        @JvmStatic
        fun getDefaultBus(): EventBus = shared

        @JvmStatic
        fun getInstance(): EventBus = shared

        @JvmStatic
        fun post(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun postDefault(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun postEvent(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun send(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun dispatch(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun publish(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun onError(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun sendRxBusEvent(bus: EventBus, event: Any) = bus.post(event)

        /** Subscribes [handler] to every event on [bus]. */
        @JvmStatic
        fun subscribe(bus: EventBus, handler: (Any?) -> Any?) = bus.add(null, null, null, handler)

        @JvmStatic
        fun init(bus: EventBus, handler: (Any?) -> Any?) = bus.add(null, null, null, handler)

        /** The mask is the caller's default-argument bit set; a null job subscribes for good. */
        @JvmStatic
        fun <T> subscribe(bus: EventBus, job: Job?, context: CoroutineContext?, eventClass: Class<T>, handler: (T) -> Any?, mask: Int) =
            bus.add(job, eventClass, context, handler)

        @JvmStatic
        fun <T> subscribe(bus: EventBus, job: Job?, clazz: Class<T>, callback: (T) -> Any?) =
            bus.add(job, clazz, null, callback)

        @JvmStatic
        @JvmName("subscribeEvent")
        fun <T> subscribe(bus: EventBus, job: Job?, eventClass: Class<T>, onEvent: (T) -> Any?, context: CoroutineContext? = null) =
            bus.add(job, eventClass, context, onEvent)
    }
}
