package app.pkg2

/** A file to scan in real time, handed to ScanManager.dispatcher: its path and size in bytes. */
class FileEvent(@JvmField val path: String?, @JvmField val size: Long)
