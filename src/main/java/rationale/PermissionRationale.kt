package rationale

/**
 * Explains a permission before it is asked for. Invoked with the Activity, the request to run when
 * the user agrees, and the callback for when the explanation cannot be shown.
 */
interface PermissionRationale : (Any?, Any?, Any?) -> Unit
