package app.callblock3

/**
 * Asks the anti-theft handler to lock the device: where the lock came from (portal, uninstall
 * protection or a SIM change), whether the uninstall lock is skipped and whether an alert shows.
 */
class SyncRequest(
    @JvmField val fromPortal: Boolean,
    @JvmField val fromUninstall: Boolean,
    @JvmField val fromSim: Boolean,
    @JvmField val skipUninstallLock: Boolean,
    @JvmField val showAlert: Boolean
)
