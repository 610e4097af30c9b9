/*
 * Writes log lines straight to android.util.Log. Each level-named function fixes a priority and
 * passes the tag, the message and an optional throwable to emit, which builds the text and calls
 * Log.println. One-argument forms use DEFAULT_TAG, and the tagged forms fall back to it when the
 * tag is null. No priority threshold and no state are kept here, so every call reaches the
 * platform log; Logger2, by contrast, drops lines below its level fields. The remaining functions
 * turn classes into tags and wrap two platform checks.
 */
package app.log

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

/**
 * The app's log front: every level writes through android.util.Log under the caller's tag (or the
 * app tag when a call gives only a message). Also makes log tags from classes.
 */
object AppLog {

    /**
     * Tag for one-argument calls and for any call whose tag is null. It has the same value as
     * Logger2.DEFAULT_TAG, so both log front ends write under one name.
     */
    const val DEFAULT_TAG = "TMMS"

    /**
     * Every level function ends here. It returns what Log.println returns, the number of bytes
     * written, so each wrapper's Int result is that count.
     */
    @JvmStatic
    fun emit(priority: Int, tag: String?, msg: String?, tr: Throwable?): Int {
        // A null msg becomes the text "null" through Kotlin's toString on a nullable value. With a
        // throwable, its stack trace follows on a new line, for example "load failed\n" followed
        // by the trace lines.
        val text = if (tr == null) msg.toString() else msg.toString() + "\n" + Log.getStackTraceString(tr)
        // A null tag is replaced by DEFAULT_TAG here, so the tagged overloads never pass null to
        // the platform.
        return Log.println(priority, tag ?: DEFAULT_TAG, text)
    }

    /**
     * d, debug, log, print and write all log at DEBUG. In each group the first overload takes no
     * tag, the second takes a tag, and the third takes a tag and a throwable.
     */
    @JvmStatic fun d(msg: String?) = emit(Log.DEBUG, DEFAULT_TAG, msg, null)
    @JvmStatic fun d(tag: String?, msg: String?) = emit(Log.DEBUG, tag, msg, null)
    @JvmStatic fun d(tag: String?, msg: String?, tr: Throwable?) = emit(Log.DEBUG, tag, msg, tr)

    @JvmStatic fun debug(msg: String?) = emit(Log.DEBUG, DEFAULT_TAG, msg, null)
    @JvmStatic fun debug(tag: String?, msg: String?) = emit(Log.DEBUG, tag, msg, null)
    @JvmStatic fun debug(tag: String?, msg: String?, tr: Throwable?) = emit(Log.DEBUG, tag, msg, tr)

    @JvmStatic fun log(msg: String?) = emit(Log.DEBUG, DEFAULT_TAG, msg, null)
    @JvmStatic fun log(tag: String?, msg: String?) = emit(Log.DEBUG, tag, msg, null)
    @JvmStatic fun log(tag: String?, msg: String?, tr: Throwable?) = emit(Log.DEBUG, tag, msg, tr)

    @JvmStatic fun print(msg: String?) = emit(Log.DEBUG, DEFAULT_TAG, msg, null)
    @JvmStatic fun print(tag: String?, msg: String?) = emit(Log.DEBUG, tag, msg, null)
    @JvmStatic fun print(tag: String?, msg: String?, tr: Throwable?) = emit(Log.DEBUG, tag, msg, tr)

    @JvmStatic fun write(msg: String?) = emit(Log.DEBUG, DEFAULT_TAG, msg, null)
    @JvmStatic fun write(tag: String?, msg: String?) = emit(Log.DEBUG, tag, msg, null)
    @JvmStatic fun write(tag: String?, msg: String?, tr: Throwable?) = emit(Log.DEBUG, tag, msg, tr)

    /**
     * trace, v and verbose log at VERBOSE. Nothing here filters them; whether the lines show
     * depends only on the platform's log settings.
     */
    @JvmStatic fun trace(msg: String?) = emit(Log.VERBOSE, DEFAULT_TAG, msg, null)
    @JvmStatic fun trace(tag: String?, msg: String?) = emit(Log.VERBOSE, tag, msg, null)
    @JvmStatic fun trace(tag: String?, msg: String?, tr: Throwable?) = emit(Log.VERBOSE, tag, msg, tr)

    @JvmStatic fun v(msg: String?) = emit(Log.VERBOSE, DEFAULT_TAG, msg, null)
    @JvmStatic fun v(tag: String?, msg: String?) = emit(Log.VERBOSE, tag, msg, null)
    @JvmStatic fun v(tag: String?, msg: String?, tr: Throwable?) = emit(Log.VERBOSE, tag, msg, tr)

    @JvmStatic fun verbose(msg: String?) = emit(Log.VERBOSE, DEFAULT_TAG, msg, null)
    @JvmStatic fun verbose(tag: String?, msg: String?) = emit(Log.VERBOSE, tag, msg, null)
    @JvmStatic fun verbose(tag: String?, msg: String?, tr: Throwable?) = emit(Log.VERBOSE, tag, msg, tr)

