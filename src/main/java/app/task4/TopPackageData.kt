package app.task4

/**
 * Immutable data holder containing package name and class name of a foreground app.
 */
data class TopPackageData(
    val packageName: String?,
    val className: String?
)
