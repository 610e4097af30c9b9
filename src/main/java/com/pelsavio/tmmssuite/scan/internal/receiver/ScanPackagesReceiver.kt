package com.pelsavio.tmmssuite.scan.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.pkginfo.InstalledPackage
import app.pkginfo.PackageIdentity
import app.scan7.ScanManager

/**
 * Registered for PACKAGE_ADDED and PACKAGE_REMOVED (SwitchRunnable kind 11). An added package is
 * posted to ScanManager.dispatcher as an InstalledPackage, which the package scan handler scans in
 * real time; a removed one as a PackageIdentity, whose handler drops its stored results.
 */
class ScanPackagesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val pkgName = intent?.data?.schemeSpecificPart ?: return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> ScanManager.dispatcher.post(InstalledPackage(pkgName))
            Intent.ACTION_PACKAGE_REMOVED -> ScanManager.dispatcher.post(PackageIdentity(pkgName))
        }
    }
}