    /**
     * i, info and notice log at INFO, with the same three overload shapes as the other groups.
     */
    @JvmStatic fun i(msg: String?) = emit(Log.INFO, DEFAULT_TAG, msg, null)
    @JvmStatic fun i(tag: String?, msg: String?) = emit(Log.INFO, tag, msg, null)
    @JvmStatic fun i(tag: String?, msg: String?, tr: Throwable?) = emit(Log.INFO, tag, msg, tr)

    @JvmStatic fun info(msg: String?) = emit(Log.INFO, DEFAULT_TAG, msg, null)
    @JvmStatic fun info(tag: String?, msg: String?) = emit(Log.INFO, tag, msg, null)
    @JvmStatic fun info(tag: String?, msg: String?, tr: Throwable?) = emit(Log.INFO, tag, msg, tr)

    @JvmStatic fun notice(msg: String?) = emit(Log.INFO, DEFAULT_TAG, msg, null)
    @JvmStatic fun notice(tag: String?, msg: String?) = emit(Log.INFO, tag, msg, null)
    @JvmStatic fun notice(tag: String?, msg: String?, tr: Throwable?) = emit(Log.INFO, tag, msg, tr)

    /**
     * w and warn log at WARN.
     */
    @JvmStatic fun w(msg: String?) = emit(Log.WARN, DEFAULT_TAG, msg, null)
    @JvmStatic fun w(tag: String?, msg: String?) = emit(Log.WARN, tag, msg, null)
    @JvmStatic fun w(tag: String?, msg: String?, tr: Throwable?) = emit(Log.WARN, tag, msg, tr)

    @JvmStatic fun warn(msg: String?) = emit(Log.WARN, DEFAULT_TAG, msg, null)
    @JvmStatic fun warn(tag: String?, msg: String?) = emit(Log.WARN, tag, msg, null)
    @JvmStatic fun warn(tag: String?, msg: String?, tr: Throwable?) = emit(Log.WARN, tag, msg, tr)

    /**
     * e, error, logError, exception and logThrowable log at ERROR. exception and logThrowable
     * attach a stack trace only in their three-argument form, because the shorter forms pass a
     * null throwable.
     */
    @JvmStatic fun e(msg: String?) = emit(Log.ERROR, DEFAULT_TAG, msg, null)
    @JvmStatic fun e(tag: String?, msg: String?) = emit(Log.ERROR, tag, msg, null)
    @JvmStatic fun e(tag: String?, msg: String?, tr: Throwable?) = emit(Log.ERROR, tag, msg, tr)

    @JvmStatic fun error(msg: String?) = emit(Log.ERROR, DEFAULT_TAG, msg, null)
    @JvmStatic fun error(tag: String?, msg: String?) = emit(Log.ERROR, tag, msg, null)
    @JvmStatic fun error(tag: String?, msg: String?, tr: Throwable?) = emit(Log.ERROR, tag, msg, tr)

    @JvmStatic fun logError(msg: String?) = emit(Log.ERROR, DEFAULT_TAG, msg, null)
    @JvmStatic fun logError(tag: String?, msg: String?) = emit(Log.ERROR, tag, msg, null)
    @JvmStatic fun logError(tag: String?, msg: String?, tr: Throwable?) = emit(Log.ERROR, tag, msg, tr)

    @JvmStatic fun exception(msg: String?) = emit(Log.ERROR, DEFAULT_TAG, msg, null)
    @JvmStatic fun exception(tag: String?, msg: String?) = emit(Log.ERROR, tag, msg, null)
    @JvmStatic fun exception(tag: String?, msg: String?, tr: Throwable?) = emit(Log.ERROR, tag, msg, tr)

    @JvmStatic fun logThrowable(msg: String?) = emit(Log.ERROR, DEFAULT_TAG, msg, null)
    @JvmStatic fun logThrowable(tag: String?, msg: String?) = emit(Log.ERROR, tag, msg, null)
    @JvmStatic fun logThrowable(tag: String?, msg: String?, tr: Throwable?) = emit(Log.ERROR, tag, msg, tr)

    /**
     * All four return the class's simple name, for example "AppLog" for AppLog::class.java. cls is
     * non-null here, so unlike Logger2.tagOf there is no DEFAULT_TAG fallback.
     */
    @JvmStatic fun tagOf(cls: Class<*>): String = cls.simpleName
    @JvmStatic fun tagFor(cls: Class<*>): String = cls.simpleName
    @JvmStatic fun makeTag(cls: Class<*>): String = cls.simpleName
    @JvmStatic fun getTag(cls: Class<*>): String = cls.simpleName

    /** True on a plain JVM, where java.util.Base64 stands in for android.util.Base64. */
    @JvmStatic
    fun isJvm(): Boolean = !"Dalvik".equals(System.getProperty("java.vm.name"), ignoreCase = true)

    /** Registers a receiver not exported to other apps where the platform asks for the flag. */
    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter): Intent? =
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
}
