package app.callblock3

/** A remote (lost device) command that the server confirmed, with its transaction. */
data class RemoteCommandEvent(val command: String?, val transactionId: String?)
