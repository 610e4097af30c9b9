package exception.support

/**
 * Adds a suppressed exception to a throwable where the platform can: the base version, for
 * platforms without Throwable.addSuppressed (Android below API 19), calls it by reflection when
 * present and otherwise drops the suppressed exception.
 */
open class SuppressHelper(@JvmField val kind: Int) {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(cause, exception)
        } catch (e: ReflectiveOperationException) {
            // no addSuppressed on this platform: the suppressed exception is dropped
        }
    }
}
