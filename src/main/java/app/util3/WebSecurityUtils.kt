/*
 * Provides static helpers for classifying, normalizing, trusting and IDN-converting URL strings,
 * plus scanning posted notifications for links. scanNotification takes text from a notification,
 * extracts URLs, bumps scan counters in FeedbackStore's key-value store, and then either posts a
 * PackageScanRecord on the event bus or queues one TaskRunnable per URL on UrlChecker's executor,
 * tagging each URL with getScheme. processData repeatedly hands a fragment to whatever handler the
 * emitter currently exposes until the data is consumed or the emitter closes. The remaining
 * helpers are independent and share no state.
 */
package app.util3

import android.app.Notification
import android.net.Uri
import android.os.Build
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.cache.BoundedCache
import app.callback2.ResultCallback
import app.coroutine.EventBus
import app.locator.ServiceLocator
import app.symenix.FeedbackStore
import app.log.Logger2
import app.net.frame.SslEngineInput
import app.net.frame.AccountClickListener
import app.task2.TaskRunnable
import app.task2.UrlChecker
import app.task2.WtpHelper
import app.text.UrlExtractor
import app.trust.model.PackageScanRecord
import tls.platform.AppScope
import com.tencent.mmkv.MMKV
import reputation.ReputationDetail
import java.net.IDN
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Helpers for URL handling and notification scanning.
 */

fun <T> MutableLiveData<T>.refreshState() = setValue(value)

/**
 * Abstract holder whose members all live in the companion object and are exposed to Java as
 * statics.
 */
abstract class WebSecurityUtils {

    init {
        ConcurrentHashMap<Any, Any>()
    }

    companion object {

        @JvmField
        var cache: BoundedCache? = null

        @JvmStatic
        fun getScheme(url: String?): String {
            if (url == null || url.isEmpty() || url.isBlank()) return "default"
            val lowerCase = url.trim().lowercase(Locale.ENGLISH)
            if(lowerCase.startsWith("https://")) return "https"
            if(lowerCase.startsWith("http://")) return "http"
            return "default"
        }

        @JvmStatic
        fun normalizeUrl(url: String?): String? {
            val normalizedUrl = url?.trim()
            val shouldNormalize: Boolean = url != null && url.isNotEmpty() && !url.isBlank()
            if (!shouldNormalize) {
                return normalizedUrl
            }
            val lowerUrl = normalizedUrl!!.lowercase(Locale.ENGLISH)
            val dotIndex = lowerUrl.indexOf("://")
            if (dotIndex <= 0 || dotIndex > 5) {
                return "http://$normalizedUrl"
            }
            val dot = lowerUrl.substring(0, dotIndex)
            val url2 = normalizedUrl.substring(dotIndex)
            return "$dot$url2"
        }

        @JvmStatic
        fun isValidUrl(url: String?): Boolean {
            return if (url == null || url.isBlank()) {
                false
            } else {
                val lowerUrl = url.lowercase(Locale.ENGLISH).trim()
                val containsProtocol = url.contains("://")
                val isHttp = lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")
                !(containsProtocol && !isHttp)
            }
        }

        @JvmStatic
        fun isBrowserPackage(pkgName: String): Boolean {
            // && binds tighter than ||, so any package containing ".chrome" matches on every SDK
            // level, while "com.android.browser" matches only on API 23 and up.
            return pkgName.contains(".chrome") || pkgName.equals("com.android.browser", ignoreCase = true) && Build.VERSION.SDK_INT >= 23
        }

        @JvmStatic
        fun scanNotification(sbn: StatusBarNotification) {
            var text: String? = null
            if (sbn.notification == null) {
                return
            }
            val notificationText: CharSequence? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)
            val bigText: CharSequence? = sbn.notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            // Returns when both the text and the big text are null or empty; the big text is
            // preferred whenever it is non-empty.
            if ((bigText == null || bigText.length == 0) && (notificationText == null || notificationText.length == 0)) {
                return
            }
            val urls = when {
                bigText == null || bigText.length == 0 ->{
                    UrlExtractor.extractUrls(notificationText.toString())
                }
                else -> {
                    UrlExtractor.extractUrls(bigText.toString())
                }
            }

            // Builds a record id from the notification key and the current time, so the id is
            // never empty and the branch below always runs.
            text = sbn.key + "|" + System.currentTimeMillis()
            val packageName: String? = sbn.packageName

            if (text.isNotEmpty()) {
                val counters: MMKV = FeedbackStore.store
                counters.putInt("notification_scan_num", counters.getInt("notification_scan_num", 0) + 1)
                if (urls.isEmpty()) {
                    // With no URLs found, a single record with an empty URL is still posted. The
                    // package name is force-unwrapped here.
                    EventBus.getDefault().post(PackageScanRecord(text, packageName!!, "", ReputationDetail()))
                } else for (packageNameTag in urls.keys) {
                    val urlCounters: MMKV = FeedbackStore.store
                    urlCounters.putInt("notification_scan_url_num", urlCounters.getInt("notification_scan_url_num", 0) + 1)
                    // Fails early when the WTP helper is not available
                    (ServiceLocator.provider.getInstance() as WtpHelper).javaClass
                    // Each extracted URL key gets its own task on the shared executor, tagged
                    // "http", "https" or "default" by getScheme.
                    UrlChecker.executor.execute(TaskRunnable(packageName, packageNameTag, getScheme(packageNameTag as String?), text, 0))
                }
            }
        }

