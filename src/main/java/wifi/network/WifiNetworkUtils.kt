/*
 * Holds process-wide Wi-Fi helpers: lazily built repositories from ServiceFactory, a 24-entry
 * cache, a started flag, and functions to read the connected BSSID, probe a host on port 443 and
 * start the Wi-Fi check service. The checker and detector values each read serviceLazy when first
 * built, so the base repository is always created before them. startWifiCheck registers callbacks,
 * sets started, then starts WifiCheckService.
 */
package wifi.network

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import app.cache.BoundedCache
import app.callback.WifiCallback
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.logger.DefaultLogger
import app.sss.SssHelper
import app.wifi2.WifiHistoryDao
import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object WifiNetworkUtils {
@JvmField
val logger: DefaultLogger = DefaultLogger()
@JvmField
val serviceLazy = lazy(ServiceFactory.serviceFactory)
@JvmField
val wifiCheckerLazy = lazy(ServiceFactory.checkerFactory)
@JvmField
val wifiDetectorLazy = lazy(ServiceFactory.detectorFactory)
@JvmField
val cacheConfig: BoundedCache<Any, Any> = BoundedCache(24)
@JvmField
val started: AtomicBoolean = AtomicBoolean(false)

@JvmStatic
fun getConnectedWifiBssid(context: Context): String? {
    try {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns null when Wi-Fi is disabled, and also when any exception is thrown, which is
        // logged.
        if (wifiManager.isWifiEnabled) {
            return wifiManager.connectionInfo.bssid
        }
    } catch (e: Exception) {
        Logger2.e("NetworkUtils", "exception in getConnectedWifiBSSID:$e")
    }
    return null
}

@JvmStatic
fun isHostReachable(host: String): Boolean {
    val socket = Socket()
    val address = InetSocketAddress(host, 443)

    val startTime = System.nanoTime()
    // Nanoseconds spent connecting, or Long.MAX_VALUE when the connect times out after 2000 ms,
    // fails, or the close fails; a 40 ms connect gives 40000000 and the host counts as reachable.
    val latency = try {
        socket.connect(address, 2000)
        val endTime = System.nanoTime()
        try {
            socket.close()
            endTime - startTime
        } catch (e: IOException) {
            Long.MAX_VALUE
        }
    } catch (e: SocketTimeoutException) {
        Long.MAX_VALUE
    } catch (e: IOException) {
        Long.MAX_VALUE
    }
    Logger2.d("NetworkUtils", "latency:$latency")
    return latency < Long.MAX_VALUE
}

@JvmStatic
fun startWifiCheck(context: Context) {
    AnalyticsTrackerFallback.register(SssHelper.getInstance(), WifiCallback())
    EventBus.subscribe(EventBusHolder.instance(), WifiCallback())
    started.set(true)
    val intent = Intent(context, WifiCheckService::class.java)
    context.startService(intent)
}

@JvmStatic
fun getWifiDetector(): WifiHistoryDao {
    return wifiDetectorLazy.value as WifiHistoryDao
}

}
