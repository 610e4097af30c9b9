/*
 * One Function0 class whose kind field chooses what invoke builds. Kind 0 gets a repository from
 * the app context, and kind 1 or any other kind wraps the shared repository from
 * WifiNetworkUtils.serviceLazy; the companion instances back the lazy fields there.
 */
package wifi.network

import android.content.Context
import app.log.AppGlobals
import app.permission.util.SystemUtils
import app.wifi.db.TrackerRepository
import app.wifi2.WifiHistoryDao
import app.wifi2.WifiRepositoryHolder
import kotlin.jvm.internal.Lambda

class ServiceFactory(arity: Int, val kind: Int) : Lambda<Any?>(arity), Function0<Any?> {
    companion object {
        val serviceFactory = ServiceFactory(0, 0)
        val checkerFactory = ServiceFactory(0, 1)
        val detectorFactory = ServiceFactory(0, 2)
    }

    override fun invoke(): Any? {
        val repo = when (kind) {
            0 -> {
                // The app context must already be set, or this throws.
                val context: Context = AppGlobals.appContext!!
                SystemUtils.getWifiRepository(context)
            }
            1 -> WifiRepositoryHolder(WifiNetworkUtils.serviceLazy.value as TrackerRepository)
            else -> WifiHistoryDao(WifiNetworkUtils.serviceLazy.value as TrackerRepository)
        }
        return repo
    }
}
