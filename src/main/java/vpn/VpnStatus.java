/*
 * Looks only at the active network: it reads that network's capabilities and reports whether VPN
 * is among their transports.
 */
package vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.log.AppGlobals;

/** Whether a VPN carries the device's traffic now. */
public final class VpnStatus {
    private VpnStatus() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppGlobals.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network or no capabilities each yields false
        // rather than an error.
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
