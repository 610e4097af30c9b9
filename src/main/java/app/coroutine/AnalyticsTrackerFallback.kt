package app.coroutine

/**
 * The second, analytics-side bus: callers post each event here after posting it on the app's
 * main [EventBus], so analytics subscribers get it too. Same delivery rules as [EventBus].
 */
class AnalyticsTrackerFallback : EventBus() {

    companion object {
        /** The app-wide analytics bus, made on first use. */
        @JvmField
        val lazyInstance: Lazy<AnalyticsTrackerFallback> = lazy { AnalyticsTrackerFallback() }

        @JvmStatic
        fun getInstance(): AnalyticsTrackerFallback = lazyInstance.value

        @JvmStatic
        fun track(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun post(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun send(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun dispatch(bus: EventBus, event: Any) = bus.post(event)

        @JvmStatic
        fun onError(bus: EventBus, event: Any) = bus.post(event)

        /** Subscribes [handler] to every event posted on [bus]. */
        @JvmStatic
        fun register(bus: EventBus, handler: (Any?) -> Any?) = bus.subscribe(null, Any::class.java, handler)
    }
}
