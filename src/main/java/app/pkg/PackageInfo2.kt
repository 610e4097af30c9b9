/*
 * Plain holder for a package's version code, optional label and path, name, enabled flag and uid.
 */
package app.pkg

class PackageInfo2(
    val versionCode: Int,
    val label: String?,
    val packageName: String,
    val path: String?,
    val enabled: Boolean,
    val uid: Int
)
