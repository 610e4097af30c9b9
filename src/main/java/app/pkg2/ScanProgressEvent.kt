package app.pkg2

/**
 * Posted while a scan runs: percent done, the package or file being scanned, how many items are
 * done of the total, and the running counts of malware, privacy risks and PUA found.
 */
class ScanProgressEvent(
    @JvmField val progress: Int,
    @JvmField val fileName: String?,
    @JvmField val appName: String?,
    @JvmField val scannedCount: Int,
    @JvmField val totalCount: Int,
    @JvmField val malwareCount: Int,
    @JvmField val privacyCount: Int,
    @JvmField val extraCount: Int
)
