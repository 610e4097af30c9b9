package app.scan

import android.content.pm.PackageInfo
import app.log.AppGlobals

/** Package queries of the manual scan (PackageScanJob kind 1). */
object PackageManagerUtils {

    /** Every installed package; each PackageInfo carries its applicationInfo (sourceDir). */
    @JvmStatic
    fun getInstalledPackages(): List<PackageInfo> =
        AppGlobals.appContext.packageManager.getInstalledPackages(0)
}
