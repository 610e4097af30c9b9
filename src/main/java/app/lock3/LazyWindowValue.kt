/*
 * Supplies the two lazily built window values that the lock overlay needs, selected by kind. Kind
 * 0 builds full-screen, portrait, translucent, centered layout parameters, and any other kind
 * fetches the WindowManager from the application context. The companion holds one shared instance
 * per kind for use with lazy.
 */
package app.lock3

import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import app.log.AppGlobals
import app.log.Logger2

class LazyWindowValue(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                WindowManager.LayoutParams().apply {
                    // Oreo and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
                    // releases use TYPE_SYSTEM_ALERT.
                    type =
                        if (Logger2.isOreoOrLater()) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    // A value of -1 is MATCH_PARENT, so the overlay covers the whole screen in
                    // both dimensions.
                    width = -1
                    height = -1
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    gravity = Gravity.CENTER
                    format = PixelFormat.TRANSLUCENT
                }
            }
            else -> AppGlobals.appContext!!.getSystemService("window") as WindowManager
        }
    }

    companion object {
        val layoutParamsFactory = LazyWindowValue(0)

        val windowManagerFactory = LazyWindowValue(1)
    }
}
