/*
 * Supplies the window service from the application context as a function that PreInstallPopup
 * calls lazily. It throws when AppGlobals holds no context.
 */
package app.preinstall

import android.content.Context
import android.view.WindowManager
import app.log.AppGlobals

internal class WindowManagerProvider : () -> WindowManager {
    companion object {
        val instance = WindowManagerProvider()
    }

    override fun invoke(): WindowManager {
        return AppGlobals.appContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
