package app.util3

import android.app.Notification
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.work.r_2
import app.cache.BoundedCache
import app.callback2.FailureCallback
import app.callback2.ResultCallback
import app.coroutine.EventBus
import app.locator.ServiceLocator
import app.dispatch3.FontInfo
import app.fraud.DataHolder
import app.symenix.FeedbackStore
import app.http.StringArrayHolder
import app.log.Logger2
import holder.FirstAction
import app.net.frame.SslEngineInput
import app.net.frame.AccountClickListener
import app.task2.TaskRunnable
import app.task2.UrlChecker
import app.task2.WtpHelper
import app.text.UrlExtractor
import app.trust.model.PackageScanRecord
import tls.platform.AppScope
import com.tencent.mmkv.MMKV
import font.FontVariation
import keyframe.Keyframe
import keyframe.KeyframeParser
import animatable.AnimatableOptionalValue
import animatable.AnimatableValue
import composition.Composition
import series.KeyframeValue
import style.StyleMatcher
import util.MiscUtils
import value.OptionalValueProvider
import value.ValueProvider
import reputation.ReputationDetail
import keyframe.ValueFactory
import java.io.InputStream
import java.net.IDN
import java.util.Arrays
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Helpers for URL handling, HTTP header validation, notification scanning,
 * font selection and keyframe value creation.
 */

fun <T> MutableLiveData<T>.refreshState() = setValue(value)

abstract class WebSecurityUtils {

    init {
        ConcurrentHashMap<Any, Any>()
    }

