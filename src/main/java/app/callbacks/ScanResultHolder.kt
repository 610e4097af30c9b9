package app.callbacks

/**
 * What ScanPostTask learns while writing one result (the stored record id, whether the result
 * was trusted for privacy and whether new privacy findings lifted that trust), handed on to the
 * real-time alerts.
 */
class ScanResultHolder(val kind: Int) {
    var recordId: Any? = null
    var trustedPrivacy: Boolean = false
    var privacyUpdated: Boolean = false
}
