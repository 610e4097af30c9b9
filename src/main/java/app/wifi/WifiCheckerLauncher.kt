/*
 * Starts the demo activity by class name within the caller's own package, from any kind of
 * context.
 */
package app.wifi

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the Wi-Fi checker demo. */
object WifiCheckerLauncher {
    @JvmStatic
    fun start(context: Context) {
        val intent = Intent().setClassName(context, "com.pelsavio.tmmssuite.consumer.main.ui.guide.WifiCheckerDemoActivity")
        // Outside an activity there is no current task, so starting without this flag would fail.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
