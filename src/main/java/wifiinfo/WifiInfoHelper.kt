package wifiinfo

import android.content.Context
import status.StatusCenter
import wifi.network.WifiNetworkUtils.getConnectedWifiBssid

/** The connected Wi-Fi network as the Wi-Fi card identifies it. */
object WifiInfoHelper {
    @JvmField
    val status = StatusCenter()

    /** The key of a network in the trusted list is its BSSID; null when not on Wi-Fi. */
    @JvmStatic
    fun getNetworkKey(context: Context): String? = getConnectedWifiBssid(context)
}
