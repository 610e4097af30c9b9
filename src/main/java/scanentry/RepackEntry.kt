/*
 * Holds one app file's scan fields next to its original* fields. Equality and hashCode are
 * generated over all sixteen fields, and nullable String fields count null and null as equal.
 */
package scanentry

data class RepackEntry(
    val filePath: String?,
    val pkgName: String?,
    val appName: String?,
    val appFileType: Int,
    val originalSHA1: String?,
    val originalLabel: String?,
    val originalUrl: String?,
    val originalWebsite: String?,
    val originalPkgName: String?,
    val originalCategory: Int,
    val isOriginal: Int,
    val marsResultCode: Int,
    val marsPrivacyRiskLevel: Int,
    val marsLeakBitmap: String?,
    val marsTimestamp: Long,
    val marsBehaviorBitmap: String?
)
