/*
 * Static helpers kept in a companion object and exposed to Java through @JvmStatic: SVG-style
 * path-data parsing and drawing, array copies, conversion of a TLS session into an okhttp
 * Handshake, URL scheme handling, block-list lookup, bridge guards and WorkManager scheduling of
 * payment status checks. Path text flows through parsePathData, which uses nextStart to cut the
 * string at command letters, getFloats and extract to split each command's numbers, and addNode to
 * build PathSegment entries. toPath then draws the result onto an android Path. The one piece of
 * shared state is the lateinit bridge: initBridge must run before isBridgeActive or checkBridge,
 * which throw if it was never assigned.
 */
package app.util2

import android.content.Context
import android.graphics.Path
import android.text.TextUtils
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import wtpmodel.BlockListItem
import bridge.Bridge
import com.pelsavio.tmmssuite.database.EncryptKeyDatabase
import com.pelsavio.tmmssuite.license.PaymentStatusWorker
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.ABTest
import graphics.PathSegment
import app.guard.SecurityHelper
import app.license.PaymentStatusManager
import app.log.AppGlobals
import app.log.Logger2
import tls.platform.AppScope
import strings.StringUtils2
import app.text2.EnumMappers
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

/**
 * Holds only an overridable no-op; every helper lives in the companion object.
 */
abstract class AppUtils {

    // Does nothing by default.
    open fun noop() {
    }

