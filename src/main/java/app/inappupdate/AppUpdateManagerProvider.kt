/*
 * Supplies the lazy initializer for InAppUpdateHelper, building a Play in-app update manager from
 * the app context, which must already be set.
 */
package app.inappupdate

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

import app.log.AppGlobals


internal object AppUpdateManagerProvider : () -> AppUpdateManager {
    override fun invoke(): AppUpdateManager {
        return AppUpdateManagerFactory.create(AppGlobals.appContext!!)
    }
}
