package urlutil

import android.net.Uri
import app.log.AppGlobals
import com.pelsavio.tmmssuite.util.ActivityHelper
import java.util.Locale

/**
 * URL and browser helpers of Web Guard: block-page launching (TaskRunnable), silent feedback and
 * the allow/block list editor (WtpBWListActivity).
 */
object UrlUtils {

    /** Browsers built on Chrome (stable, beta, dev, canary) take the block page as VIEW data. */
    @JvmStatic
    fun isChromeLike(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }
        return packageName == "com.android.chrome" || packageName.startsWith("com.chrome.")
    }

    /** The lower-case host of a URL; a URL without a scheme is read as http. */
    @JvmStatic
    fun hostOf(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val withScheme = if (url.contains("://")) url else "http://$url"
        return Uri.parse(withScheme).host?.lowercase(Locale.ENGLISH)
    }

    /** The display name of a web-threat category, as the history screen shows it. */
    @JvmStatic
    fun categoryName(category: Int): String = ActivityHelper.getCategoryName(category, AppGlobals.appContext)

    /**
     * List entries are stored without a scheme (the save listeners strip it); the edit dialog
     * shows them in the form the add dialog starts from, "http(s)://" and the address.
     */
    @JvmStatic
    fun formatUrl(url: String?): String {
        if (url.isNullOrEmpty()) {
            return "http(s)://"
        }
        return if (url.contains("://")) url else "http(s)://$url"
    }
}
