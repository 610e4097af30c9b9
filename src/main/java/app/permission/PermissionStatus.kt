package app.permission

/** Where a permission item of the setup list stands: not handled yet, granted, or skipped. */
enum class PermissionStatus {
    NONE,
    GRANTED,
    SKIPPED
}
