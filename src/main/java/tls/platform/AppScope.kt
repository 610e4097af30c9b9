/*
 * Holds one process-wide coroutine scope that runs on background threads, plus argument checks
 * that throw on bad input. The four accessors return the same scope instance. Each check returns
 * its input when it passes, so a caller can check and assign in one expression.
 */
package tls.platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.TlsVersion

/**
 * The app-wide coroutine scope: work launched here outlives any screen. A SupervisorJob keeps one
 * failing job from cancelling the others. Also holds the small argument checks its callers share.
 */
object AppScope {

    @get:JvmName("scopeField")
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmStatic
    fun get(): CoroutineScope = scope

    @JvmStatic
    fun scope(): CoroutineScope = scope

    @JvmStatic
    fun getScope(): CoroutineScope = scope

    @JvmStatic
    fun instance(): CoroutineScope = scope

    @JvmStatic
    fun checkNotEmpty(value: String?, message: String): String {
        // Throws IllegalArgumentException for both null and the empty string; once require passes,
        // value!! cannot fail.
        require(!value.isNullOrEmpty()) { message }
        return value!!
    }

    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T {
        if (value == null) throw NullPointerException(message)
        return value
    }

    @JvmStatic
    fun <T> requireValue(value: T?, message: String): T = checkNotNull(value, message)

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        require(condition) { message }
    }

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // (offset or byteCount) is negative exactly when either one is, and size - offset <
        // byteCount avoids the overflow of offset + byteCount; for example, size 10, offset 8 and
        // byteCount 3 throws because 2 < 3.
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun arrayRangeEquals(aOffset: Int, a: ByteArray, bOffset: Int, b: ByteArray, byteCount: Int): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) return false
        }
        return true
    }

    @JvmStatic
    fun parseVersion(javaName: String): TlsVersion = TlsVersion.forJavaName(javaName)
}
