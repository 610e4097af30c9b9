package fraud.event

/**
 * The fraud server's verdict on one SMS: [result] is "scam", "safe", "uncertain" or "unknown",
 * [reason] its detail (such as "not_found"), [hash] the message text the query was made for.
 */
class FmsReturnEvent(
    @JvmField val code: Int,
    @JvmField val hash: String?,
    @JvmField val result: String?,
    @JvmField val reason: String?
) {
    override fun toString(): String = "FmsReturnEvent(code=$code, result=$result, reason=$reason)"
}
