package app.symenix

import android.util.Patterns
import java.util.regex.Pattern

/**
 * Fraud Buster (SymeNix) state shared by the SMS receiver and the SMS accessibility handler: the
 * pattern that tells an e-mail sender apart, and the non-numeric sender IDs seen so far,
 * comma-separated.
 */
object SymeNixBuffer {
    @JvmField
    val mailPattern: Pattern = Patterns.EMAIL_ADDRESS

    @JvmField
    val nonNumericSenders = StringBuilder()
}
