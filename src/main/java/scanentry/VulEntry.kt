package scanentry

/**
 * Generated equality compares all fields. Only the two mars bitmaps may be null.
 */
data class VulEntry(
    val filePath: String,
    val pkgName: String,
    val appName: String,
    val appFileType: Int,
    val risk: Int,
    val bitmap: String,
    val highList: String,
    val mediumList: String,
    val lowList: String,
    val marsResultCode: Int,
    val marsPrivacyRiskLevel: Int,
    val marsLeakBitmap: String?,
    val marsTimestamp: Long,
    val marsBehaviorBitmap: String?
)
