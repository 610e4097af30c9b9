package app.guard

import android.content.Context

/**
 * The scam pattern on disk: where it lives and which version it is. Versions are compared by
 * their last number ("1.0.1050" gives 1050); [SecurityHelper] reads and deploys the files.
 */
object ScamPatternAgent {
    @JvmStatic
    var appContext: Context? = null

    /** The app's data folder; the pattern lives in its Library/scam_pattern. */
    @JvmStatic
    var dataDir: String? = null
        set(value) {
            field = value
            SecurityHelper.baseDir = value
        }

    /** Version of the deployed pattern; "1.0.1000" (1000) when none is deployed. */
    @JvmStatic
    fun getCurrentVersion(): Int = toPatternVersion(SecurityHelper.getPatternVersion())

    /** The last dot-separated number of [text]; -1 when it has none. */
    @JvmStatic
    fun toPatternVersion(text: String?): Int {
        val last = SecurityHelper.normalizeVersion(text).substringAfterLast('.')
        return last.toIntOrNull() ?: -1
    }

    /** Copies the pattern shipped in the assets into the data folder. */
    @JvmStatic
    fun installBuiltinPattern() {
        SecurityHelper.deployScamPattern()
    }
}
