/*
 * Configures an Android VpnService.Builder for ContentShieldService. setup applies the session
 * name, tunnel addresses, DNS servers, default IPv4 and optional IPv6 routes, MTU, per-app rules,
 * a configure activity and an HTTP proxy, then returns the same builder. routeAll can add explicit
 * routes for the addresses of the device's own interfaces as read from jni_ifconfig. IP_V6_SUPPORT
 * is shared state: setup overwrites it when v6support is non-null, and it then gates the IPv6
 * address, the IPv6 route and which device DNS servers are kept.
 */
package com.pelsavio.trendvpn.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ProxyInfo
import android.net.VpnService
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.pelsavio.trendvpn.util.Util
import java.net.Inet4Address
import java.net.InetAddress

object VpnBuilderHelper {
    private const val TAG = "VpnBuilderHelper"
    /**
     * Default IPv4 tunnel address, used by setup when selfIp is null.
     */
    val SELF_IP_V4 = "10.1.10.1"
    val SELF_IP2_V4 = "10.1.10.2"
    val SELF_IP_V6 = "fd00:1:fd00:1:fd00:1:fd00:1"
    /**
     * Persists across calls, so a null v6support in setup keeps whatever value an earlier call
     * left.
     */
    var IP_V6_SUPPORT = true
    /**
     * Last DNS list read from the device; updated only when setup gets no configured DNS servers.
     */
    var sDnsList: List<InetAddress>? = null

    fun routeAll(builder: VpnService.Builder) {
        Log.i(ContentShieldService.TAG, "routeAll")
        // Adds no routes when the service instance is null.
        if (ContentShieldService.instance == null)
            return
        ContentShieldService.instance!!.apply {
            // entries come in triples: interface, address, mask
            val ifconfig = jni_ifconfig()
            for (i in ifconfig.indices step 3) {
                val iface = ifconfig[i]
                val address = ifconfig[i + 1]
                val mask = ifconfig[i + 2]
                // Skips loopback, any interface whose name starts with tun, and entries with a
                // null field.
                if (iface != null && iface != "lo" && iface?.startsWith("tun") != true && address != null && mask != null) {
                    Log.i(ContentShieldService.TAG, "routeAll Add route " + address + " " + mask)
                    val addr = InetAddress.getByName(address)
                    // Starts at prefix 31 and shortens one bit at a time, catching each rejection
                    // and stopping at the first prefix addRoute accepts; failure is logged only
                    // when even prefix 0 is rejected.
                    for (prefix in 31 downTo 0) {
                        try {
                            builder.addRoute(addr, prefix)
                            Log.i(ContentShieldService.TAG, "addRoute success " + address + " / " + prefix)
                            break
                        } catch (e: java.lang.Exception) {
                            if (0 == prefix)
                                Log.i(ContentShieldService.TAG, "addRoute failed " + address)
                        }
                    }
                    continue
                }
                Log.i(ContentShieldService.TAG, "routeAll Skip route $address")
            }
        }
    }

    fun setup(
        builder: VpnService.Builder,
        context: Context,
        sessionName: String?,
        configureClassName: String?,
        dnsServers: List<String>?,
        mtu: Int,
        appPackages: List<String>?,
        allowApps: Boolean,
        prepareLockDown: Boolean,
        proxyConfig: String?,
        useProxy: Boolean,
        selfIp: String?,
        v6support: Boolean?,
        addRoutesForAllIps: Boolean
    ): VpnService.Builder {
        if (sessionName != null && !sessionName.isBlank()) {
            builder.setSession(sessionName)
            Log.i(ContentShieldService.TAG, "Session Name: " + sessionName + ", prepareLockDown: " + prepareLockDown)
        }
        if (null != v6support) {
            IP_V6_SUPPORT = v6support
        }
        // The tunnel address is always added as a single host, /32 for IPv4 and /128 for IPv6.
        builder.addAddress(selfIp ?: SELF_IP_V4, 32)
        if (IP_V6_SUPPORT) {
            builder.addAddress(SELF_IP_V6, 128)
        }
        // Configured servers are added as given with no IPv6 filtering; only the device list drops
        // non-IPv4 servers when IPv6 support is off.
        if (dnsServers != null && !dnsServers.isEmpty()) {
            for (dnsServer in dnsServers) {
                Log.i(ContentShieldService.TAG, "Add Configed Dns Server: $dnsServer")
                builder.addDnsServer(dnsServer)
            }
        } else {
            sDnsList = Util.getDns(context)
            for (dns in sDnsList!!) {
                if (!IP_V6_SUPPORT && dns !is Inet4Address) {
                    continue
                }
                Log.i(ContentShieldService.TAG, "Add Default Dns Server: $dns")
                builder.addDnsServer(dns)
            }
        }
        // route all the IPv4
        builder.addRoute("0.0.0.0", 0)
        if (IP_V6_SUPPORT) {
            // route all the IPv6
            builder.addRoute("0:0:0:0:0:0:0:0", 0)
        }
        Log.i(TAG, "setup routeAllIp : " + addRoutesForAllIps)
        if (addRoutesForAllIps) {
            routeAll(builder)
        }

        builder.setMtu(mtu)

        // With prepareLockDown set, no allow or disallow rule is added, but each package's uid is
        // still recorded in ContentShieldService.sAppsUid when it is above zero.
        if (!appPackages.isNullOrEmpty()) {
            for (pkg in appPackages) {
                if (!prepareLockDown) {
                    try {
                        if (allowApps) {
                            builder.addAllowedApplication(pkg)
                        } else {
                            builder.addDisallowedApplication(pkg)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                val uid = Util.getUidByPkgName(pkg, context)
                if (uid > 0) {
                    ContentShieldService.sAppsUid.add(uid)
                }
                Log.i(ContentShieldService.TAG, "PrepareLockDown: " + prepareLockDown + ", Allow: " + allowApps + ", pkg: " + pkg)
            }
        }

        // If the class name does not load, the exception is printed and no configure intent is
        // set.
        if (!TextUtils.isEmpty(configureClassName)) {
            try {
                val configureClass = Class.forName(configureClassName!!)
                val configureIntent = Intent(context, configureClass)
                val configurePendingIntent: PendingIntent
                // FLAG_IMMUTABLE is added only from Android M, the level the check uses.
                configurePendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context, 0, configureIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    PendingIntent.getActivity(context, 0, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                }
                builder.setConfigureIntent(configurePendingIntent)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        // Applied only from Android Q when useProxy is set; proxyConfig is read as host:port, so
        // proxy:8080 gives host proxy and port 8080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && useProxy && null != proxyConfig) {
            val proxyList = proxyConfig.split(":")
            builder.setHttpProxy(ProxyInfo.buildDirectProxy(proxyList[0], proxyList[1].toInt()))
        }
        return builder
    }
}
