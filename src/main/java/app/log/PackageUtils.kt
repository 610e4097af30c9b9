package app.log

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

/** Installed-package lookups through the application context's package manager. */
object PackageUtils {

    private fun context(): Context = AppGlobals.appContext

    @JvmStatic
    fun getPackageManager(): PackageManager = context().packageManager

    @JvmStatic
    fun getOwnPackageName(context: Context?): String = (context ?: context()).packageName

    /** The package info of [packageName], or null when it is not installed. */
    @JvmStatic
    fun getPackageInfo(packageName: String?): PackageInfo? {
        if (packageName == null) return null
        return try {
            getPackageManager().getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The label of an installed app, or the package name itself when it is not installed. */
    @JvmStatic
    fun getAppLabel(packageName: String): String {
        val pm = getPackageManager()
        return try {
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    /** The launcher icon of an installed app, or null when it is not installed. */
    @JvmStatic
    fun getAppIcon(packageName: String?): Drawable? {
        if (packageName == null) return null
        return try {
            getPackageManager().getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The package of the default home screen app, or null when none is set. */
    @JvmStatic
    fun getHomePackage(context: Context): String? {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return info?.activityInfo?.packageName
    }

    /** Names of installed packages; with [launchableOnly], only those that the launcher shows. */
    @JvmStatic
    fun getPackageNames(context: Context?, launchableOnly: Boolean): ArrayList<String> {
        val pm = (context ?: context()).packageManager
        val names = ArrayList<String>()
        if (launchableOnly) {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            for (info in pm.queryIntentActivities(intent, 0)) {
                val name = info.activityInfo.packageName
                if (!names.contains(name)) names.add(name)
            }
        } else {
            for (info in pm.getInstalledPackages(0)) {
                names.add(info.packageName)
            }
        }
        return names
    }

    @JvmStatic
    fun getInstalledPackages(context: Context?, launchableOnly: Boolean): ArrayList<String> =
        getPackageNames(context, launchableOnly)

    @JvmStatic
    fun getPackages(launchableOnly: Boolean): ArrayList<String> = getPackageNames(context(), launchableOnly)
}