        /**
         * Checks whether the trimmed URL is a local file or belongs to a trusted host,
         * excluding the feature demo page.
         *
         * @param url The URL to validate.
         * @return `true` if the URL is trusted; `false` otherwise.
         */
        @JvmStatic
        fun isTrustedHost(url: String?): Boolean {
            if (TextUtils.isEmpty(url)) {
                return false
            }
            val len = url!!.length
            var st = 0
            var en = len - 1
            var empty = false
            // Performs the same trim as String.trim, removing characters with code 32 or less. The
            // loop advances st past leading whitespace, sets empty at the first other character,
            // and from then on moves en back past trailing whitespace. An all-whitespace string
            // leaves st at len and en at len - 1, which yields "".
            while (st <= en) {
                val check = if (empty) en else st
                val match = url[check].code <= 32
                if (empty) {
                    if (!match) {
                        break
                    }
                    en--
                } else if (match) {
                    st++
                } else {
                    empty = true
                }
            }
            val charSequence = url.subSequence(st, en + 1).toString()
            // The demo page is rejected before the file and host checks, even when its host would
            // otherwise match.
            if (charSequence.contains("vendor.example/demo-c/FeatureDemo")) {
                return false
            }
            if (charSequence.startsWith("file://")) {
                return true
            }
            val host = hostOf(charSequence) ?: return false
            // The bare domain "vendor.example" fails here because only its subdomains match,
            // whereas "shortlink.example" matches both as itself and through its subdomains.
            return host.endsWith(".vendor.example") || host == "shortlink.example" || host.endsWith(".shortlink.example")
        }

        private fun hostOf(url: String): String? {
            // A scheme is added when missing so that Uri.parse sees an authority. Without it,
            // "a.vendor.example/x" would parse with no host.
            val withScheme = if (url.contains("://")) url else "http://$url"
            return Uri.parse(withScheme).host?.lowercase(Locale.ENGLISH)
        }

        /** Joins the non-zero bytes of [value], most significant first, with commas. */
        @JvmStatic
        fun joinNonZeroBytes(value: Int): String {
            val builder = StringBuilder()
            var count = 0
            for (index in 0 until 4) {
                // Shifting left by index bytes and then logically right by 24 isolates byte index,
                // counting from the top. For example, 0x0A000001 gives parts 10, 0, 0, 1, which
                // join to "10,1", and 0 gives "".
                val part = (value shl (index * 8)) ushr 24
                if (part != 0) {
                    if (count > 0) {
                        builder.append(",")
                    }
                    count++
                    builder.append(part)
                }
            }
            return builder.toString()
        }

