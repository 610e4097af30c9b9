/*
 * Rebuilds appList from the packages that have launcher activities, adding one fixed package name
 * if it is absent. It skips the app's own package, packages for which Logger2.X returns true, and
 * packages without a launcher activity. Entries are added unsorted, then RefreshLockIconAction
 * runs on the main thread to sort once and update the page.
 */
package app.lock.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import app.log.AppGlobals
import app.util.AppUtils
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Scans the installed apps into [AppLockViewModel.appList], then refreshes the lock UI
 * on the main thread.
 */
class ScanInstalledAppsAction(private val viewModel: AppLockViewModel) {

    suspend operator fun invoke() {
        val packageManager = AppUtils.getPackageManager()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        // distinct collapses packages that expose several launcher activities into one entry.
        val packageInfoList = ArrayList(packageManager.queryIntentActivities(launcherIntent, 0).map { it.activityInfo.packageName }.distinct())
        if (!packageInfoList.contains("com.pelsavio.tmmspersonal")) {
            packageInfoList.add("com.pelsavio.tmmspersonal")
        }

        // Entries are rebuilt from scratch on each scan.
        viewModel.appList.clear()
        packageInfoList.forEach { pkg ->
            var pkgInfo: PackageInfo? = null
            // A lookup failure is logged and the package is skipped.
            try { pkgInfo = packageManager.getPackageInfo(pkg, 32768) }
            catch (e: Exception) { e.printStackTrace() }

            val info = pkgInfo ?: return@forEach
            val appInfo = info.applicationInfo ?: return@forEach
            if (!TextUtils.isEmpty(appInfo.packageName) && appInfo.packageName != viewModel.ownPackageName) {
                if (Logger2.X(AppGlobals.appContext!!, appInfo.packageName, appInfo.className, null)) return@forEach
                // This also drops the fixed package added above when it has no launcher activity.
                if (packageManager.queryIntentActivities(Intent(launcherIntent).setPackage(appInfo.packageName), 0).size == 0) return@forEach
                // Sorting is left to RefreshLockIconAction.
                viewModel.addAppInfo(info, packageManager, false)
            }
        }

        // With Main.immediate, the refresh runs at once when already on the main thread, without
        // being queued.
        viewModel.viewModelScope.launch(Dispatchers.Main.immediate) {
            RefreshLockIconAction(viewModel).invoke()
        }
    }
}
