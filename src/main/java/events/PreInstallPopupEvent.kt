package events

/**
 * Asks for the pre-install scan popup for an app being installed (enabled), or for the popup to
 * be closed (not enabled).
 */
class PreInstallPopupEvent(
    @JvmField val enabled: Boolean,
    @JvmField val packageName: String?,
    @JvmField val appName: String?
)
