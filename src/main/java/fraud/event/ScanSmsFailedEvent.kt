package fraud.event

/** The SMS query for [hash] failed; [networkError] tells a network failure from other errors. */
class ScanSmsFailedEvent(@JvmField val hash: String?, @JvmField val networkError: Boolean) {
    override fun toString(): String = "ScanSmsFailedEvent(networkError=$networkError)"
}
