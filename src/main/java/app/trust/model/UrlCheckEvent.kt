package app.trust.model

/** The rating server answered for [url]: its category and score, and where the URL came from. */
class UrlCheckEvent(
    val url: String?,
    val engineName: String?,
    val tag: String?,
    val category: Int,
    val score: Int,
    val detectionSource: String?,
    val deviceType: Int
)
