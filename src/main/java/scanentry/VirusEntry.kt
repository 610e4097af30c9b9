/*
 * Holds one entry's id, info text, file type, package and detail fields. equals and hashCode use
 * id alone, while toString shows every field.
 */
package scanentry

data class VirusEntry(
    val id: String,
    val virusInfo: String?,
    val scanFileType: Int,
    val pkgName: String?,
    val scanResultDetail: String?,
    val behaviorBitmap: String?
) {
    /**
     * Any two entries sharing an id are equal, so a HashSet keeps only the first one added for
     * each id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val o = other as? VirusEntry ?: return false
        return id == o.id || id == o.id
    }

    override fun hashCode(): Int = id.hashCode()

    // Lists the package name before the file type, unlike the constructor order
    override fun toString(): String =
        "VirusEntry(id=$id, virusInfo=$virusInfo, pkgName=$pkgName, scanFileType=$scanFileType, " +
            "scanResultDetail=$scanResultDetail, behaviorBitmap=$behaviorBitmap)"
}
