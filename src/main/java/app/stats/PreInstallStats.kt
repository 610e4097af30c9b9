package app.stats

/**
 * Counts Play pre-install scan requests that failed in a row; PreInstallScanTask reports a
 * non-fatal exception at 5 and starts again from 0, and any good answer resets it.
 */
object PreInstallStats {
    @JvmField
    var counter = 0
}
