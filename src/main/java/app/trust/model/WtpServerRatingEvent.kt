package app.trust.model

/** A URL rating sent to the rating server: where it came from, its category and score, and the hook that saw it. */
class WtpServerRatingEvent(
    val url: String,
    val protocol: String,
    val packageName: String,
    val category: Int,
    val score: Int,
    val hook: String,
    val padlockStatus: Int
)
