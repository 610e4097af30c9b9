/*
 * Creates a new DebugActivityCallbacks on each call and serves as the lazy initializer in
 * DebugOverlayState.
 */
package app.debugtools

object CallbacksFactory : () -> DebugActivityCallbacks {
    override fun invoke(): DebugActivityCallbacks {
        return DebugActivityCallbacks()
    }
}
