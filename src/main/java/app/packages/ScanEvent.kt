package app.packages

/** Asks for a scan; a package name limits it to that app, null scans everything. */
class ScanEvent @JvmOverloads constructor(val packageName: String? = null)