    companion object {

        @JvmStatic
        fun unmodifiableSetOf(vararg elements: String): Set<String> {
            if (elements.isEmpty()) {
                return emptySet()
            }
            return Collections.unmodifiableSet(HashSet(listOf(*elements)))
        }

        /**
         * Public and lateinit, so it may be assigned from outside as well as by initBridge; any
         * read before the first assignment throws UninitializedPropertyAccessException.
         */
        lateinit var bridge: Bridge

        @JvmStatic
        fun toHex(bytes: ByteArray): String {
            val builder = StringBuilder(2 * bytes.size)
            for (i in bytes.indices) {
                builder.append(String.format("%02x", bytes[i]))
            }
            return builder.toString()
        }

        /**
         * Compares structure only: the command letter and the number of parameters at each index,
         * never the parameter values. A null on either side, including both null, gives false.
         */
        @JvmStatic
        fun isSameShape(
            a: Array<PathSegment>?,
            b: Array<PathSegment>?,
        ): Boolean {
            if (a == null || b == null) {
                return false
            }
            if (a.size != b.size) {
                return false
            }
            for (i in a.indices) {
                if (a[i].type != b[i].type ||
                    a[i].params.size != b[i].params.size
                ) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun copyAdditionalParams(
            additionalParameters: Map<String, String>,
            reservedParameters: Set<String>,
        ): Map<String?, String?> {
            // LinkedHashMap keeps the caller's iteration order in the returned read-only map.
            val result = LinkedHashMap<String?, String?>()
            for ((key, value) in additionalParameters) {
                AppScope.requireValue(key, "additional parameter keys cannot be null")
                AppScope.requireValue(value, "additional parameter values cannot be null")
                // A reserved key fails through require with IllegalArgumentException; any failing
                // entry aborts the whole copy, so no partial map is returned.
                require(!reservedParameters.contains(key)) {
                    StringUtils2.concatStrings(
                        "Parameter ",
                        key,
                        " is directly supported via the authorization request builder, use the builder method instead"
                    )
                }
                result[key] = value
            }
            return Collections.unmodifiableMap(result)
        }

        @JvmStatic
        fun closeQuietly(vararg closeables: Closeable?) {
            for (closeable in closeables) {
                if (closeable != null) {
                    try {
                        closeable.close()
                    } catch (e: Exception) {
                        // Ignored
                    }
                }
            }
        }

        @JvmStatic
        fun toLongArray(array: Serializable?): LongArray? {
            if (array is IntArray) {
                val t = LongArray(array.size)
                for (i in array.indices) {
                    t[i] = array[i].toLong()
                }
                return t
            } else if (array is LongArray) {
                return array
            } else {
                return null
            }
        }

        @JvmStatic
        fun copyFloats(original: FloatArray, newLength: Int): FloatArray {
            if (newLength < 0) throw IllegalArgumentException()
            val n: Int = original.size
            if (n < 0) throw ArrayIndexOutOfBoundsException()
            val copyLength: Int = Math.min(newLength, n)
            val result = FloatArray(newLength)
            System.arraycopy(original, 0, result, 0, copyLength)
            return result
        }

        @JvmStatic
        fun parsePathData(pathData: String?): Array<PathSegment>? {
            if (pathData == null) {
                return null
            }
            var start = 0
            var end = 1
            val list = ArrayList<PathSegment>()
            while (end < pathData!!.length) {
                end = nextStart(pathData, end)
                // Trimming every character up to ' ' removes spaces and control characters. A
                // window of only whitespace, such as text before the first command, is skipped
                // below.
                val s = pathData.substring(start, end).trim { it <= ' ' }
                if (s.length > 0) {
                    val `val` = getFloats(s)
                    addNode(list, s[0], `val`)
                }
                start = end
                end++
            }
            // Catches a final single-character command that the loop never reached because end had
            // already moved past the string.
            if (end - start == 1 && start < pathData.length) {
                addNode(list, pathData[start], FloatArray(0))
            }
            return list.toTypedArray()
        }

        @JvmStatic
        fun toPath(value: String?): Path? {
            val path = Path()
            val pathData = parsePathData(value)
            if (pathData != null) {
                try {
                    PathSegment.drawTo(pathData, path)
                    return path
                } catch (e: RuntimeException) {
                    throw RuntimeException(
                        EnumMappers.appendText("Error in parsing ", value),
                        e
                    )
                }
            }
            return null
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun deepCopyPathData(source: Array<PathSegment>?): Array<PathSegment>? {
            if (source == null) {
                return null
            }
            val copy = arrayOfNulls<PathSegment>(source.size)
            for (i in source.indices) {
                val node = source[i]
                val nodeCopy = PathSegment()
                nodeCopy.type = node.type
                val params = node.params
                nodeCopy.params = copyFloats(params, params.size)
                copy[i] = nodeCopy
            }
            return copy as Array<PathSegment>
        }

        /**
         * Returns the index of the next ASCII letter at or after end, or the string length if
         * there is none. The product test is negative or zero only inside the range, for example
         * 'C' gives 2 × (−23). 'e' and 'E' are passed over because they are exponent markers
         * inside numbers, not commands.
         */
        private fun nextStart(s: String, end: Int): Int {
            var endInner = end
            var c: Char
            while (endInner < s.length) {
                c = s[endInner]
                if ((c.code - 'A'.code) * (c.code - 'Z'.code) <= 0 || (c.code - 'a'.code) * (c.code - 'z'.code) <= 0) {
                    if (c != 'e' && c != 'E') {
                        return endInner
                    }
                }
                endInner++
            }
            return endInner
        }

        /**
         * The params array is stored as given, not copied.
         */
        private fun addNode(list: ArrayList<PathSegment>, cmd: Char, `val`: FloatArray) {
            val node = PathSegment()
            node.type = cmd
            node.params = `val`
            list.add(node)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun handshakeFrom(sslSocketSession: SSLSession): okhttp3.Handshake {
            val cipherSuiteString = sslSocketSession.cipherSuite
                ?: throw IllegalStateException("cipherSuite == null")

            // Reject sessions negotiated without a real cipher suite.
            if (cipherSuiteString == "TLS_NULL_WITH_NULL_NULL" ||
                cipherSuiteString == "SSL_NULL_WITH_NULL_NULL"
            ) {
                throw IOException("cipherSuite == $cipherSuiteString")
            }

            val cipherSuite = okhttp3.CipherSuite.forJavaName(cipherSuiteString)
            val tlsVersionString = sslSocketSession.protocol
                ?: throw IllegalStateException("tlsVersion == null")

            if ("NONE" == tlsVersionString) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = AppScope.parseVersion(tlsVersionString)
            val peerCertificates = try {
                sslSocketSession.peerCertificates
            } catch (_: SSLPeerUnverifiedException) {
                null
            }
            val peerCertificatesList =
                peerCertificates?.let { Collections.unmodifiableList(Arrays.asList(*it)) }
                    ?: emptyList()
            val localCertificates = sslSocketSession.localCertificates
            val localCertificatesList =
                localCertificates?.let { Collections.unmodifiableList(Arrays.asList(*it)) }
                    ?: emptyList()

            return okhttp3.Handshake.get(tlsVersion, cipherSuite, peerCertificatesList, localCertificatesList)
        }

        private fun getFloats(s: String): FloatArray {
            // A close-path command takes no numbers. Otherwise results is sized to the segment
            // length, an upper bound because each number needs at least one character, and
            // copyFloats trims it to count.
            if (s[0] == 'z' || s[0] == 'Z') return FloatArray(0)
            try {
                val results = FloatArray(s.length)
                var count = 0
                var startPosition = 1
                var endPosition: Int
                var currentSegmentEndWithNegativeOrDot: Boolean

                // Index 0 holds the command letter, so scanning starts at 1. For "L-1.5-2":
                // extract stops at the second '-' (index 5), "-1.5" is parsed, and the next scan
                // starts on that '-'. That gives "-2" and the result [-1.5, -2].
                while (startPosition < s.length) {
                    endPosition = extract(s, startPosition)
                    // A '-' or '.' that ends a number also starts the next one
                    currentSegmentEndWithNegativeOrDot =
                        endPosition < s.length && (s[endPosition] == '-' || s[endPosition] == '.')
                    if (startPosition < endPosition) {
                        results[count++] = s.substring(startPosition, endPosition).toFloat()
                    }
                    // A separator is stepped over with +1, but a '-' or '.' terminator is kept as
                    // the first character of the next number. Consecutive separators produce empty
                    // spans, which the check above skips.
                    startPosition = if (currentSegmentEndWithNegativeOrDot) {
                        endPosition
                    } else {
                        endPosition + 1
                    }
                }

                return copyFloats(results, count)
            } catch (e: NumberFormatException) {
                // A NumberFormatException is rethrown as a RuntimeException naming the failing
                // segment.
                throw RuntimeException(StringUtils2.concatStrings("error in parsing \"", s, "\""), e)
            }
        }

        /**
         * Returns the exclusive end index of the number starting at start. Space and comma end it.
         * A minus ends it unless it is the first character or follows 'e'/'E', so "1e-3" stays
         * whole.
         */
        private fun extract(s: String, start: Int): Int {
            var currentIndex = start
            var isExpKey = false
            var valIndex = 0

            loop@ while (currentIndex < s.length) {
                val currentChar = s[currentIndex]
                val isPrevExpKey = isExpKey
                isExpKey = false

                when (currentChar) {
                    ' ', ',' -> {
                        break@loop
                    }

                    '-' -> {
                        // A minus right after an exponent marker belongs to the same number
                        if (currentIndex != start && !isPrevExpKey) {
                            break@loop
                        }
                    }

                    '.' -> {
                        // A second decimal point starts a new number: "0.5.5" splits into "0.5"
                        // and ".5".
                        if (valIndex != 0) {
                            break@loop
                        }
                        valIndex++
                    }

                    'e', 'E' -> isExpKey = true
                    else -> {}
                }
                currentIndex++
            }

            return currentIndex
        }

        @JvmStatic
        fun getKeyDatabase(): EncryptKeyDatabase {
            return EncryptKeyDatabase.keyLazy.value
        }

        @JvmStatic
        fun ensureHttpPrefix(url: String?): String {
            if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) return url
            return EnumMappers.appendText("http(s)://", url)
        }

        /** Sets up the bridge once, so that isBridgeActive and checkBridge can read it. */
        @JvmStatic
        fun initBridge() {
            if (!this::bridge.isInitialized) bridge = Bridge()
        }

        @JvmStatic
        fun isBridgeActive(): Boolean {
            // Reading the property throws if no bridge has been injected yet
            bridge
            // The result comes only from SecurityHelper.isCesspEnabled(); the bridge is read
            // solely as a guard and its state does not affect the answer.
            return SecurityHelper.isCesspEnabled()
        }

        @JvmStatic
        fun checkBridge() {
            // Reading the property throws if no bridge has been injected yet
            bridge
        }

        @JvmStatic
        fun stripScheme(value: String?): String? {
            var string = value
            if (!TextUtils.isEmpty(string)) {
                val match = "://"
                val offset = string!!.lowercase(Locale.getDefault()).lastIndexOf(match)
                if (offset > 0 && string.lowercase(Locale.getDefault()).startsWith("http")) {
                    string = string.substring(offset.plus(match.length))
                }
            }
            return string
        }

        @JvmStatic
        fun containsName(name: String?, blockList: List<BlockListItem?>): Boolean {
            if (!TextUtils.isEmpty(name) && blockList.isNotEmpty()) {
                for (item in blockList) {
                    if (item!!.name == name) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun schedulePaymentStatusCheck(){
            // Remote config gates the whole schedule. When it is off, nothing is enqueued and the
            // scheduled flag is left untouched.
            if (!ABTest.isMoreECForPaymentFailure()) {
                Logger2.info("PaymentStatusWorker", "more EC for payment failure disabled by remote config.")
                return
            }
            val type:Int = PreferenceHelper.getInstance(AppGlobals.appContext).getFetchLicenseIntervalForPaymentFailure()
            // Interval codes from preferences: 0 means no schedule; 1 to 7 mean 15 min, 30 min, 1
            // h, 4 h, 6 h, 12 h and 1 day; any other value falls back to the same 4 h as code 4.
            // The second pair of arguments is the flex window at the end of each period. 15
            // minutes is the smallest period WorkManager accepts.
            if (type == 0) {
                Logger2.info("PaymentStatusWorker", "Interval none, don't schedule work.")
                return
            }
            var builder: PeriodicWorkRequest.Builder
            builder = when (type) {
                1 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        15L,
                        TimeUnit.MINUTES,
                        6L,
                        TimeUnit.MINUTES
                    )
                }
                2 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        30L,
                        TimeUnit.MINUTES,
                        10L,
                        TimeUnit.MINUTES
                    )
                }
                3 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        1L,
                        TimeUnit.HOURS,
                        10L,
                        TimeUnit.MINUTES
                    )
                }
                4 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        4L,
                        TimeUnit.HOURS,
                        20L,
                        TimeUnit.MINUTES
                    )
                }
                5 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        6L,
                        TimeUnit.HOURS,
                        30L,
                        TimeUnit.MINUTES
                    )
                }
                6 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        12L,
                        TimeUnit.HOURS,
                        1L,
                        TimeUnit.HOURS
                    )
                }
                7 -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        1L,
                        TimeUnit.DAYS,
                        1L,
                        TimeUnit.HOURS
                    )
                }
                else -> {
                    PeriodicWorkRequest.Builder(
                        PaymentStatusWorker::class.java,
                        4L,
                        TimeUnit.HOURS,
                        20L, // flex
                        TimeUnit.MINUTES
                    )
                }
            }
            val request: PeriodicWorkRequest =
                builder.addTag("payment_status_check").build()
            // The worker's counter is reset before enqueueing.
            PaymentStatusWorker.invocationCount = 0

            try {
                val context: Context? = AppGlobals.appContext
                val workManager = WorkManager.getInstance(context!!)
                // With KEEP, an already enqueued job under this unique name stays in place, so a
                // changed interval does not replace a running schedule.
                workManager.enqueueUniquePeriodicWork(
                    "payment_status_check_un",
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            } catch (e: IllegalStateException) {
                // Only IllegalStateException is caught; a null appContext throws
                // NullPointerException from the !! above, out of this method.
                e.printStackTrace()
            }
            // This write sits after the try block, so the flag is set to true whether or not
            // enqueueing threw.
            PaymentStatusManager.statusStore.putBoolean("isFetchLicenseWorkScheduled", true)
            Logger2.info(
                "PaymentStatusWorker",
                "f-license schedule called, interval:" + PreferenceHelper.getInstance(AppGlobals.appContext).getFetchLicenseIntervalForPaymentFailure()
            )
        }
    }
}
