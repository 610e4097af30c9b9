package legacy

import android.content.Context
import android.content.pm.PackageManager

/** Finds the older editions of this product that must be removed before this one is used. */
object LegacyAppChecker {
    private const val ISP_FULL_PACKAGE = "com.pelsavio.tmmspersonal.isp.full"
    private const val JP_PACKAGE = "com.pelsavio.tmmspersonal.jp"

    /** The ISP edition's package name when it is installed, else null. */
    @JvmStatic
    fun findIspFullApp(context: Context): String? = installed(context, ISP_FULL_PACKAGE)

    /** The Japanese edition's package name when it is installed, else null. */
    @JvmStatic
    fun findJpApp(context: Context): String? = installed(context, JP_PACKAGE)

    private fun installed(context: Context, packageName: String): String? = try {
        context.packageManager.getPackageInfo(packageName, 0)
        packageName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
