/*
 * A catch-all handler that implements many unrelated callback and strategy interfaces in one
 * class, with the constructor's mode choosing what apply and construct return. Most overrides are
 * inert: they return fixed values, do nothing, or throw. The two logging overrides turn
 * java.util.logging levels into android.util.Log priorities under the "EventBus" tag, using the
 * shared helper in the companion object. The companion object also holds a byte-level binary
 * search over a sorted, newline-separated public suffix list, plus a phone-only flag that combines
 * a platform check with a stored preference.
 */
package app.alert.handler

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.customview.widget.d_2
import androidx.recyclerview.widget.OrientationHelper
import animation.KeyframeManager
import app.callback2.FailureCallback
import app.connectivity.ConnectivityUtils
import app.settings.PreferenceHelper2
import app.util3.AnalyticsLogger
import cipher.CipherStream
import com.bumptech.glide.manager.l_2
import com.google.android.datatransport.Transformer
import com.google.android.gms.internal.play_billing.zzhe
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.gson.internal.ObjectConstructor
import decode.BitmapCallback
import diskcache.DiskCacheHandler
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import keyframe.Keyframe
import list.snap.AuthLogger
import logging.LevelLogger
import mapping.Mapper
import media.cache.CacheKey
import app.evrivo.core.PayloadHolder
import pool.BitmapStore
import snap.CenterCalculator

