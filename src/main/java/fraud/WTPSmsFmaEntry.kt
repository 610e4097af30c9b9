package fraud

/**
 * One row of smsFma_v3: the fraud check of one SMS. fmaRes is the verdict (such as "scam"),
 * isRead the already-exposed flag, updatedAt the message date in milliseconds.
 */
data class WTPSmsFmaEntry(
    val id: Long,
    val smsSha1: String?,
    val batchId: Long,
    val senderId: String?,
    val fmaRes: String?,
    val fbnArbiter: String?,
    val fbnIsSpam: Int,
    val source: String?,
    val expireDate: Long,
    val isRead: Boolean,
    val updatedAt: Long,
    val isDetectedBefore: Boolean
)
