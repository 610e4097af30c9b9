/*
 * Describes one row on the combo permissions page: its id, texts, the requirements it covers and a
 * status.
 */
package app.permission

data class PermissionsItem(
    val id: String,
    val title: String?,
    val description: String?,
    val permissions: List<PermissionRequirement>,
    val status: PermissionStatus
) {
    /**
     * This convenience constructor takes the permissions first and starts every item at
     * PermissionStatus.NONE.
     */
    constructor(permissions: List<PermissionRequirement>, id: String, title: String?, description: String?) : this(
        permissions = permissions,
        id = id,
        title = title,
        description = description,
        status = PermissionStatus.NONE
    )

    companion object {
        // Keeps every other field of the original and swaps in only the status, giving the same
        // result as copy(status = newStatus).
        fun copyWithStatus(original: PermissionsItem, newStatus: PermissionStatus): PermissionsItem {
            return PermissionsItem(
                id = original.id,
                title = original.title,
                description = original.description,
                permissions = original.permissions,
                status = newStatus
            )
        }
    }
}
