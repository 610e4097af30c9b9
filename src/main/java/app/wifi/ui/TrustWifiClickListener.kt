/*
 * Handles the trust button on TrustWifiActivity. In mode 0 it records the current network as a
 * CacheEntry holding a timestamp, a random id, the BSSID and the SSID. It then adds the BSSID to
 * the in-memory trusted set, shows a toast naming the SSID and closes the activity. Any other mode
 * only closes it.
 */
package app.wifi.ui

import android.os.Looper
import android.view.View
import android.widget.Toast
import app.wifi2.WifiRepositoryHolder
import wifi.network.WifiNetworkUtils
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity
import app.logging.DefaultLogger
import wtpentity.CacheEntry
import java.util.Date
import java.util.UUID

class TrustWifiClickListener(
    val activity: TrustWifiActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode != 0) {
            activity.finish()
            return
        }

        // The lazy checker must be a WifiRepositoryHolder; anything else throws ClassCastException
        // here.
        val wifiRepository = WifiNetworkUtils.wifiCheckerLazy.value as WifiRepositoryHolder
        val bssid = activity.bssid
        val ssid = activity.ssid
        val trackerRepository = wifiRepository.wifiRepository
        val id = UUID.randomUUID().toString()
        val time = Date().time
        // The entry takes the current time in milliseconds and a fresh random UUID, so each tap
        // creates an entry with a distinct id.
        val entry = CacheEntry(time, id, bssid, ssid)
        // Keep the database write off the main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            trackerRepository.executors.backgroundExecutor.execute(DispatchRunnable(trackerRepository, entry, 24))
        } else {
            trackerRepository.dao.saveEntry(entry)
        }
        // The BSSID is added right away, so this can happen before the background write has
        // finished.
        DefaultLogger.trustedBssids.add(bssid)

        Toast.makeText(
            activity,
            String.format(
                activity.getResources().getString(R.string.wstp_private_mode_wifi_connected_message),
                activity.ssid
            ),
            Toast.LENGTH_SHORT
        ).show()

        activity.finish()
    }
}
