package scanentry

/**
 * One row of the scanned-apps table: an installed app or an APK file, its version, and the
 * privacy, behaviour and malware findings of its last scan. Property names follow the columns.
 */
data class AppResult(
    @JvmField var id: String? = null,
    @JvmField var packageName: String? = null,
    @JvmField var appName: String? = null,
    @JvmField var versionCode: Int = 0,
    @JvmField var versionName: String? = null,
    @JvmField var fileLocate: String? = null,
    @JvmField var marsLeak: String? = null,
    @JvmField var marsPrivacyRiskLevel: Int = 0,
    @JvmField var marsNewAddLeak: String? = null,
    @JvmField var marsNewAddPrivacyLevel: Int = 0,
    @JvmField var type: Int = 0,
    @JvmField var marsBehaviorLeak: String? = null,
    @JvmField var virusName: String? = null
)
