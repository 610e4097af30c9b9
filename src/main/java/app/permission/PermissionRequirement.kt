/*
 * Bundles a permission key with its check and request functions, plus optional callbacks and a
 * rationale.
 */
package app.permission

import android.app.Activity
import rationale.PermissionRationale

class PermissionRequirement(
    permissionKey: String,
    val check: (Activity) -> Any,
    val request: (Activity, Int) -> Unit,
    val onChecked: ((Activity) -> Any)? = null,
    val onResult: ((Activity) -> Any)? = null,
    val explanation: PermissionRationale? = null
) {
    val key: String = permissionKey
}
