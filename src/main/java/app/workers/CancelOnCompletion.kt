package app.workers

/**
 * Cancels the captured [call] when invoked.
 */
class CancelOnCompletion(@JvmField val call: Call, @JvmField val kind: Int) : (Throwable?) -> Unit {
    /**
     * The call is canceled whatever the cause, including null for normal completion.
     */
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
