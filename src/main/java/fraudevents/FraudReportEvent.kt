package fraudevents

/** A message judged a scam: [showAlert] opens the alert screen, otherwise a notification may be posted. */
class FraudReportEvent(
    val message: String,
    val senderId: String?,
    val showAlert: Boolean
) {
    override fun toString(): String = "FraudReportEvent(senderId=$senderId, showAlert=$showAlert)"
}
