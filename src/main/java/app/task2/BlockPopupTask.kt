package app.task2

import android.content.pm.PackageManager
import app.log.AppGlobals
import app.log.Logger2

/**
 * Checks a URL that an app on screen shows (a browser's address bar, a chat link) and lets the
 * check block it when its reputation calls for that. [flags] goes to the check as its timeout
 * setting; [scheme] is the URL's protocol as the page showed it.
 */
class BlockPopupTask(
    private val pkgName: String?,
    private val url: String?,
    private val scheme: String?,
    private val flags: Int
) : Runnable {

    override fun run() {
        val blocked = UrlChecker.checkUrl(flags, pkgName, url, appLabel(), "")
        Logger2.debug("BlockPopupTask", "checked $scheme url from $pkgName, blocked: $blocked")
    }

    /** The app's name as the launcher shows it, or its package name. */
    private fun appLabel(): String? {
        val context = AppGlobals.appContext ?: return pkgName
        val name = pkgName ?: return null
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(name, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            name
        }
    }
}
