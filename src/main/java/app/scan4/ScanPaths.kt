package app.scan4

/** The scan engine's pattern and temp folders, worked out once on first use. */
object ScanPaths {
    @JvmField
    val lazyPatternFolder: Lazy<String?> = lazy(PathSupplier.dataDirPath)

    @JvmField
    val lazyTempFolder: Lazy<String?> = lazy(PathSupplier.tempPath)
}
