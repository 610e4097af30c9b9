package app.pkg

/**
 * Threat level of a link or app, from the least to the most severe; alert screens pick their
 * text by this order (low risk, medium risk, ransomware).
 */
enum class RiskType {
    SUSPICIOUS,
    DANGEROUS,
    RANSOMWARE
}
