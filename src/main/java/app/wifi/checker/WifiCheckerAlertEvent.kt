/*
 * Immutable holder for a Wi-Fi checker alert's flags and issuer details.
 */
package app.wifi.checker

data class WifiCheckerAlertEvent(
    val status: Boolean,
    val mitmType: String?,
    val issuer: String?,
    val isCaptivePortal: Boolean,
    val isInterAccess: Boolean,
    val isEncrypt: Boolean
)
