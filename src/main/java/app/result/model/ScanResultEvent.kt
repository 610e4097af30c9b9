package app.result.model

/** Posted when a scanned app or file has been stored: the file path or the package it was. */
class ScanResultEvent(
    @JvmField val filePath: String?,
    @JvmField val packageName: String?
)
