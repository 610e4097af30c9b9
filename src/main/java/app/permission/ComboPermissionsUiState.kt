/*
 * Holds what one combined permissions page shows: an icon, a description and its list of
 * permission items.
 */
package app.permission

data class ComboPermissionsUiState(
    val pageIcon: Int = 2131231882,
    val pageDescription: String,
    val permissionsItems: List<PermissionsItem>
) {
    companion object {
        /**
         * The copy keeps the description and takes the new items, but pageIcon falls back to the
         * default rather than the original's value.
         */
        fun copyWithPermissions(original: ComboPermissionsUiState, newItems: ArrayList<PermissionsItem>): ComboPermissionsUiState {
            return ComboPermissionsUiState(pageDescription = original.pageDescription, permissionsItems = newItems)
        }
    }
}
