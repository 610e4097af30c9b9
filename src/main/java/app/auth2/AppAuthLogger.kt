/*
 * Prints "AppAuth"-tagged messages to the Android log and drops any message whose priority is
 * below the instance's level. The level is passed in, fixed, or found by probing Log.isLoggable
 * for the tag. info and warn go through getInstance, which lazily builds one shared instance with
 * the probing constructor.
 */
package app.auth2

import strings.StringUtils2
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import list.snap.AuthLogger

class AppAuthLogger : AuthLogger {

    constructor(level: Int, override: Boolean) {
        this.level = level;
    }

    // Variant 2 uses a fixed level; any other picks the lowest level loggable for the tag.
    constructor(variant: Int) {
        if (variant == 2) {
            this.level = 4;
        } else {
            // Counts down from ASSERT (7) while the tag stays loggable. If 7 down to 4 are
            // loggable but DEBUG (3) is not, the loop stops at i = 3 and sets level 4. If ASSERT
            // itself is not loggable, the level is 8 and nothing prints.
            var i = Log.ASSERT;
            while (i >= Log.VERBOSE) {
                if (!Log.isLoggable("AppAuth", i))
                    break;
                i--;
            }

            this.level = i + 1;
        }
    }

    @JvmField
    var level: Int

    fun log(level: Int, exception: Exception?, message: String, vararg args: Any?) {
        if (this.level > level) {
            return
        }

        var msg: String
        // Formatting only when args are given stops a message with a bare "%" from being parsed by
        // String.format.
        msg = if (args.size < 1) {
            message
        } else {
            String.format(message, *args)
        }

        if (exception != null) {
            msg = StringUtils2.builderOf(msg, "\n").append(Log.getStackTraceString(exception)).toString()
        }
        Log.println(level, "AppAuth", msg)
    }

    override fun distanceToView(targetView: View, m: OrientationHelper): Int {
        return m.getDecoratedStart(targetView);
    }

    override fun startAfterPadding(m: OrientationHelper): Int {
        return level + m.startAfterPadding;
    }

    companion object {

        @JvmField
        var instance: AppAuthLogger? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppAuthLogger? {
            if (instance == null) {
                instance = AppAuthLogger(0)
            }
            return instance;
        }

        @JvmStatic
        fun info(message: String, vararg args: Any?) {
            getInstance()?.log(Log.DEBUG, null, message, *args)
        }

        @JvmStatic
        fun warn(message: String, vararg args: Any?) {
            getInstance()?.log(Log.WARN, null, message, *args)
        }
    }

}
