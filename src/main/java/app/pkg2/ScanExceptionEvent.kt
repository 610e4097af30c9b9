package app.pkg2

/** A scan that ended with an exception, for the package and version it was scanning. */
class ScanExceptionEvent {
    @JvmField var packageName: String? = null
    @JvmField var versionCode: Long = 0
}
