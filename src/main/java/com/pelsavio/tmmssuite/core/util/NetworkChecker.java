/*
 * Answers connectivity questions from the capabilities of the active network. A missing
 * ConnectivityManager or no capabilities makes both answers false.
 */
package com.pelsavio.tmmssuite.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** Whether the device is online, and whether over Wi-Fi. */
public final class NetworkChecker {
    private final ConnectivityManager connectivity;

    public NetworkChecker(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkCapabilities capabilities() {
        return connectivity == null ? null : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
    }

    public boolean isConnected() {
        NetworkCapabilities caps = capabilities();
        // Checks only that the network is meant to reach the internet, not that its access was
        // validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isWifiConnected() {
        NetworkCapabilities caps = capabilities();
        // True on Wi-Fi even when that network lacks the internet capability.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
