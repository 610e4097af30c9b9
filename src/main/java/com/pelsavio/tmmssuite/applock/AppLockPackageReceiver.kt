/*
 * Handles a package-install broadcast while app lock is enabled by starting
 * AppLockPkgActionService. If the platform refuses to start that service, it runs the
 * installed-apps refresh task on the shared application scope instead.
 */
package com.pelsavio.tmmssuite.applock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.lock2.AppLockSettings
import app.lock2.RefreshInstalledAppsTask

import kotlinx.coroutines.launch

import tls.platform.AppScope

class AppLockPackageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        if (!AppLockSettings.isAppLockEnabled()) {
            return
        }
        val act = intent.action
        // Only ACTION_PACKAGE_ADDED is handled; any other action falls through the when and does
        // nothing.
        when (act) {
            Intent.ACTION_PACKAGE_ADDED -> {
                try {
                    context.startService(Intent(context, AppLockPkgActionService::class.java))
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    // This fallback runs only when startService throws IllegalStateException; the
                    // refresh then runs in-process without the service.
                    AppScope.scope.launch { RefreshInstalledAppsTask(2, null).invoke(this, null) }
                }
            }
        }
    }
}
