/*
 * Logs every connectivity change and, when a network becomes available, asks BillingManager to
 * re-query purchases. The shared BillingManager.lastConnectTime throttles those queries, so
 * availability events that arrive close together trigger at most one query.
 */
package app.background

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.billing.BillingManager
import app.log.Logger2

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Logger2.infoTagged("NetworkCallbackImpl", "network ---> available")
        //   If last connect over than 10s
        if ((System.currentTimeMillis() - BillingManager.lastConnectTime) > 10000) {
            BillingManager.queryPurchases("network-change")
            BillingManager.lastConnectTime = System.currentTimeMillis()
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        Logger2.infoTagged("NetworkCallbackImpl", "network ---> lost")
    }

    override fun onCapabilitiesChanged(
        network: Network, networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // check if internet capability is normally available.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Logger2.infoTagged(
                    "NetworkCallbackImpl", "network ---> capability-changed, type: Wi-Fi."
                )
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Logger2.infoTagged(
                    "NetworkCallbackImpl", "network ---> capability-changed, type: Cellular."
                )
            } else {
                Logger2.infoTagged("NetworkCallbackImpl", "network ---> capability-changed, type: Other.")
            }
        }
    }
}
