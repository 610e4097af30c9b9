package O9

/**
 * Text helpers that the shrinker gathered here, each handing on to the Kotlin standard library.
 * Where a call passes a default-argument mask, the placeholder arguments it covers are ignored.
 */
object StringUtils3 {

    @JvmStatic
    fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)

    @JvmStatic
    fun containsText(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)

    @JvmStatic
    fun matches(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)

    @JvmStatic
    fun matchesKeyword(text: CharSequence, keyword: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(keyword, ignoreCase)

    @JvmStatic
    fun endsWith(text: String, suffix: String, ignoreCase: Boolean): Boolean =
        text.endsWith(suffix, ignoreCase)

    /** First index of [other] in [text], from the start; -1 when absent. */
    @JvmStatic
    fun indexOf(text: CharSequence, other: String, startIndex: Int, ignoreCase: Boolean, mask: Int): Int =
        text.indexOf(other, 0, false)

    /** Last index of [char] in [text], searched from the end; -1 when absent. */
    @JvmStatic
    fun findCharIndex(text: CharSequence, char: Char, startIndex: Int, mask: Int): Int =
        text.lastIndexOf(char)

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun normalize(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun split(text: CharSequence, delimiters: Array<String>): List<String> = text.split(*delimiters)

    /** The in-app update type of a version status: 0, 1 or 2. */
    @JvmStatic
    fun toUpdateType(versionStatus: Int): Int {
        require(versionStatus in 0..2) { "unknown version status $versionStatus" }
        return versionStatus
    }
}
