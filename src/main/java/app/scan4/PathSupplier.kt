/*
 * Computes a folder path each time it is invoked. Kind 0 gives the app data directory plus
 * "Library/pattern"; any other kind gives "mars_sdk" under the external cache directory, or under
 * the internal cache when there is no external one. Both return an empty string when no base
 * directory is found. The companion keeps one shared instance of each kind.
 */
package app.scan4

import app.log.AppGlobals
import java.io.File

/**
 * Supplies the pattern folder (kind 0) or the SDK temp folder (other kinds).
 */
class PathSupplier(private val kind: Int) : Function0<String?> {

    companion object {
        val dataDirPath =
            PathSupplier(0)
        val tempPath =
            PathSupplier(1)
    }

    override fun invoke(): String? {
        when (kind) {
            0 -> {
                // Kind 0 requires a context and throws without one, while the other branch returns
                // an empty string.
                val context = AppGlobals.appContext!!

                var dataDirPath: String?

                try {
                    val packageName = context.packageName
                    val info = context.packageManager.getPackageInfo(packageName, 0)
                    dataDirPath = info.applicationInfo!!.dataDir
                } catch (e: Exception) {
                    // 失败则使用
                    val filesDirPath = context.filesDir.parent
                    // The parent of filesDir is used as the data directory when the package lookup
                    // fails.
                    dataDirPath = filesDirPath
                }

                // With "/data/user/0/pkg", this gives "/data/user/0/pkg/" and then
                // "/data/user/0/pkg/Library/pattern".
                if (dataDirPath != null && !dataDirPath.endsWith("/")) dataDirPath =
                    "$dataDirPath/"

                if (!dataDirPath.isNullOrEmpty())
                    return File(dataDirPath, "Library/pattern")
                        .absolutePath
                return ""
            }
            else -> {
                val context = AppGlobals.appContext
                var tempPath: File? = context?.externalCacheDir
                if (tempPath == null)
                    tempPath = AppGlobals.appContext?.cacheDir
                if (tempPath != null)
                    return File(tempPath.absolutePath, "mars_sdk")
                        .absolutePath
                return ""
            }
        }
    }
}
