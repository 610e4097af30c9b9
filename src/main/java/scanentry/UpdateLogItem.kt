package scanentry

/** One row of the update log: the result status, when it happened, its id and the message. */
data class UpdateLogItem(
    @JvmField var status: Int = 0,
    @JvmField var timestamp: Long = 0L,
    @JvmField var id: String? = null,
    @JvmField var message: String? = null
)
