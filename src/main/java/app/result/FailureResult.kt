package app.result

import java.io.Serializable

/**
 * A failed result: ViewUtils.createFailure wraps the exception and ViewUtils.throwOnFailure throws it again.
 */
class FailureResult(@JvmField val exception: Throwable) : Serializable
