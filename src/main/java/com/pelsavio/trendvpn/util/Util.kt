package com.pelsavio.trendvpn.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import java.net.InetAddress

/** Network and package lookups for the content-shield VPN. */
object Util {
    /** DNS servers of the active network; empty when there is none. */
    @JvmStatic
    fun getDns(context: Context): List<InetAddress> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = cm?.activeNetwork ?: return emptyList()
        return cm.getLinkProperties(network)?.dnsServers ?: emptyList()
    }

    /** The uid of an installed package, or -1 when it is not installed. */
    @JvmStatic
    fun getUidByPkgName(pkg: String, context: Context): Int {
        return try {
            context.packageManager.getApplicationInfo(pkg, 0).uid
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }

    /** Host addresses of the active network's DNS servers, e.g. "8.8.8.8"; null when there is no network. */
    @JvmStatic
    fun getOriginDefaultDNS(context: Context): List<String>? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = cm?.activeNetwork ?: return null
        return cm.getLinkProperties(network)?.dnsServers?.mapNotNull { it.hostAddress }
    }
}
