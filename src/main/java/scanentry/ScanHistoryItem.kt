package scanentry

/**
 * One row of the scan history table: what was scanned (an app or a file), when, and what the
 * scan found (malware name, privacy leaks and their levels, behaviour leaks). Property names
 * follow the table's columns.
 */
data class ScanHistoryItem(
    @JvmField var id: String? = null,
    @JvmField var packageName: String? = null,
    @JvmField var appName: String? = null,
    @JvmField var fileLocate: String? = null,
    @JvmField var scanTime: Long = 0L,
    @JvmField var appType: Int = 0,
    @JvmField var scanType: Int = 0,
    @JvmField var marsLeak: String? = null,
    @JvmField var marsPrivacyRiskLevel: Int = 0,
    @JvmField var virusName: String? = null,
    @JvmField var marsNewAddLeak: String? = null,
    @JvmField var marsNewAddPrivacyLevel: Int = 0,
    @JvmField var purged: Int = 0,
    @JvmField var behaviorLeak: String? = null
)
