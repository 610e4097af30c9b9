package app.scandb.entity

/** One row of mdm_approved_list: an app the device manager approved for one certificate and version. */
data class MdmApprovedItem(
    val id: String?,
    val packageName: String?,
    val certHash: String?,
    val versionCode: Int
)
