package app.permission

import android.app.Activity
import rationale.PermissionRationale

/**
 * Ties a key to its check and request callbacks. The hooks and the rationale are optional and
 * default to null.
 */
class PermissionRequirement(
    val key: String,
    val check: (Activity) -> Any,
    val request: (Activity, Int) -> Unit,
    val onChecked: ((Activity) -> Unit)? = null,
    val onResult: ((Activity) -> Unit)? = null,
    val explanation: PermissionRationale? = null
)
