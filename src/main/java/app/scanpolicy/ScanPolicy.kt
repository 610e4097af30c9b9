package app.scanpolicy

/**
 * The policy values that the scan features read (ScanManager.policy): the extra rules that the
 * pre-install check applies to Google Play pages.
 */
interface ScanPolicy {
    /** Version of the extra rules; it grows whenever the rules change. */
    fun version(): Int

    /** The extra rules as JSON objects separated by "|", or null when none are set. */
    fun rules(): String?

    /** The conditions that judge whether detected results are usable, separated by "|", or null. */
    fun conditions(): String?
}