        @JvmStatic
        fun sleepQuietly(millis: Long) {
            try {
                // An interruption is printed and not rethrown, so callers cannot tell whether the
                // full delay elapsed.
                Thread.sleep(millis)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Joins individual [scopes] into a delimited String.
         * Returns `null` если [scopes] is null or empty.
         *
         * @param scopes A list of scopes that needs to be merged.
         * @return A merged String of scopes or `null`.
         */
        @JvmStatic
        fun joinScopes(scopes: List<String?>?): String? {
            if (scopes == null) return null

            // The LinkedHashSet drops duplicates but keeps first-seen order, so ["a","b","a"]
            // gives "a b". An empty list gives null.
            val temp = LinkedHashSet<String?>()
            for (scope in scopes) {
                AppScope.checkArgument("individual scopes cannot be null or empty", !TextUtils.isEmpty(scope))
                temp.add(scope)
            }
            return if(temp.isNotEmpty()) TextUtils.join(" ", temp) else null
        }

        @JvmStatic
        fun processData(emitter: SslEngineInput, fragment: AccountClickListener) {
            var onResult: ResultCallback? = null
            while (!emitter.isClosed()) {
                onResult = emitter.getDataHandler()
                if (onResult == null) break

                // The size is recorded before each call so that the check below can detect a
                // handler that consumed nothing.
                val size = fragment.size
                if (size <= 0) break

                onResult.onResult(emitter, fragment)
                // If the size is unchanged, the same handler is still installed and the emitter is
                // open, the loop would spin forever, so the fragment is cleared and an exception
                // is raised instead.
                if (size == fragment.size
                    && onResult === emitter.getDataHandler()
                    && !emitter.isClosed()) {
                    System.out.println("handler: $onResult")
                    fragment.clear()
                    throw RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.")
                }
            }

            // Leftover data is dropped only when the loop stopped while the emitter was still open
            // with unconsumed bytes.
            if (fragment.size == 0 || emitter.isClosed()) return

            System.out.println("handler: $onResult")
            println("emitter: $emitter")
            fragment.clear()
        }

        @JvmStatic
        fun newProvider(`class`: Class<*>, service: Class<*>): Any {
            return try {
                // asSubclass fails if class does not extend service, and newInstance requires a
                // public no-argument constructor. Either failure is wrapped as a
                // ServiceConfigurationError that names the class.
                `class`.asSubclass(service).getConstructor().newInstance()
            } catch (e: Exception) {
                throw ServiceConfigurationError("Provider " + `class`.name + " could not be instantiated.", e)
            }
        }

        ///////////////////////////////////////////////////////////////////////////
        // IDN
        ///////////////////////////////////////////////////////////////////////////

        @JvmStatic
        fun convertIdn(url: String?): String? {
            if (TextUtils.isEmpty(url)) return null
            try {
                var startPos = url!!.indexOf("://")
                var prefix = ""
                var suffix = ""
                var startUrl = url

                // The scheme is split off only when "://" appears after index 0, and the path only
                // from the first "/" after index 0, so just the host part is passed to IDN.toASCII
                // while the prefix and suffix are kept verbatim.
                if (startPos > 0) {
                    prefix = url.substring(0, startPos + 3)
                    startUrl = url.substring(startPos + 3)
                }
                startPos = startUrl.indexOf("/")
                if (startPos > 0) {
                    suffix = startUrl.substring(startPos)
                    startUrl = startUrl.substring(0, startPos)
                }
                // A port or query that is not preceded by "/" stays in the host string. If
                // IDN.toASCII rejects it, the catch below logs the URL and returns null.
                return prefix + IDN.toASCII(startUrl) + suffix
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.error("Failed to convert IDN: $url")
                return null
            }
        }
    }
}