    /** Writes [stream] to a temporary file and loads a typeface from it; the file is always deleted. */
    open fun createFromStream(context: Context, stream: InputStream?): Typeface? {
        val file = FontFileUtils.getTempFile(context) ?: return null
        try {
            if (!FontFileUtils.copyStreamToFile(file, stream)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            // The typeface is already loaded by now, so the file is deleted on success as well as
            // on failure.
            file.delete()
        }
    }

    /** Copies the font resource [id] to a temporary file and loads a typeface from it; the file is always deleted. */
    open fun createFromResourceFile(context: Context, resources: Resources?, id: Int, path: String?, style: Int): Typeface? {
        val file = FontFileUtils.getTempFile(context) ?: return null
        try {
            if (!FontFileUtils.copyResourceToFile(file, resources, id)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    /** Picks the font closest to the requested weight (bold bit) and italic bit of [style]. */
    open fun findBestFont(fonts: Array<FontInfo>, style: Int): FontInfo? {
        StyleMatcher(1)
        // Bit 1 of style selects bold (700 rather than 400) and bit 2 selects italic, matching the
        // Typeface style flags.
        val targetWeight = if ((style and 1) == 0) 400 else 700
        val targetItalic = (style and 2) != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (font in fonts) {
            // Weight distance is doubled, so any weight gap of 1 or more outweighs an italic
            // mismatch. Requesting bold italic, a 700 upright font scores 1 and a 600 italic font
            // scores 200.
            val score = Math.abs(font.weight - targetWeight) * 2 + (if (font.italic == targetItalic) 0 else 1)
            // The strict comparison keeps the earliest font among equal scores. An empty array
            // returns null.
            if (best == null || bestScore > score) {
                best = font
                bestScore = score
            }
        }
        return best
    }

    abstract fun createFromFontFamily(context: Context, entry: FontVariation, resources: Resources, id: Int): Typeface?

    abstract fun createFromFontInfos(context: Context, fonts: Array<FontInfo>, style: Int): Typeface?

    companion object {

        @JvmField
        var cache: BoundedCache? = null

        @JvmStatic
        fun getScheme(url: String?): String {
            // Only "https", "http" or "default" is returned. The check ignores leading spaces and
            // letter case.
            if (url == null || url.isEmpty() || url.isBlank()) return "default"
            val lowerCase = url.trim().lowercase(Locale.ENGLISH)
            if(lowerCase.startsWith("https://")) return "https"
            if(lowerCase.startsWith("http://")) return "http"
            return "default"
        }

        @JvmStatic
        fun normalizeUrl(url: String?): String? {
            val normalizedUrl = url?.trim()
            // Null stays null, and a blank string comes back trimmed to empty.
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
                // A string with no "://" at all counts as valid. Only an explicit scheme other
                // than http or https is rejected.
                !(containsProtocol && !isHttp)
            }
        }

        @JvmStatic
        fun isBrowserPackage(pkgName: String): Boolean {
            // The && binds tighter than ||, so the SDK check applies only to the
            // com.android.browser comparison. Any name containing ".chrome" matches on every API
            // level.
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
            if ((bigText == null || bigText.length == 0) && (notificationText == null || notificationText.length == 0)) {
                return
            }
            // Big text is preferred. The short text is scanned only when big text is null or
            // empty.
            val urls = when {
                bigText == null || bigText.length == 0 ->{
                    UrlExtractor.extractUrls(notificationText.toString())
                }
                else -> {
                    UrlExtractor.extractUrls(bigText.toString())
                }
            }

            // The scan id joins the notification key with the current time, so repeated posts of
            // one notification get distinct ids.
            text = sbn.key + "|" + System.currentTimeMillis()
            val packageName: String? = sbn.packageName

            if (text.isNotEmpty()) {
                val counters: MMKV = FeedbackStore.store
                counters.putInt("notification_scan_num", counters.getInt("notification_scan_num", 0) + 1)
                // A notification without URLs is still reported, with an empty URL.
                if (urls.isEmpty()) {
                    EventBus.getDefault().post(PackageScanRecord(text, packageName!!, "", ReputationDetail()))
                } else for (packageNameTag in urls.keys) {
                    val urlCounters: MMKV = FeedbackStore.store
                    urlCounters.putInt("notification_scan_url_num", urlCounters.getInt("notification_scan_url_num", 0) + 1)
                    // Fails early when the WTP helper is not available
                    (ServiceLocator.provider.getInstance() as WtpHelper).javaClass
                    // Each URL is checked on the executor with its own scheme, so this method does
                    // not wait for results.
                    UrlChecker.executor.execute(TaskRunnable(packageName, packageNameTag, getScheme(packageNameTag), text, 0))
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
            // This trims leading and then trailing chars with code 32 or below.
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
            if (charSequence.contains("vendor.example/demo-c/FeatureDemo")) {
                return false
            }
            if (charSequence.startsWith("file://")) {
                return true
            }
            val host = hostOf(charSequence) ?: return false
            // Bare "vendor.example" is not matched, only its subdomains. "shortlink.example" is
            // matched both exactly and with subdomains.
            return host.endsWith(".vendor.example") || host == "shortlink.example" || host.endsWith(".shortlink.example")
        }

        private fun hostOf(url: String): String? {
            val withScheme = if (url.contains("://")) url else "http://$url"
            return Uri.parse(withScheme).host?.lowercase(Locale.ENGLISH)
        }

        @JvmStatic
        fun headersOf(vararg namesAndValues: String?): StringArrayHolder {
            require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
            // Make a defensive copy and clean it up.
            val cleaned = arrayOf(*namesAndValues)
            for (i in cleaned.indices) {
                require(cleaned[i] != null) { "Headers cannot be null" }
                cleaned[i] = cleaned[i]!!.trim()
            }
            // Validation runs after trimming, so surrounding whitespace in a name or value is
            // accepted and removed.
            for (i in cleaned.indices step 2) {
                val name = cleaned[i]!!
                val value = cleaned[i + 1]!!
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }
            return StringArrayHolder(cleaned)
        }

        @JvmStatic
        fun checkHeaderName(name: String) {
            require(name.isNotEmpty()) { "name is empty" }
            for (i in name.indices) {
                val c = name[i]
                // Space, control chars, DEL and anything outside ASCII are rejected in names.
                require(!(c.code <= 0x20 || c.code >= 0x7f)) {
                    app.transport.Certificates.format(
                        "Unexpected char %#04x at %d in header name: %s",
                        c.code, i, name
                    )
                }
            }
        }

        @JvmStatic
        fun checkHeaderValue(value: String, name: String) {
            for (i in value.indices) {
                val c = value[i]
                // Values may be empty and may contain tabs, but no other control char or non-ASCII
                // char.
                require(c.code >= 0x20 && c.code < 0x7f || c == '\t') {
                    val message = app.transport.Certificates.format(
                        "Unexpected char %#04x at %d in %s value", c.code, i, name
                    )
                    // The offending value leads the message only when Certificates.isEmpty(name)
                    // is false.
                    val separator = when (app.transport.Certificates.isEmpty(name)) {
                        true -> ""
                        else -> "$value: "
                    }
                    "$separator$message"
                }
            }
        }

        /** Joins the non-zero bytes of [value], most significant first, with commas. */
        @JvmStatic
        fun joinNonZeroBytes(value: Int): String {
            val builder = StringBuilder()
            var count = 0
            for (index in 0 until 4) {
                // The shift left drops the higher bytes and ushr 24 keeps the next one, most
                // significant first. 0x0A000001 gives "10,1", and 0 gives an empty string.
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
                // Thread.sleep clears the interrupt flag when it throws, and the flag is not
                // restored here.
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

            // The set drops duplicates but keeps first-seen order: ["a", "b", "a"] gives "a b".
            val temp = LinkedHashSet<String?>()
            for (scope in scopes) {
                // Each entry's emptiness is passed to AppScope.checkArgument before it is added.
                AppScope.checkArgument("individual scopes cannot be null or empty", !TextUtils.isEmpty(scope))
                temp.add(scope)
            }
            // An empty list yields null rather than an empty string.
            return if(temp.isNotEmpty()) TextUtils.join(" ", temp) else null
        }

        @JvmStatic
        fun processData(emitter: SslEngineInput, fragment: AccountClickListener) {
            var onResult: ResultCallback? = null
            // Data is handed to the current handler until the emitter closes, no handler remains,
            // or the fragment is empty.
            while (!emitter.isClosed()) {
                onResult = emitter.getDataHandler()
                if (onResult == null) break

                val size = fragment.size
                if (size <= 0) break

                onResult.onResult(emitter, fragment)
                // A handler that consumed nothing and was not replaced would loop forever, so the
                // fragment is cleared and an exception thrown.
                if (size == fragment.size
                    && onResult === emitter.getDataHandler()
                    && !emitter.isClosed()) {
                    System.out.println("handler: $onResult")
                    fragment.clear()
                    throw RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.")
                }
            }

            // Data left over while the emitter is still open is logged and discarded.
            if (fragment.size == 0 || emitter.isClosed()) return

            System.out.println("handler: $onResult")
            println("emitter: $emitter")
            fragment.clear()
        }

        @JvmStatic
        fun sendData(emitter: FirstAction, bsArray: ByteArray, callBack: FailureCallback) {
            val byteBuffer = AccountClickListener.allocate(bsArray.size)
            byteBuffer.put(bsArray)
            byteBuffer.flip()

            val fragment = AccountClickListener()
            fragment.write(byteBuffer)

            val dataToSendTask = DataHolder(emitter, fragment, callBack, 7)
            run {
                emitter.execute(dataToSendTask)
            }
            dataToSendTask.finishWork()
        }

        @JvmStatic
        fun newProvider(`class`: Class<*>, service: Class<*>): Any {
            return try {
                `class`.asSubclass(service).getConstructor().newInstance()
            } catch (e: Exception) {
                // Any failure, such as a missing public no-arg constructor or a class that is not
                // a subtype of service, is wrapped with its cause.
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

                if (startPos > 0) {
                    prefix = url.substring(0, startPos + 3)
                    startUrl = url.substring(startPos + 3)
                }
                startPos = startUrl.indexOf("/")
                // A slash at index 0 is not split off, so the whole remainder is then converted.
                if (startPos > 0) {
                    suffix = startUrl.substring(startPos)
                    startUrl = startUrl.substring(0, startPos)
                }
                return prefix + IDN.toASCII(startUrl) + suffix
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.error("Failed to convert IDN: $url")
                return null
            }
        }

        ///////////////////////////////////////////////////////////////////////////
        // Animator
        ///////////////////////////////////////////////////////////////////////////

        /** Parses keyframes and gives start and end values of differing sizes the same merged time points. */
        @JvmStatic
        fun createMultiKeyframes(animatableValue: AnimatableValue, composition: Composition, valueType: Int): ValueProvider {
            val parser = r_2(3)
            parser.b = valueType
            val keyframes = KeyframeParser.parseKeyframes(animatableValue, composition, 1f, parser, false)

            for (i in keyframes.indices) {
                val k = keyframes[i]
                val or = k.startValue as KeyframeValue?
                val ir = k.endValue as KeyframeValue?

                if (or == null || ir == null || or.timePoints.size == ir.timePoints.size) continue

                val timePoints = or.timePoints + ir.timePoints
                Arrays.sort(timePoints)
                // NaN never equals any float, so the first sorted point is always kept. [0, 0.5,
                // 1] and [0, 1] merge into [0, 0.5, 1].
                var prev = Float.NaN
                var count = 0
                for (j in timePoints.indices) {
                    val timePoint = timePoints[j]
                    if (timePoint != prev) {
                        timePoints[count++] = timePoint
                        prev = timePoints[j]
                    }
                }

                val uniquePts = Arrays.copyOfRange(timePoints, 0, count)
                keyframes[i] = Keyframe(or.updateWithNewTimePoints(uniquePts), ir.updateWithNewTimePoints(uniquePts))
            }

            return ValueProvider(keyframes, 1)
        }

        @JvmStatic
        fun createFloatAnimator(animatableValue: AnimatableValue, composition: Composition): ValueProvider {
            return ValueProvider(KeyframeParser.parseKeyframes(animatableValue, composition, 1f, ValueFactory.FLOAT, false), 0)
        }

        @JvmStatic
        fun createTransformAnimator(animatableValue: AnimatableValue, composition: Composition): ValueProvider {
            return ValueProvider(
                KeyframeParser.parseKeyframes(animatableValue, composition, MiscUtils.dpScale(), ValueFactory.TRANSFORM, true),
                3
            )
        }

        @JvmStatic
        fun createIntAnimator(animatableValue: AnimatableValue, composition: Composition): ValueProvider {
            return ValueProvider(KeyframeParser.parseKeyframes(animatableValue, composition, 1f, ValueFactory.INTEGER, false), 2)
        }

        @JvmStatic
        fun createBooleanAnimator(animatableValue: AnimatableOptionalValue, composition: Composition, deviceSpecific: Boolean): OptionalValueProvider {
            // Only device-specific values are scaled by dpScale. Otherwise the scale is 1.
            val isDynamic: Float = if (deviceSpecific) MiscUtils.dpScale() else 1f
            return OptionalValueProvider(KeyframeParser.parseKeyframes(animatableValue, composition, isDynamic, ValueFactory.BOOLEAN, false), 3)
        }

    }
}
