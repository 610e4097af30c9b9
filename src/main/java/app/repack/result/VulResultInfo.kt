/*
 * Immutable value holder compared, hashed and copied by all ten fields, of which only the two
 * bitmap strings may be null.
 */
package app.repack.result

data class VulResultInfo(
    val vulRisk: Int,
    val vulBitmap: String,
    val vulHighList: String,
    val vulMediumList: String,
    val vulLowList: String,
    val marsResultCode : Int,
    val marsLeakBitmap : String?,
    val masPrivacyRiskLevel: Int,
    val marsTimestamp: Long,
    val marsBehaviorBitmap: String?
)
