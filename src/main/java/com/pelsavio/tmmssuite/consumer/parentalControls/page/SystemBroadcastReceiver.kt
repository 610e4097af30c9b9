package com.pelsavio.tmmssuite.consumer.parentalControls.page

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.lock.ui.AppLockViewModel

/**
 * Keeps the app lock list in step with installs and removals: an installed package is added to the
 * list, a removed one is taken out of it (and out of the locked count when it was locked).
 */
class SystemBroadcastReceiver(private val viewModel: AppLockViewModel) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val packageName = intent.data?.schemeSpecificPart ?: return
        // An update sends REMOVED and ADDED with EXTRA_REPLACING; the entry stays as it is.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                val packageManager = context.packageManager
                if (packageManager.getLaunchIntentForPackage(packageName) == null) return
                try {
                    viewModel.addAppInfo(packageManager.getPackageInfo(packageName, 0), packageManager, true)
                } catch (e: PackageManager.NameNotFoundException) {
                    return
                }
                viewModel.appListLiveData.setValue(viewModel.appListLiveData.value)
                viewModel.lockedCountLiveData.setValue(viewModel.lockedCount)
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                synchronized(viewModel.appList) {
                    val entry = viewModel.appList.firstOrNull { it["package_name"] == packageName } ?: return
                    viewModel.appList.remove(entry)
                    if (entry["app_check_state"] == 1) {
                        viewModel.lockedCount -= 1
                    }
                }
                viewModel.appListLiveData.setValue(viewModel.appListLiveData.value)
                viewModel.lockedCountLiveData.setValue(viewModel.lockedCount)
            }
        }
    }
}
