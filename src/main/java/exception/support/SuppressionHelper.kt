package exception.support

import java.lang.reflect.Method
import strategy.ReflectionSuppressionStrategy
import strategy.SuppressionStrategy

/**
 * Helper for adding suppressed exceptions through reflection on [Throwable].
 */
open class SuppressionHelper {
    constructor()

    constructor(i: Int)

    /**
     * Adds [exception] to the suppressed exceptions of [cause] by calling
     * Throwable.addSuppressed through reflection, if that method was found.
     *
     * @param cause where to add the suppressed exception information
     * @param exception the exception to suppress.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found this call does nothing, so the exception is silently
        // dropped instead of raising.
        SuppressMethodCache.addSuppressedMethod
            ?.invoke(cause, exception)
    }

    /**
     * Creates the default [SuppressionStrategy].
     */
    open fun createDelegate(): SuppressionStrategy {
        return ReflectionSuppressionStrategy()
    }

    object SuppressMethodCache {
        @JvmField
        val addSuppressedMethod: Method?

        private const val ADD_SUPPRESSED = "addSuppressed"

        init {
            var addSuppressed: Method? = null

            // getMethods returns only public methods, inherited ones included.
            val throwableMethods = Throwable::class.java.methods
            for (m in throwableMethods) {
                if (ADD_SUPPRESSED == m.name) {
                    val parmTypes = m.parameterTypes
                    // Only an overload with exactly one parameter is considered; a parameter typed
                    // as a Throwable subclass does not match below.
                    val addSuppressedParm = if (parmTypes.size == 1) parmTypes[0] else null
                    if (Throwable::class.java == addSuppressedParm) {
                        addSuppressed = m
                        break
                    }
                }
            }

            // Also scans for getSuppressed; the match is not kept.
            for (m in throwableMethods) {
                if ("getSuppressed" == m.name) {
                    break
                }
            }

            // Stays null when nothing matched; the scan runs once, on first use of this object.
            addSuppressedMethod = addSuppressed
        }

    }
}