class DefaultAppHandler(@JvmField val mode: Int) : Mapper<Any?, Any?>, KeyframeManager, AuthLogger, CipherStream,
    d_2, l_2, ObjectConstructor<Any>, Transformer<Any?, Any?>, Continuation<Any?, Any?>, DiskCacheHandler,
    BitmapCallback, FailureCallback, AnalyticsLogger, CenterCalculator, LevelLogger {
    /**
     * There is only an else branch, so every mode does the same thing: the value must be a zzhe,
     * and anything else, including null, fails the cast and throws before zzc() runs.
     */
    override fun apply(value: Any?): Any? =
        when (mode) {
            else -> (value as zzhe).zzc()
        }

    /**
     * These members return fixed answers and never inspect their arguments or any state: empty is
     * true, scale is 1, reset does nothing and isSkipped is always false.
     */
    override fun isEmpty(): Boolean = true
    override fun getScale(): Float = 1.0f
    override fun reset() {}
    /**
     * Both keyframe queries always throw IllegalStateException, so a caller has to avoid them on
     * this handler.
     */
    override fun getCurrentKeyframe(): Keyframe = throw IllegalStateException("not implemented")
    override fun isReached(fraction: Float): Boolean = throw IllegalStateException("not implemented")
    override fun isSkipped(fraction: Float): Boolean = false
    /**
     * Hands back the given length unchanged and ignores offset and bytes.
     */
    override fun resolveLength(offset: Int, length: Int, bytes: ByteArray): Int = length
    override fun onFailure(e: Exception) {}
    override fun onCacheHit(key: CacheKey, payload: PayloadHolder) {}
    override fun onBitmapLoaded(bitmap: Bitmap, store: BitmapStore) {}
    override fun isValidKey(key: String): Boolean = true
    override fun getCacheFile(key: CacheKey): File? = null
    override fun getDefaultScale(): Float = 0.0f
    /**
     * Returns the center of the helper's usable space, for example start-after-padding 16 and
     * totalSpace 1000 give 16 + 500 = 516.
     */
    override fun startAfterPadding(helper: OrientationHelper): Int =
        helper.startAfterPadding + (helper.totalSpace / 2)

    /**
     * Returns the view's center in the same coordinates as startAfterPadding, for example
     * decorated start 300 and measurement 200 give 400, so the difference between the two values
     * is the offset between the view's center and the container's center.
     */
    override fun distanceToView(targetView: View, helper: OrientationHelper): Int =
        helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2)

    override fun logMessage(level: Level, message: String) {
        // Level.OFF has the largest int value and would otherwise map to priority 6, so it is
        // filtered out here so that nothing is printed.
        if (level == Level.OFF) {
            return
        }
        Log.println(toAndroidLogPriority(level), "EventBus", message)
    }

    override fun logError(level: Level, message: String, throwable: Throwable) {
        if (level == Level.OFF) {
            return
        }
        // The stack trace is appended to the message after a newline, so both go out as a single
        // log entry with the same priority and tag.
        Log.println(
            toAndroidLogPriority(level),
            "EventBus",
            message + "\n" + Log.getStackTraceString(throwable)
        )
    }

    override fun construct(): Any =
        when (mode) {
            // Mode 13 builds a ConcurrentHashMap and every other mode builds an insertion-ordered
            // LinkedHashSet, so the caller gets a different collection type depending on mode.
            13 -> ConcurrentHashMap<Any, Any>()
            else -> LinkedHashSet<Any>()
        }

    override fun logSkipped(params: Bundle?) {
        // Priority 3 is Log.DEBUG, so the message is only written when debug logging is enabled
        // for this tag.
        if (!Log.isLoggable("FirebaseCrashlytics", 3)) {
            return
        }
        Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
    }

    override fun then(task: Task<Any?>): Any? {
        // A failed task is only logged; success and failure both return null, so the task's result
        // is never passed on.
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    companion object {
        /**
         * It starts as null and nothing in this class assigns it.
         */
        @JvmField
        var INSTANCE: DefaultAppHandler? = null

        @JvmStatic
        fun toAndroidLogPriority(level: Level): Int {
            // Buckets the java.util.logging value into Android priorities 2 to 6, for example
            // WARNING (900) becomes 5 (Log.WARN) and SEVERE (1000) becomes 6 (Log.ERROR).
            val intValue = level.intValue()
            return when (intValue) {
                in Int.MIN_VALUE..499 -> 2
                in 500..799 -> 3
                in 800..899 -> 4
                in 900..999 -> 5
                in 1000..Int.MAX_VALUE -> 6
                else -> 2
            }
        }

        /**
         * Binary search over the newline-separated, sorted rule list for a rule that
         * matches the domain labels starting at [labelIndex].
         */
        @JvmStatic
        fun findPublicSuffixRule(
            publicSuffixListBytes: ByteArray,
            domainLabels: Array<ByteArray>,
            labelIndex: Int
        ): String? {
            // The search runs over the byte range [offset, ruleLimit). Each step drops the half
            // where the middle rule can no longer match.
            var ruleLimit = publicSuffixListBytes.size
            var offset = 0

            while (offset < ruleLimit) {
                // The midpoint usually lands inside a rule, so the code walks back to the start of
                // that line before comparing.
                var ruleOffset = (offset + ruleLimit) / 2

                // Walk back to the newline before the middle rule.
                while (ruleOffset > -1 && publicSuffixListBytes[ruleOffset] != '\n'.code.toByte()) {
                    ruleOffset--
                }
                val ruleStart = ruleOffset + 1
                // Starting at 1 assumes that every rule has at least one byte and ends with '\n'.
                // The final rule must have a trailing newline, or this scan runs past the array.
                var ruleEnd = 1
                while (publicSuffixListBytes[ruleStart + ruleEnd] != '\n'.code.toByte()) {
                    ruleEnd++
                }
                val lineEnd = ruleStart + ruleEnd
                val ruleSize = lineEnd - ruleStart

                var currentLabelIndex = labelIndex
                var labelByteIndex = 0
                var ruleByteIndex = 0
                var expectDot = false
                var compareResult: Int

                // Compares the domain labels, joined with dots starting at labelIndex, byte by
                // byte against the rule. It stops on the first difference, at the end of the rule,
                // or at the end of the last label.
                while (true) {
                    val domainByte: Int
                    if (expectDot) {
                        // Labels are joined by '.' when compared with the rule.
                        domainByte = '.'.code
                        expectDot = false
                    } else {
                        domainByte = domainLabels[currentLabelIndex][labelByteIndex].toInt() and 0xff
                    }
                    // Both bytes are masked to 0..255, so the ordering is unsigned and matches how
                    // the list is sorted.
                    compareResult = domainByte - (publicSuffixListBytes[ruleStart + ruleByteIndex].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    ruleByteIndex++
                    labelByteIndex++
                    if (ruleByteIndex == ruleSize) {
                        break
                    }
                    if (domainLabels[currentLabelIndex].size != labelByteIndex) {
                        continue
                    }
                    if (currentLabelIndex == domainLabels.size - 1) {
                        break
                    }
                    currentLabelIndex++
                    expectDot = true
                    // Set to -1 so that the increment after the inserted '.' brings it to 0, the
                    // first byte of the next label.
                    labelByteIndex = -1
                }

                if (compareResult >= 0) {
                    // A positive difference means the domain sorts after this rule, so the search
                    // goes on just past this rule's newline.
                    if (compareResult > 0) {
                        offset = lineEnd + 1
                        continue
                    }
                    // Every compared byte matched, so the lengths decide. For labels ["co","uk"]
                    // and rule "co.uk", all 5 rule bytes are used, both counts come to 0, and
                    // "co.uk" is returned.
                    val ruleBytesLeft = ruleSize - ruleByteIndex
                    var domainBytesLeft = domainLabels[currentLabelIndex].size - labelByteIndex
                    for (remainingIndex in currentLabelIndex + 1 until domainLabels.size) {
                        domainBytesLeft += domainLabels[remainingIndex].size
                    }
                    if (domainBytesLeft >= ruleBytesLeft) {
                        if (domainBytesLeft <= ruleBytesLeft) {
                            return String(publicSuffixListBytes, ruleStart, ruleSize, Charsets.UTF_8)
                        }
                        // The domain still has bytes after the matched rule, so it sorts after
                        // this rule.
                        offset = lineEnd + 1
                        continue
                    }
                }
                // The domain sorts before this rule, or is a shorter prefix of it, so the upper
                // bound moves to this rule's start.
                ruleLimit = ruleOffset
            }
            return null
        }

        /**
         * Returns true only when ConnectivityUtils.isLegacyAndroid() is true and the stored
         * "phone_only_mode" flag is set. A missing flag reads as false, and the preference is not
         * read at all when the first check fails.
         */
        @JvmStatic
        fun isPhoneOnlyMode(): Boolean =
            ConnectivityUtils.isLegacyAndroid() && PreferenceHelper2.prefs.getBoolean("phone_only_mode", false)
    }

    /**
     * Always false, whatever activity is passed in.
     */
    override fun isResolvable(
        info: ActivityInfo
    ): Boolean = false
}
