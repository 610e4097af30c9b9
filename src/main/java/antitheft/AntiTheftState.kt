package antitheft

import java.util.concurrent.atomic.AtomicBoolean

/** Process-wide state of the remote device lock and its lock screen. */
object AntiTheftState {
    /** A lock is being applied or is in force. */
    @JvmField
    @Volatile
    var isLocking = false

    /** The current lock was started by the uninstall protection. */
    @JvmField
    @Volatile
    var lockedByUninstall = false

    /** Set once the device has been unlocked again. */
    @JvmField
    val unlocked = AtomicBoolean(false)

    /** The lock screen has been started. */
    @JvmField
    val started = AtomicBoolean(false)

    /** The lock screen is closing. */
    @JvmField
    val isLeaving = AtomicBoolean(false)

    /** The lock screen offers the emergency call button. */
    @JvmField
    @Volatile
    var emergencyCallEnabled = true

    /** Debug details are shown on the lock screen. */
    @JvmField
    @Volatile
    var debugVisible = false
}
