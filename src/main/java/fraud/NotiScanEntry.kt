package fraud

/**
 * One row of notiScan_v2: a URL found in a notification and its verdict. blocked is the risk
 * flag, purged the counted flag, timestamp the creation time in milliseconds.
 */
data class NotiScanEntry(
    val id: Long,
    val url: String?,
    val category: Int,
    val level: Int,
    val score: Int,
    val blocked: Boolean,
    val purged: Boolean,
    val timestamp: Long
)
