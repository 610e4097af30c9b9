package app.locator

import app.task2.WtpHelper

/**
 * Base of the web threat protection helper ([WtpHelper]): the feature is enabled while it is
 * available. The holders hand out the one helper to callers that look it up lazily.
 */
abstract class ServiceLocator {
    abstract fun isAvailable(): Boolean

    fun isEnabled(): Boolean = isAvailable()

    /** Hands out the helper on first use. */
    class Holder {
        fun getInstance(): ServiceLocator = WtpHelper
    }

    companion object {
        @JvmField val provider = Holder()
        @JvmField val helperProvider = provider
        @JvmField val wtpHelperHolder = provider
        @JvmField val holder = provider
        @JvmField val wtpHelper = provider

        @JvmStatic
        fun getInstance(): ServiceLocator = WtpHelper
    }
}
