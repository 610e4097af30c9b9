package app.threshold

/**
 * The lowest privacy level that counts at a protection level: level 1 (strict) counts every
 * privacy risk, 2 the medium and high ones, 3 only the high ones.
 */
object PrivacyThreshold {
    @JvmStatic
    fun forRiskLevel(protectionLevel: Int): Int = protectionLevel.coerceIn(1, 3)
}
