/*
 * Starts the demo activity by class name within the caller's own package, from any kind of
 * context.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the Fraud Buster demo. */
object SymeNixLauncher {
    @JvmStatic
    fun start(context: Context) {
        val intent = Intent().setClassName(context, "com.pelsavio.tmmssuite.consumer.main.ui.guide.SymeNixDemoActivity")
        // A context that is not an activity has no task to join, so the activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
