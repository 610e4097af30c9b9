package sss

/** One SSS message in [SssMessageStore]'s "pending_msgs" list. */
class PendingSssMessage {
    var msgId: String? = null
}
