package app.trust

/**
 * The list of trusted domains that the VPN connection checker (CheckerAdapter) reads under a lock
 * on this class. While it is null or empty, no domain is trusted.
 */
object TrustedDomains {
    @JvmField
    var domains: MutableSet<String>? = null
}
