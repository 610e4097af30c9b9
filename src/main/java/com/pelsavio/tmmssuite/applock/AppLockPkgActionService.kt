/*
 * Handles each start intent, ignoring its contents, by launching the locked-apps refresh task on
 * the shared application scope; onHandleIntent returns before that task finishes.
 */
package com.pelsavio.tmmssuite.applock

import android.app.IntentService
import android.content.Intent

import app.lock2.RefreshLockedAppsTask

import kotlinx.coroutines.launch

import tls.platform.AppScope

class AppLockPkgActionService : IntentService("AppLockPkgActionService") {
    override fun onHandleIntent(intent: Intent?) {
        AppScope.scope.launch { RefreshLockedAppsTask(2, null).invoke(this, null) }
    }
}
