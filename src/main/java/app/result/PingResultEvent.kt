package app.result

/** Reachability of one ping target ("ping_bing", "ping_google") in the Wi-Fi check. */
class PingResultEvent(
    @JvmField val target: String,
    @JvmField val reachable: Boolean
) {
    fun getName(): String = target

    fun getResult(): Boolean = reachable
}
