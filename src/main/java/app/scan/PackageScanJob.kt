/*
 * Produces scan work in one of two ways: kind 0 runs a list of other scan jobs in order, and kind
 * 1 requests a scan of each installed package's APK file.
 */
package app.scan

import app.callbacks.ScanAgent
import app.request.ScanRequest

import android.content.pm.PackageInfo

import java.io.File
import java.util.LinkedList

class PackageScanJob(val kind: Int) : ScanJob() {
    var items: Any? = when (kind) {
        // The installed-package list is not fetched until scan first reads it.
        1 -> lazy { PackageManagerUtils.getInstalledPackages() }
        else -> null
    }

    override fun scan(taskConsumer: ScanAgent) {
        when (kind) {
            0 -> {
                // For kind 0, the caller must assign items a LinkedList of ScanJob before calling
                // scan.
                for (entry in items as LinkedList<ScanJob>) {
                    entry.scan(taskConsumer)
                }
            }
            else -> {
                for (packageInfo in (items as Lazy<List<PackageInfo>>).value) {
                    val request = ScanRequest().apply {
                        scanType = "ManualScan"
                    }
                    val inf = packageInfo.applicationInfo!!
                    val sourceDir = inf.sourceDir
                    val f = File(sourceDir)
                    // Packages whose sourceDir file does not exist are skipped; the others are
                    // sent with both the file and the PackageInfo.
                    if (f.exists()) {
                        request.file = f
                        request.packageInfo = packageInfo
                        ScanJob.enqueue(taskConsumer, request)
                    }
                }
            }
        }
    }
}
