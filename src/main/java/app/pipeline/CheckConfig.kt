package app.pipeline

/**
 * Settings of one URL check, handed through every [StepHandler] of the pipeline. The writers name
 * the constructor values; the steps read them under the names they were written for.
 */
class CheckConfig(
    @JvmField val canBlock: Boolean,
    @JvmField val promptMessage: String?,
    @JvmField val flags: Int,
    @JvmField val useCloudQuery: Boolean,
    @JvmField val forceAllow: Boolean,
    @JvmField val timeoutMs: Int,
    @JvmField val trustNotificationBar: Boolean
) {
    /** Second URL form matched against the exception and black lists. */
    val pattern: String? get() = promptMessage

    /** Rating-server timeout, the third value (10000 ms from the accessibility checks). */
    val timeout: Int get() = flags

    val deviceType: Int get() = timeoutMs

    val useRatingServer: Boolean get() = useCloudQuery

    val forceCheck: Boolean get() = forceAllow

    /** True for checks from a browser page (those that may block), false for notifications. */
    val use4Browser: Boolean get() = canBlock

    val exemptCode71: Boolean get() = trustNotificationBar
}
