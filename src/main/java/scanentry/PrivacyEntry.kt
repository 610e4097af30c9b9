/*
 * Holds one entry's package, app, path, scan-result and leak fields, with identity decided by id
 * alone.
 */
package scanentry

data class PrivacyEntry(
    val id: String,
    val pkgName: String?,
    val appName: String?,
    val filePath: String?,
    val installType: Int,
    val resultCode: Int,
    val marsLeak: String?,
    val privacyRiskLevel: Int,
    val virusName: String?,
    val newAddLeak: String?,
    val newAddPrivacyLevel: Int
) {
    /**
     * Two entries with the same id are equal even when every other field differs, which matches
     * the id-only hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val o = other as? PrivacyEntry ?: return false
        return id == o.id || id == o.id
    }

    override fun hashCode(): Int = id.hashCode()
}
