package app.callblock3

/**
 * Posted on the event bus when a device lock starts: whether it came from the portal, from
 * uninstall protection or from a SIM change.
 */
class AccountSettingsHelper(
    @JvmField val portalLock: Boolean,
    @JvmField val uninstallLock: Boolean,
    @JvmField val simLock: Boolean
)
