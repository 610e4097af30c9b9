/*
 * Lowers the stored virus count by one. It also lowers the cleaner PUA count when the referenced
 * entry's virus info contains AndroidOS_FakeAdAlertCleaner in any case. It then posts an
 * AppPackage event for the package. Neither count is clamped, so a count of 0 becomes -1.
 */
package app.scan7

class PackageScanJob(
        private val scanResultRef: kotlin.jvm.internal.Ref.ObjectRef<*>,
        private val scanCallback: app.callback.ScamPatternHelper,
        private val pkgEvent: app.pkginfo.PackageIdentity
    ) {
        fun run() {
            val cur = ScanDataStore.getVirusCount()
            ScanDataStore.setVirusCount(cur - 1)
            val scanResult = scanResultRef.element as scanentry.VirusEntry?
            if (scanResult != null) {
                val virusInfo = scanResult.virusInfo
                if (virusInfo != null && virusInfo.contains("AndroidOS_FakeAdAlertCleaner", true)) {
                    val curCleaner = ScanDataStore.getCleanerPuaCount()
                    ScanDataStore.setCleanerPuaCount(curCleaner - 1)
                }
            }
            val pkg = pkgEvent.pkgName
            app.coroutine.EventBus.post(app.coroutine.EventBusHolder.instance(), app.packages.AppPackage(pkg))
        }
    }
