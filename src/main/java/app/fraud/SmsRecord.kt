/*
 * Plain data record for one SMS message; timestamp, sender, source, spam and read flags stay
 * mutable after construction.
 */
package app.fraud

class SmsRecord(
    val id: Long,
    val smsSha1: String,
    var timestamp: Long,
    var senderId: String,
    val fmaRes: String,
    val extra: String?,
    val type: Int,
    var source: String,
    val receivedAt: Long,
    var isSpam: Boolean,
    val updatedAt: Long,
    var isRead: Boolean
)
