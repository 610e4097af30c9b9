package screenshot

/**
 * Words that mark an image path as a screenshot. Paths are upper-cased before they are matched, so
 * the words are upper case too.
 */
object KeywordBase {
    @JvmField
    val screenKeywords = arrayOf(
        "SCREENSHOT", "SCREEN_SHOT", "SCREEN-SHOT", "SCREEN SHOT",
        "SCREENCAPTURE", "SCREEN_CAPTURE", "SCREEN-CAPTURE", "SCREEN CAPTURE",
        "SCREENCAP", "SCREEN_CAP", "SCREEN-CAP", "SCREEN CAP"
    )
}
