package events

/** The app's event bus, under the name some callers use. */
typealias AppEventBus = app.coroutine.EventBus
