/*
 * Finds the packages that have a launcher activity or a home-screen activity and delivers their
 * names as an array through a callback. The package manager queries run on the calling thread. The
 * result is then posted through a shared app scope on the immediate main dispatcher, so the
 * callback may run inline when load is called from the main thread.
 */
package com.pelsavio.android.base.accessibility

import app.login.listeners.WelcomeActionCallback

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tls.platform.AppScope

class LauncherPackageLoader(
    private val context: Context,
    private val callback: WelcomeActionCallback
) {

    // Collects launchable and home screen packages, then hands them to the callback on the main thread
    fun load() {
        // Declared outside the try so that whatever was gathered before an exception is still
        // delivered, possibly as an empty array.
        val result = ArrayList<String>()
        try {
            val pm = context.packageManager
            // The flags widen the list to include disabled components and packages whose data was
            // kept after uninstall.
            val installApps =
                pm.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS or PackageManager.GET_UNINSTALLED_PACKAGES)
            for (installApp in installApps) {
                // Entries without a source path are skipped before any intent query is made for
                // them.
                if (installApp.sourceDir == null) {
                    continue
                }
                val packageName = installApp.packageName
                // One query runs per package: it counts as launchable if any activity answers MAIN
                // with LAUNCHER once the intent is pinned to that package.
                Intent(Intent.ACTION_MAIN, null).let {
                    it.addCategory(Intent.CATEGORY_LAUNCHER)
                    it.setPackage(packageName)
                    val ras = context.packageManager.queryIntentActivities(it, 0)
                    if (!ras.isEmpty()) {
                        result.add(installApp.packageName)
                    }
                }
            }

            // Home activities are added after the launcher pass, and the contains check keeps a
            // package that is both a launcher app and a home app listed only once.
            Intent(Intent.ACTION_MAIN).let {
                it.addCategory(Intent.CATEGORY_HOME)
                it.addCategory(Intent.CATEGORY_DEFAULT)
                val hostResolve = pm.queryIntentActivities(
                    it,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                for (ra in hostResolve) {
                    if (!result.contains(ra.activityInfo.packageName)) {
                        result.add(ra.activityInfo.packageName)
                    }
                }
            }

        } catch (e: Exception) {
            // Errors are only printed, and the partial list still reaches the callback.
            e.printStackTrace()
        }

        val packages = result.toTypedArray()
        AppScope.scope().launch(Dispatchers.Main.immediate) {
            callback.invoke(packages)
        }

    }
}
