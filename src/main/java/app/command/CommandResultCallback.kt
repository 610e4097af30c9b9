/*
 * Four shared instances act as result callbacks, picked by a private type code: codes 0 to 2
 * ignore their argument, and code 3 treats it as a Throwable, logs and prints it, then posts
 * LoginSuccessEvent("-1") on the event bus.
 */
package app.command

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.packages.LoginSuccessEvent

class CommandResultCallback private constructor(private val type: Int) : (Any?) -> Unit {
    companion object {
        @JvmField
        val ON_ACCEPTED = CommandResultCallback(0)
        @JvmField
        val ON_ERROR_QUIET = CommandResultCallback(1)
        @JvmField
        val ON_ERROR_SILENT = CommandResultCallback(2)
        @JvmField
        val ON_REGISTER_FAILED = CommandResultCallback(3)
    }

    override fun invoke(p1: Any?) {
        when (type) {
            0 -> { /* Accepted command. Nothing to do. */ }
            1 -> { /* Error. Do nothing. */ }
            2 -> { /* Error. Do nothing. */ }
            else -> {
                // Only the type-3 instance gets here; an argument that is not a Throwable makes
                // this cast throw.
                val e = p1 as Throwable
                Logger2.info("RegisterDestinationIdFailEvent_ERROR", "error: $e")
                e.printStackTrace()
                val event = LoginSuccessEvent("-1")
                EventBus.post(EventBusHolder.scope(), event)
            }
        }
    }
}
