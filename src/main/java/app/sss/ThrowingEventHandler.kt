package app.sss

object ThrowingEventHandler : (Any) -> Unit {
    /**
     * Always throws, whatever the event; the event is never inspected.
     */
    override fun invoke(event: Any) {
        // Every non-null event is rejected.
        throw ClassCastException()
    }
}
