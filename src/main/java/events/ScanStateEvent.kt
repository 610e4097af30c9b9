package events

/** A scan finished its post-scan actions; [realtime] tells a real-time scan from a manual one. */
class ScanStateEvent(val realtime: Boolean, val mode: Int)
