package app.pkg2

/** Posted when the scan's status changes, with the counts found so far. */
class ScanStatusChangeEvent(
    @JvmField val status: Int,
    @JvmField val scannedCount: Int,
    @JvmField val malwareCount: Int,
    @JvmField val privacyCount: Int,
    @JvmField val extraCount: Int
)
