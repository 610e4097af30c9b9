/*
 * Immutable alert record of rating, category, package name and link, with hand-written hash and
 * text forms.
 */
package app.alert.model

data class NotificationAlertModel(
    val ratingLevel: Int,
    val category: Int,
    val pkgName: String?,
    val url: String?//链接
) {
    /**
     * Hashes the same four fields that the generated equals compares, so equal models hash alike.
     */
    override fun hashCode(): Int {
        var result = pkgName?.hashCode() ?: 0
        result = result * 31 + ratingLevel
        result = result * 31 + category
        result = result * 31 + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationAlertModel(pkgName=$pkgName, ratingLevel=$ratingLevel, category=$category, url=$url)"
    }
}
