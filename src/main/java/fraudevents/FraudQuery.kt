package fraudevents

import app.log.DigestUtil

/** Asks for a cloud fraud verdict on one message body; [hash] is the SHA-1 the cache keys it by. */
class FraudQuery(
    val body: String,
    val senderId: String?,
    val source: String,
    val showAlert: Boolean
) {
    val text: String get() = body

    val hash: String = DigestUtil.digestString(body, "SHA-1")

    override fun toString(): String = "FraudQuery(hash=$hash, senderId=$senderId, source=$source, showAlert=$showAlert)"
}
