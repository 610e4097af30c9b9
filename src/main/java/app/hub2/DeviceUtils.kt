/*
 * Acts as a biometric prompt callback that passes its three authentication events to empty hooks
 * that subclasses can override. Its companion holds static helpers for comparing media browse
 * pages, detecting screenshots from a MediaStore URI, handling drawable filters, tint and layout
 * direction across API levels, memory and file-size figures, and stream and array work.
 * getScreenshotPath reads a row through the resolver of AppGlobals.appContext and hands its path
 * and date to isRecentScreenshot. Below API 23 the layout direction helpers share four companion
 * fields that cache a reflected Drawable method and whether the lookup was already tried.
 * totalMemory caches its value in PrefsHolder.store, and the percentage and low-memory checks
 * combine it with getAvailableMemory.
 */
package app.hub2


import com.pelsavio.tmmspersonal.R
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.TintAwareDrawable
import androidx.core.graphics.drawable.WrappedDrawable
import androidx.biometric.BiometricPrompt
import app.log.AppGlobals
import app.security.ThreatLabel
import app.prefs.PrefsHolder
import screenshot.KeywordBase
import O9.StringUtils3
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Method
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Abstract, so a concrete subclass must be created; it overrides only the hooks it needs, and the
 * others do nothing.
 */
abstract class DeviceUtils : BiometricPrompt.AuthenticationCallback() {

    // Callback hooks, empty by default.
    open fun onError(errorCode: Int, errString: CharSequence) {}

    open fun onFailed() {}

    open fun onSucceeded(result: BiometricPrompt.AuthenticationResult) {}

