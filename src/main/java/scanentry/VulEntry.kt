package scanentry

/**
 * Generated equality compares all fields. The String columns may be null.
 */
data class VulEntry(
    val filePath: String?,
    val pkgName: String?,
    val appName: String?,
    val appFileType: Int,
    val risk: Int,
    val bitmap: String?,
    val highList: String?,
    val mediumList: String?,
    val lowList: String?,
    val marsResultCode: Int,
    val marsPrivacyRiskLevel: Int,
    val marsLeakBitmap: String?,
    val marsTimestamp: Long,
    val marsBehaviorBitmap: String?
)
