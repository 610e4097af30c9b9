/*
 * Holds a single shared VPN configuration, filled in through chained with* setters, and turns it
 * into start or stop Intents for ContentShieldService. The public start asks VpnService.prepare
 * first: if VPN permission is already granted, it sends the start Intent right away and returns
 * true; otherwise it launches the system consent screen and returns false. startAlwaysOn,
 * restartVPN and restartVPNUnSafe reuse the same stored fields, and the first two skip the consent
 * check. Status lives in VpnUrlChecker.status; this object sets it to STATUS_PRE_START when it
 * sends a start Intent and to STATUS_START_FAIL when the consent screen cannot be launched.
 */
package com.pelsavio.trendvpn.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.util.Log

import androidx.lifecycle.LiveData

import com.pelsavio.trendvpn.inter.ITrendVpnConnectionChecker
import com.pelsavio.trendvpn.inter.ITrendVpnTrafficHandler
import com.pelsavio.trendvpn.util.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object VpnManager {
    private const val TAG = "VpnManager"
    /**
     * Runs on first use of the object, so any call into VpnManager loads the native library first.
     * The const values below are inlined at compile time, so reading them does not run this block.
     */
    init {
        Log.e(TAG, "System.loadLibrary tmvpn ...")
        System.loadLibrary("tmvpn")
    }

    /**
     * Values stored in VpnUrlChecker.status. STATUS_STOP is also what getStatus reports while the
     * LiveData has no value yet.
     */
    const val STATUS_STOP = 0
    const val STATUS_PRE_START = 1
    const val STATUS_RUNNING = 2
    const val STATUS_START_FAIL = 3
    const val STATUS_STOP_EXIT = -1

    val PROTOCOL_TCP = 6

    /**
     * Action that registerAlwaysOnReceiver filters on.
     */
    const val ACTION_ALWAYS_ON = "com.pelsavio.trendvpn.ACTION_START_BY_ALWAYS_ON"

    /**
     * The fields from here down hold the last values given to the with* setters. Every start path
     * reads them, so a restart resends the same configuration.
     */
    private var mSessionName = "trend.vpn"

    /**
     * This is the same list object that was passed to withAppList. The start methods add or remove
     * this app's own package in it in place, so the caller's list changes too.
     */
    private var mApps = arrayListOf<String>()

    /**
     * While null, no EXTRA_DNS extra is sent.
     */
    private var mDns: ArrayList<String>? = null
    /**
     * Decides whether this app's package is removed from or added to mApps before the list is
     * sent.
     */
    private var mAllow: Boolean = true

    private var mAutoSwitchMode: Boolean = false

    /**
     * Sent only when non-null. withProxy takes a non-null String, so once it is set, this setter
     * cannot clear it.
     */
    private var mProxy: String? = null

    private var mUseSystemApiOnQ: Boolean = true

    /**
     * Forwarded unchanged as EXTRA_NATIVE_LOG_LEVEL. The default is 5.
     */
    private var mLogLevel: Int = 5

    /**
     * Unlike mProxy and mDns, this is put into the Intent even when it is null.
     */
    private var mTunIP: String? = null

    /**
     * Each port list is converted to an IntArray extra when the Intent is built. The defaults are
     * only 80 and 443.
     */
    private var mHttpPorts: List<Int> = listOf(80)
    private var mHttpsPorts: List<Int> = listOf(443)

    private var mNeedBlockDnsOverTLSOrHttps: Boolean = false

    private var mSupportIPV6: Boolean = true

    var CHECK_TCP_ONLY = true

    private var mRouteAllIp = false

    /**
     * The status is written by coroutines on the main dispatcher. Called on the main thread right
     * after a start, this can still return the previous value until the posted update runs.
     */
    @JvmStatic
    fun getStatus(): Int {
        val intent = VpnUrlChecker.status.value
        return intent ?: STATUS_STOP
    }

    @JvmStatic
    fun getStatusLiveData(): LiveData<Int> {
        return VpnUrlChecker.status
    }

    /**
     * Builds and sends the start Intent once VPN permission is known to be granted.
     * context.javaClass.name becomes EXTRA_ACTIVITY_NAME, so it names whatever class the caller
     * passed as context, for example a Service when called from restartVPNUnSafe.
     */
    @JvmStatic
    private fun onVpnDataCallback(
        context: Context,
        sessionName: String?,
        apps: ArrayList<String>,
        dns: ArrayList<String>? = null,
        allow: Boolean = true,
        autoSwitchMode: Boolean = false,
        proxy: String? = null,
        useSystemApiOnQ: Boolean = true,
        httpPorts: List<Int>,
        httpsPorts: List<Int>,
        blockDnsOverTLSOrHttps: Boolean,
        supportIPV6: Boolean,
        routeAllIp: Boolean,
    ) {
        // In allow mode the list holds tunneled apps, otherwise excluded apps; our own package is never tunneled
        if (allow) {
            apps.remove(context.packageName)
        } else {
            apps.add(context.packageName)
        }
        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(ContentShieldService.EXTRA_SESSEION_NAME, sessionName)
        intent.putExtra(ContentShieldService.EXTRA_PACKAGENAME, context.packageName)
        intent.putExtra(ContentShieldService.EXTRA_APPS, apps)
        intent.putExtra(ContentShieldService.EXTRA_ACTIVITY_NAME, context.javaClass.name)
        intent.putExtra(
            ContentShieldService.EXTRA_ACTION,
            ContentShieldService.ServiceAction.ACTION_START.ordinal
        )
        intent.putExtra(ContentShieldService.EXTRA_ALLOW_APP, allow)
        intent.putExtra(ContentShieldService.EXTRA_ROUTE_ALL_IP, routeAllIp)
        intent.putExtra(ContentShieldService.EXTRA_AUTO_SWITCH_MODE, autoSwitchMode)
        intent.putExtra(ContentShieldService.EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
        intent.putExtra(ContentShieldService.EXTRA_TUN_IP, mTunIP)
        intent.putExtra(ContentShieldService.EXTRA_BLOCK_DNS_TLS_HTTPS, blockDnsOverTLSOrHttps)
        intent.putExtra(ContentShieldService.EXTRA_SUPPORT_IPV6, supportIPV6)

        if (null != dns) {
            intent.putExtra(ContentShieldService.EXTRA_DNS, dns)
        }

        // Tells the service whether a traffic handler was registered at start time. Registering
        // one later does not reach an already running service until the next start.
        intent.putExtra(ContentShieldService.EXTRA_NEED_HANDLE_TRAFFIC, null != mVpnTrafficHandler)

        if (null != proxy) {
            intent.putExtra(ContentShieldService.EXTRA_PROXY, proxy)
        }

        intent.putExtra(ContentShieldService.EXTRA_USE_SYSTEM_API_Q, useSystemApiOnQ)
        // Launched asynchronously, so the status may change after startService below has already
        // been called.
        GlobalScope.launch(Dispatchers.Main) { VpnUrlChecker._status.value = STATUS_PRE_START }

        intent.putExtra(ContentShieldService.EXTRA_HTTP_PORTS, httpPorts.toIntArray())
        intent.putExtra(ContentShieldService.EXTRA_HTTPS_PORTS, httpsPorts.toIntArray())
        // Snapshots the DNS list at start time. getVpnUsedDefaultDnsList returns this snapshot,
        // while getCurrentDefaultDnsList queries again.
        mVpnUsedDnsList = Util.getOriginDefaultDNS(context)

        context.startService(intent)
    }

    @JvmStatic
    fun registerAlwaysOnReceiver(context: Context, receiver: BroadcastReceiver) {
        val f = IntentFilter(ACTION_ALWAYS_ON)
        // The flagged registerReceiver overload is used from API 33 on. RECEIVER_NOT_EXPORTED
        // stops other apps from delivering broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, f)
        }
    }

    /**
     * Returns true only when the start Intent was sent. It returns false both when the consent
     * screen was launched and when launching it threw.
     */
    private fun start(
        activity: Activity,
        requestCode: Int,
        sessionName: String?,
        apps: ArrayList<String>,
        dns: ArrayList<String>? = null,
        allow: Boolean = true,
        autoSwitchMode: Boolean = false,
        proxy: String? = null,
        useSystemApiOnQ: Boolean = true,
        httpPorts: List<Int>,
        httpsPorts: List<Int>,
        blockDnsOverTLSOrHttps: Boolean,
        supportIPV6: Boolean,
        routeAllIp: Boolean
    ): Boolean {
        if (allow) {
            apps.remove(activity.packageName)
        } else {
            apps.add(activity.packageName)
        }
        // Returns null when this app already holds VPN permission. Otherwise it returns the Intent
        // for the system consent screen.
        val intent: Intent? = VpnService.prepare(activity.applicationContext)
        if (intent == null) {
            Log.i(TAG, "Prepare done")
            onVpnDataCallback(
                activity, sessionName, apps, dns, allow, autoSwitchMode, proxy, useSystemApiOnQ,
                httpPorts, httpsPorts, blockDnsOverTLSOrHttps, supportIPV6, routeAllIp
            )
            return true
        }
        try {
            // The user's answer arrives in the activity's onActivityResult under requestCode. This
            // method does not resend the start Intent afterwards.
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Throwable) {
            // Also catches the activity being unable to start the consent screen. The caller sees
            // only false, and the status becomes STATUS_START_FAIL.
            GlobalScope.launch(Dispatchers.Main) { VpnUrlChecker._status.value = STATUS_START_FAIL }
            Log.e(TAG, e.toString() + "\n" + Log.getStackTraceString(e))
        }
        return false
    }

    /**
     * Builds the same start Intent as onVpnDataCallback but never calls VpnService.prepare. The
     * activity name is passed in explicitly instead of being taken from the context's class.
     */
    private fun startAlwaysOn(
        context: Context,
        activityName: String?,
        sessionName: String?,
        apps: ArrayList<String>,
        dns: ArrayList<String>? = null,
        allow: Boolean = true,
        autoSwitchMode: Boolean = false,
        proxy: String? = null,
        useSystemApiOnQ: Boolean = true,
        httpPorts: List<Int>,
        httpsPorts: List<Int>,
        blockDnsOverTLSOrHttps: Boolean,
        supportIPV6: Boolean,
        routeAllIp: Boolean,
    ) {
        if (allow) {
            apps.remove(context.packageName)
        } else {
            apps.add(context.packageName)
        }
        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(ContentShieldService.EXTRA_SESSEION_NAME, sessionName)
        intent.putExtra(ContentShieldService.EXTRA_PACKAGENAME, context.packageName)
        intent.putExtra(ContentShieldService.EXTRA_APPS, apps)
        intent.putExtra(ContentShieldService.EXTRA_ACTIVITY_NAME, activityName)
        intent.putExtra(
            ContentShieldService.EXTRA_ACTION,
            ContentShieldService.ServiceAction.ACTION_START.ordinal
        )
        intent.putExtra(ContentShieldService.EXTRA_ALLOW_APP, allow)
        intent.putExtra(ContentShieldService.EXTRA_ROUTE_ALL_IP, routeAllIp)
        intent.putExtra(ContentShieldService.EXTRA_AUTO_SWITCH_MODE, autoSwitchMode)

        if (null != proxy) {
            intent.putExtra(ContentShieldService.EXTRA_PROXY, proxy)
        }

        intent.putExtra(ContentShieldService.EXTRA_USE_SYSTEM_API_Q, useSystemApiOnQ)
        intent.putExtra(ContentShieldService.EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
        intent.putExtra(ContentShieldService.EXTRA_TUN_IP, mTunIP)
        intent.putExtra(ContentShieldService.EXTRA_BLOCK_DNS_TLS_HTTPS, blockDnsOverTLSOrHttps)
        intent.putExtra(ContentShieldService.EXTRA_SUPPORT_IPV6, supportIPV6)

        if (null != dns) {
            intent.putExtra(ContentShieldService.EXTRA_DNS, dns)
        }

        intent.putExtra(ContentShieldService.EXTRA_NEED_HANDLE_TRAFFIC, null != mVpnTrafficHandler)
        intent.putExtra(ContentShieldService.EXTRA_HTTP_PORTS, httpPorts.toIntArray())
        intent.putExtra(ContentShieldService.EXTRA_HTTPS_PORTS, httpsPorts.toIntArray())
        GlobalScope.launch(Dispatchers.Main) { VpnUrlChecker._status.value = STATUS_PRE_START }
        mVpnUsedDnsList = Util.getOriginDefaultDNS(context)
        context.startService(intent)
    }

    /**
     * Sends ACTION_STOP to the service. The status is not changed here.
     */
    @JvmStatic
    fun stop(context: Context) {
        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(
            ContentShieldService.EXTRA_ACTION,
            ContentShieldService.ServiceAction.ACTION_STOP.ordinal
        )
        context.startService(intent)
    }

    internal var mVpnConnectionChecker: ITrendVpnConnectionChecker? = null

    fun getCurrentDefaultDnsList(context: Context): List<String>? {
        return Util.getOriginDefaultDNS(context)
    }

    /**
     * Null until one of the start paths has run.
     */
    fun getVpnUsedDefaultDnsList(): List<String>? {
        return mVpnUsedDnsList
    }

    var mVpnUsedDnsList: List<String>? = null

    internal var mVpnTrafficHandler: ITrendVpnTrafficHandler? = null


    internal fun init() {}

    /**
     * Rejects every state except STATUS_RUNNING. For example, during STATUS_PRE_START it throws.
     * When running, it resends the stored configuration with an empty activity name and no consent
     * check.
     */
    @Throws(Exception::class)
    fun restartVPN(context: Context) {
        if (getStatus() != STATUS_RUNNING) {
            throw Exception("VPN is not running")
        }
        Log.i(TAG, "${mRouteAllIp}restartVPN routeAllIp ")
        startAlwaysOn(
            context,
            "",
            mSessionName,
            mApps,
            mDns,
            mAllow,
            mAutoSwitchMode,
            mProxy,
            mUseSystemApiOnQ,
            mHttpPorts,
            mHttpsPorts,
            mNeedBlockDnsOverTLSOrHttps,
            mSupportIPV6,
            mRouteAllIp
        )
    }

    /**
     * Has no status check, so it also works when the VPN is stopped. Without VPN permission it
     * returns false and shows no consent screen.
     */
    fun restartVPNUnSafe(context: Context): Boolean {
        val intent: Intent? = VpnService.prepare(context.applicationContext)
        if (intent == null) {
            Log.i(TAG, "Prepare done")
            Log.i(TAG, "${mRouteAllIp}restartVPNUnSafe routeAllIp ")
            onVpnDataCallback(
                context,
                mSessionName,
                mApps,
                mDns,
                mAllow,
                mAutoSwitchMode,
                mProxy,
                mUseSystemApiOnQ,
                mHttpPorts,
                mHttpsPorts,
                mNeedBlockDnsOverTLSOrHttps,
                mSupportIPV6,
                mRouteAllIp
            )
            return true
        }
        return false
    }

    /**
     * Each setter stores one value and returns the object for chaining. The value takes effect
     * only at the next start or restart.
     */
    fun withAllowMode(allowMode: Boolean): VpnManager {
        mAllow = allowMode
        return this
    }

    fun withAppList(apps: ArrayList<String>): VpnManager {
        mApps = apps
        return this
    }

    fun withAutoSwitchMode(autoSwitchMode: Boolean): VpnManager {
        mAutoSwitchMode = autoSwitchMode
        return this
    }

    fun withBlockEncryptedDns(block: Boolean): VpnManager {
        mNeedBlockDnsOverTLSOrHttps = block
        return this
    }

    fun withDnsList(dnsList: ArrayList<String>): VpnManager {
        mDns = dnsList
        return this
    }

    fun withHttpPorts(httpPorts: List<Int>): VpnManager {
        mHttpPorts = httpPorts
        return this
    }

    fun withHttpsPorts(httpsPorts: List<Int>): VpnManager {
        mHttpsPorts = httpsPorts
        return this
    }

    fun withNativeLogLevel(level: Int): VpnManager {
        mLogLevel = level
        return this
    }

    fun withProxy(proxy: String): VpnManager {
        mProxy = proxy
        return this
    }

    /**
     * The log puts the value before the text, so true is logged as "truewithRouteAllIp".
     */
    fun withRouteAllIp(routeAllIp: Boolean): VpnManager {
        Log.i(TAG, "${routeAllIp}withRouteAllIp ")
        mRouteAllIp = routeAllIp
        return this
    }

    fun withSessionName(sessionName: String): VpnManager {
        mSessionName = sessionName
        return this
    }

    fun withSupportIPV6(supportIPV6: Boolean): VpnManager {
        mSupportIPV6 = supportIPV6
        return this
    }

    fun withTunIP(tunIP: String): VpnManager {
        mTunIP = tunIP
        return this
    }

    fun withUseSystemProxyApiOnQMode(useSystemProxyApiOnQ: Boolean): VpnManager {
        mUseSystemApiOnQ = useSystemProxyApiOnQ
        return this
    }

    /**
     * Passing null clears the stored checker.
     */
    fun withVpnConnectionChecker(checker: ITrendVpnConnectionChecker?): VpnManager {
        mVpnConnectionChecker = checker
        return this
    }

    /**
     * Passing null clears the handler, which makes the next start send EXTRA_NEED_HANDLE_TRAFFIC
     * as false.
     */
    fun withVpnTrafficHandler(vpnTrafficHandler: ITrendVpnTrafficHandler?): VpnManager {
        mVpnTrafficHandler = vpnTrafficHandler
        return this
    }

    /**
     * Entry point that checks VPN permission. When it returns false, call it again after the
     * consent result comes back.
     */
    fun start(activity: Activity, requestCode: Int): Boolean {
        Log.i(TAG, "${mRouteAllIp}start routeAllIp ")
        return start(
            activity,
            requestCode,
            mSessionName,
            mApps,
            mDns,
            mAllow,
            mAutoSwitchMode,
            mProxy,
            mUseSystemApiOnQ,
            mHttpPorts,
            mHttpsPorts,
            mNeedBlockDnsOverTLSOrHttps,
            mSupportIPV6,
            mRouteAllIp
        )
    }

    /**
     * Skips the permission check, so it starts the service only if permission was already granted
     * elsewhere.
     */
    fun startAlwaysOn(context: Context, activityName: String) {
        Log.i(TAG, "${mRouteAllIp}startAlwaysOn routeAllIp ")
        startAlwaysOn(
            context,
            activityName,
            mSessionName,
            mApps,
            mDns,
            mAllow,
            mAutoSwitchMode,
            mProxy,
            mUseSystemApiOnQ,
            mHttpPorts,
            mHttpsPorts,
            mNeedBlockDnsOverTLSOrHttps,
            mSupportIPV6,
            mRouteAllIp
        )
    }
}