    /**
     * Each framework callback passes its arguments unchanged to the matching hook, so subclasses
     * never override the BiometricPrompt methods directly.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errorCode, errString)

    override fun onAuthenticationFailed() = onFailed()

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSucceeded(result)

    companion object {
        @JvmStatic
        fun isSamePage(args1: Bundle?, args2: Bundle?): Boolean {
            // Two references to the same bundle, or two nulls, are equal here, so the null
            // branches below only see one side null.
            if (args1 === args2) {
                return true
            }
            // A null bundle counts as a request with neither paging key set, so it matches a
            // bundle only if both PAGE and PAGE_SIZE are absent there (read as -1). For example,
            // null against a bundle with PAGE=2 gives false.
            if (args1 == null) {
                return (args2!!.getInt("android.media.browse.extra.PAGE", -1) == -1
                        && args2.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1)
            }
            if (args2 == null) {
                return (args1.getInt("android.media.browse.extra.PAGE", -1) == -1
                        && args1.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1)
            }
            // With both bundles present they match when PAGE and PAGE_SIZE are equal pairwise,
            // with a missing key counting as -1 on both sides.
            return (args1.getInt("android.media.browse.extra.PAGE", -1)
                    == args2.getInt("android.media.browse.extra.PAGE", -1)
                    && (args1.getInt(
                "android.media.browse.extra.PAGE_SIZE",
                -1
            )
                    == args2.getInt("android.media.browse.extra.PAGE_SIZE", -1)))
        }

        /**
         * 初步判断是否为屏幕截图
         */
        @JvmStatic
        fun isRecentScreenshot(
            dateAdded: Long,
            realPath: String?, withDateAdded: Boolean
        ): Boolean {
            // The debug line logs the current time next to dateAdded, which is in seconds, so
            // mismatched units are visible when tracing detection.
            Log.d(
                "ScreenshotDetection",
                "screenshot file:" + realPath + ", dateAdded:" + dateAdded + ", time:" + System.currentTimeMillis() + ", timely:" + withDateAdded
            )
            // All three must hold: a non-empty path, recency when withDateAdded is true, and an
            // existing file. dateAdded is in seconds and is scaled to milliseconds. For example,
            // dateAdded=1000 (1,000,000 ms) with the clock at 1,002,500 ms gives 2500 ≤ 3000 and
            // passes. With withDateAdded false the age is not checked.
            if (!TextUtils.isEmpty(realPath) && (!withDateAdded || System.currentTimeMillis() - dateAdded * 1000 <= 3000) && File(
                    realPath!!
                ).exists()
            ) {
                // The path is upper-cased with the default locale before being compared with each
                // entry of KeywordBase.screenKeywords. The first match returns true, and no match
                // falls through to false.
                val upperPath = realPath.uppercase(Locale.getDefault())
                val screenKeywords = KeywordBase.screenKeywords
                for (screenkeyword in screenKeywords) {
                    if (StringUtils3.matchesKeyword(
                            upperPath,
                            screenkeyword,
                            false
                        )
                    ) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Clears the color filter of a drawable; below API 23 also of the drawables it wraps or contains.
         */
        @JvmStatic
        fun clearColorFilterRecursive(drawable: Drawable) {
            // From API 23 the platform call alone is used. Below it the filter is also cleared on
            // the inner drawables of insets, compat wrappers and containers, recursing to any
            // depth.
            if (Build.VERSION.SDK_INT >= 23) {
                drawable.clearColorFilter()
            } else {
                drawable.clearColorFilter()
                if (drawable is InsetDrawable) {
                    drawable.drawable?.let { clearColorFilterRecursive(it) }
                } else if (drawable is WrappedDrawable) {
                    drawable.wrappedDrawable?.let { clearColorFilterRecursive(it) }
                } else if (drawable is DrawableContainer) {
                    // Container children are reached through the shared constant state, and null
                    // child slots are skipped.
                    val ds = drawable.constantState as DrawableContainer.DrawableContainerState?
                    if (ds != null) {
                        val num = ds.childCount
                        for (i in 0 until num) {
                            val child = ds.getChild(i)
                            if (child != null) {
                                clearColorFilterRecursive(child)
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun closeQuietly(`is`: InputStream?) {
            // A null stream does nothing, and only IOException from close is swallowed; other
            // exceptions still propagate.
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    //do nothing.
                }
            }
        }

        @JvmStatic
        fun requireKey(bundle: Bundle, key: String) {
            // Throws IllegalArgumentException naming the key when the bundle has no entry for it.
            // A key that is present with a null value passes.
            if (!bundle.containsKey(key)) {
                throw IllegalArgumentException("Bundle must contain $key")
            }
        }

        @JvmStatic
        fun formatFileSize(context: Context, size: Long): ThreatLabel {
            // category holds the number text and subtype holds the unit string from resources;
            // both start empty.
            val threatLabel = ThreatLabel()
            threatLabel.category = ""
            threatLabel.subtype = ""
            val df = DecimalFormat("0.0")
            df.roundingMode = RoundingMode.HALF_UP
            // Thresholds are checked from largest to smallest and the value is shown with one
            // decimal, rounded half-up. For example, 1536 bytes gives 1536/1024 = 1.5, so "1.5"
            // with the KB string. 1,048,575 bytes stays in the KB branch and prints "1024.0".
            // Below 1024 the raw count is used with no decimal.
            if (size >= 1024 * 1024 * 1024) {
                threatLabel.category = df.format(size / (1024f * 1024 * 1024))
                threatLabel.subtype = context.getString(R.string.hidden_free_gb)
            } else if (size >= 1024 * 1024) {
                threatLabel.category = df.format(size / (1024f * 1024))
                threatLabel.subtype = context.getString(R.string.hidden_free_mb)
            } else if (size >= 1024) {
                threatLabel.category = df.format(size / 1024f)
                threatLabel.subtype = context.getString(R.string.hidden_free_kb)
            } else {
                threatLabel.category = java.lang.Long.toString(size)
                threatLabel.subtype = context.getString(R.string.bytes)
            }
            return threatLabel
        }

        @JvmStatic
        fun formatDuration(duration: Long): String {
            // The input is in milliseconds. It is broken into days, hours, minutes and seconds,
            // and each unit is shown only when non-zero, with a space after it. For example,
            // 90,061,000 ms gives "1day(s) 1hour(s) 1minute(s) 1second(s) ". Anything under 1000
            // ms gives an empty string.
            val milliseconds = duration
            val seconds = milliseconds / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val day = hours / 24
            val second = seconds % 60
            val minute = minutes % 60
            val hour = hours % 24
            var formattedText = ""
            if (day > 0) formattedText += day.toString() + "" + "day(s) "
            if (hour > 0) formattedText += hour.toString() + "" + "hour(s) "
            if (minute > 0) formattedText += minute.toString() + "" + "minute(s) "
            if (second > 0) formattedText += second.toString() + "" + "second(s) "
            return formattedText
        }

        @JvmStatic
        fun formatTimestamp(timestamp: Long): String {
            // Takes epoch milliseconds. A new formatter is built on every call, with the default
            // locale; hh is the 12-hour field.
            val dateFormat = SimpleDateFormat(
                "yyyy/MM/dd hh:mm:ss",
                Locale.getDefault()
            )
            return dateFormat.format(timestamp)
        }

        @JvmStatic
        fun getAvailableMemory(context: Context?): Long {
            // A null context throws NullPointerException here. The result is the system's
            // available memory in bytes.
            val activityManager =
                context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            return mi.availMem
        }

        /**
         * 截图查询
         * @return the path if it is a recent screenshot, an empty string otherwise, or null on error
         */
        @JvmStatic
        fun getScreenshotPath(
            screenshotImage: Uri,
            withDateAdded: Boolean
        ): String? {
            // The result has three states: the path when the row is a recent, matching screenshot;
            // an empty string when the context, resolver or cursor is missing or the checks fail;
            // and null when any exception is thrown, including reads on an empty cursor, since the
            // result of moveToFirst is not checked.
            try {
                // From Android Q the is_pending column is also read, and only rows with pending 0
                // are checked. This skips images that are still being written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val context: Context? = AppGlobals.appContext
                    if (context != null) {
                        val resolver: ContentResolver? = context.getContentResolver()
                        if (resolver != null) {
                            val screenshotCursor = resolver.query(
                                screenshotImage,
                                arrayOf(
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.DATE_ADDED,
                                    "is_pending"
                                ),
                                null,
                                null,
                                null
                            )
                            if (screenshotCursor != null) {
                                screenshotCursor.moveToFirst()
                                val path: String = screenshotCursor.getString(screenshotCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                                val dateAdded: Long = screenshotCursor.getLong(
                                    screenshotCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                                )
                                val pending: Int =
                                    screenshotCursor.getInt(screenshotCursor.getColumnIndex("is_pending"))
                                // The cursor is closed before the checks, as soon as the three
                                // values have been read.
                                screenshotCursor.close()
                                if (pending == 0) {
                                    if (isRecentScreenshot(
                                            dateAdded,
                                            path,
                                            withDateAdded
                                        )
                                    ) {
                                        return path
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Before Q the same query is made without is_pending, so every row read is
                    // passed to isRecentScreenshot.
                    val context: Context? = AppGlobals.appContext
                    if (context != null) {
                        val resolver: ContentResolver? = context.getContentResolver()
                        if (resolver != null) {
                            val screenshotCursor = resolver.query(
                                screenshotImage,
                                arrayOf(
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.DATE_ADDED
                                ),
                                null,
                                null,
                                null
                            )
                            if (screenshotCursor != null) {
                                screenshotCursor.moveToFirst()
                                val path: String = screenshotCursor.getString(screenshotCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                                val dateAdded: Long = screenshotCursor.getLong(
                                    screenshotCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                                )
                                screenshotCursor.close()
                                if (isRecentScreenshot(
                                        dateAdded,
                                        path,
                                        withDateAdded
                                    )
                                ) {
                                    return path
                                }
                            }
                        }
                    }
                }
                return ""
            } catch (e: Exception) {
                val temp = e.message
                Log.w("ScreenshotDetection", temp ?: "")
                return null
            }
        }

        @JvmStatic
        fun getLayoutDirection2(drawable: Drawable): Int {
            // From API 23 the public getter is used. Below it, the hidden Drawable method is
            // looked up by reflection once per process and cached in the companion fields.
            if (Build.VERSION.SDK_INT >= 23) {
                return drawable.layoutDirection
            }
            // The checked flag is set even when the lookup fails, so a missing method is not
            // searched for again and later calls fall through to 0.
            if (!DeviceUtils.getLayoutDirectionChecked) {
                try {
                    DeviceUtils.getLayoutDirectionMethod =
                        Drawable::class.java.getDeclaredMethod("getLayoutDirection")
                    getLayoutDirectionMethod!!.setAccessible(true)
                } catch (e: NoSuchMethodException) {
                    Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e)
                }
                DeviceUtils.getLayoutDirectionChecked = true
            }
            if (DeviceUtils.getLayoutDirectionMethod != null) {
                try {
                    return DeviceUtils.getLayoutDirectionMethod!!.invoke(drawable) as Int
                } catch (e2: Exception) {
                    Log.i(
                        "DrawableCompat",
                        "Failed to invoke getLayoutDirection() via reflection",
                        e2
                    )
                    // After one failed invocation the cached method is cleared, so every later
                    // call returns 0 without trying reflection again.
                    DeviceUtils.getLayoutDirectionMethod = null
                }
            }
            return 0
        }

        /**
         * 获取系统总内存大小
         * @return 返回以byte为单位的数值
         */
        @JvmStatic
        val totalMemory: Long
            get() {
                // 0 in the preference store means not yet cached. The first read asks
                // ActivityManager for the total memory, stores it and returns it, which needs
                // AppGlobals.appContext to be non-null. Later reads come from the store.
                val size =
                    PrefsHolder.store.getLong("optimizer_total_memory_size", 0)
                if (size == 0L) {
                    val activityManager = AppGlobals.appContext!!
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    PrefsHolder.store.putLong(
                        "optimizer_total_memory_size",
                        memoryInfo.totalMem
                    )
                    return memoryInfo.totalMem
                }
                return size
            }

        /**
         * @return 内存占比
         */
        @JvmStatic
        fun getMemoryUsagePercent(context: Context?): Float {
            // The available fraction is subtracted from 100 to give the used percentage. For
            // example, 1 GB available of 4 GB total gives 25, so the result is 75.0.
            val percent = (100 * getAvailableMemory(context)).toDouble() / totalMemory
            return 100f - percent.toFloat()
        }

        /**
         * Whether available memory is below about 20% of the total and below 200MB.
         */
        @JvmStatic
        fun isLowMemory(context: Context?): Boolean {
            val totalMem = totalMemory
            val mem = getAvailableMemory(context)
            // Both limits must hold. For example, with 4 GB total and 500 MB available, 500 MB is
            // under about 0.8 GB but not under 200 MB, so the result is false.
            return (mem < totalMem * 0.19999999f
                    && mem < 200 * 1024 * 1024)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStream(inStream: InputStream?): String {
            // Reads up to 1024 chars at a time until end of stream, decoding with the default
            // charset of InputStreamReader. Neither the reader nor the stream is closed here.
            if (inStream != null) {
                val reader: Reader = BufferedReader(InputStreamReader(inStream))
                val buffer = CharArray(1024)
                val fileData = StringBuilder()
                var count: Int
                while (reader.read(buffer).also { count = it } != -1) {
                    fileData.append(buffer, 0, count)
                }
                return fileData.toString()
            } else {
                throw IOException("Input stream must not be null")
            }
        }

        /**
         * Nulls out a range of positions in an object array.
         * @param array The array to operate on.
         * @param start The start of the range (inclusive)
         * @param end The end of the range (exclusive)
         */
        @JvmStatic
        fun nullifyRange(array: Array<Any?>, start: Int, end: Int) {
            // An empty or reversed range changes nothing, and indices outside the array throw
            // ArrayIndexOutOfBoundsException.
            for (i in start until end) {
                array[i] = null
            }
        }

        @JvmStatic
        fun setLayoutDirection2(drawable: Drawable, layoutDirection: Int): Boolean {
            // From API 23 the drawable's own return value is passed back. Below it, true means
            // only that the reflective call completed, not what the drawable reported.
            if (Build.VERSION.SDK_INT >= 23) {
                return drawable.setLayoutDirection(layoutDirection)
            }
            // Uses the same once-only lookup scheme as getLayoutDirection2, with its own method
            // and flag fields, so the two lookups do not affect each other.
            if (!DeviceUtils.setLayoutDirectionChecked) {
                try {
                    DeviceUtils.setLayoutDirectionMethod =
                        Drawable::class.java.getDeclaredMethod(
                            "setLayoutDirection",
                            Integer.TYPE
                        )
                    setLayoutDirectionMethod!!.setAccessible(true)
                } catch (e: NoSuchMethodException) {
                    Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e)
                }
                DeviceUtils.setLayoutDirectionChecked = true
            }
            if (DeviceUtils.setLayoutDirectionMethod != null) {
                try {
                    DeviceUtils.setLayoutDirectionMethod!!.invoke(
                        drawable,
                        Integer.valueOf(layoutDirection)
                    )
                    return true
                } catch (e2: Exception) {
                    Log.i(
                        "DrawableCompat",
                        "Failed to invoke setLayoutDirection(int) via reflection",
                        e2
                    )
                    DeviceUtils.setLayoutDirectionMethod = null
                }
            }
            return false
        }

        /**
         * Sets the tint color of a drawable.
         * @param drawable The drawable.
         * @param tint The tint color.
         */
        @JvmStatic
        fun setDrawableTint(drawable: Drawable, tint: Int) {
            DrawableCompat.setTint(drawable, tint)
        }

        /**
         * Wraps a drawable to work with tinting.
         * If the drawable does not need wrapping, it returns the same instance back.
         * @param drawable The drawable to wrap
         * @return The wrapped drawable that will take care of tints.
         */
        @JvmStatic
        fun wrapDrawable(drawable: Drawable): Drawable {
            // From API 23, or for drawables that already implement TintAwareDrawable, the same
            // instance is returned. Otherwise DrawableCompat.wrap supplies a wrapper.
            if (Build.VERSION.SDK_INT >= 23 || drawable is TintAwareDrawable) {
                return drawable
            }
            return DrawableCompat.wrap(drawable)
        }

        // These four fields are shared across calls and threads with no locking. A method field is
        // null either before the lookup, after a failed lookup or after a failed invocation; the
        // matching flag tells these cases apart.
        @JvmField
        var setLayoutDirectionMethod: Method? = null
        @JvmField
        var setLayoutDirectionChecked: Boolean = false
        @JvmField
        var getLayoutDirectionMethod: Method? = null
        @JvmField
        var getLayoutDirectionChecked: Boolean = false
    }
}
