package app.callhistory

/**
 * One row of the CallHistory table: the call-log URI, caller name and number, call state, date,
 * check result, display tag, call type and the purged flag.
 */
class CallHistoryEntry(
    @JvmField val uri: String?,
    @JvmField val name: String?,
    @JvmField val number: String?,
    @JvmField val state: String?,
    @JvmField val date: Long,
    @JvmField val result: Int,
    @JvmField val displayTag: Int,
    @JvmField val type: Int,
    @JvmField val purged: Int
) {
    override fun toString(): String =
        "CallHistoryEntry(uri=$uri, number=$number, state=$state, date=$date, result=$result, tag=$displayTag, type=$type, purged=$purged)"
}
