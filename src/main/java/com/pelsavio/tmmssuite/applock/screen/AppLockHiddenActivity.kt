/*
 * While alive, this activity listens for close-system-dialogs broadcasts and registers result and
 * self-lock listeners with AppLockCallbacks. On destroy it unregisters the receiver and, unless
 * relockOnDestroy is false, runs a cleanup task for the package named by the "_pkg_name" extra of
 * its launch intent.
 */
package com.pelsavio.tmmssuite.applock.screen

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import app.lock2.AppLockCallbacks
import app.lock2.PackageCleanupTask
import app.lockscreen.listeners.AppSwitchListener
import app.lockscreen.listeners.PackageCloseListener

import com.pelsavio.tmmssuite.consumer.main.ui.permission.ScreenStateReceiver

import compat.ReceiverCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tls.platform.AppScope

class AppLockHiddenActivity : FragmentActivity() {
    /**
     * Defaults to true; when it is false, onDestroy skips the package cleanup task.
     */
    var relockOnDestroy = true
    val closeDialogsReceiver = ScreenStateReceiver(5, this, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android 13 and later the receiver is registered through ReceiverCompat; older
        // versions use the plain registerReceiver call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerReceiver(
                this,
                closeDialogsReceiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        } else {
            registerReceiver(
                closeDialogsReceiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        }
        AppLockCallbacks.registerResultCallback(AppSwitchListener(this, 5), this)
        AppLockCallbacks.registerSelfLockCallback(PackageCloseListener(this, 2), this)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(closeDialogsReceiver)
        if (relockOnDestroy)
            AppScope.scope.launch(Dispatchers.Main.immediate) {
                // A missing extra becomes an empty package name rather than null.
                PackageCleanupTask(intent.getStringExtra("_pkg_name") ?: "")
            }
        super.onDestroy()
    }
}
