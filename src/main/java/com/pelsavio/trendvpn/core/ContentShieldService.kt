/*
 * Runs an Android VPN tunnel, hands its file descriptor to native code through jni_start, and
 * answers per-connection questions by delegating to a remote IVpnService. Those questions are
 * whether to handle an IP, whether a connection or HTTP URL is blocked, and whether a DNS query
 * passes. onStartCommand reads the configuration extras, then startConnectionAndJni binds the
 * remote service, establishes the tunnel through VpnBuilderHelper and starts native processing;
 * stopConnectionAndJni and onDestroy undo this. Block decisions are looked up in coroutines and
 * stored in an LRU cache keyed by "domain:port" or by URL, so a later check reads a result an
 * earlier callback started. On Android Q and later an optional timer rebuilds the tunnel when
 * lockdown mode changes, and an optional coroutine loop writes packets supplied by the remote
 * service back into the tunnel.
 */
package com.pelsavio.trendvpn.core

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.util.LruCache
import android.util.SparseArray

import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.IVpnService
import com.pelsavio.trendvpn.util.Http

import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Configuration fields are overwritten by each start command before startConnectionAndJni runs, so
 * every tunnel rebuild uses the latest extras.
 */
class ContentShieldService : VpnService() {
    private var mSessionName: String? = null
    private var mPkgName: String? = null
    private var mActivityName: String? = null
    private var mApps: ArrayList<String>? = null
    private var mDns: List<String>? = null
    private var mProxy: String? = null
    /**
     * Only when true does onStartCommand start the lockdown mode checker timer.
     */
    private var mAutoSwitchMode = false
    private var mUseSystemApiOnQ = true
    /**
     * Gates delegation in checkNeedHandleIp and keeps the tunnel write loop alive; once false,
     * pumpPacketsToTun ends the loop and resets isMonitorOn.
     */
    private var mNeedHandleTraffic = false
    /**
     * When true, port 853 and HTTP or HTTPS ports to a PUBLIC_HTTP_DNS address are singled out by
     * handleIpPkt, checkNeedHandleIp and checkConnection.
     */
    private var mNeedBlockDNSOverTlsOrHttps = false
    /**
     * Native log level, replaced by EXTRA_NATIVE_LOG_LEVEL when present and passed to both
     * jni_start and jni_updateParam.
     */
    private var mLogLevel = 5
    private var mTunIP: String? = null
    /**
     * Port lists: an HTTP port is left out of URLs built for bare IPs, and an HTTPS port makes
     * checkHttpBlockPage return null at once.
     */
    private var mHttpPorts = intArrayOf(80)
    private var mHttpsPorts = intArrayOf(443)
    private var mSupportIPV6: Boolean? = null
    /**
     * Null until onServiceConnected runs and set back to null by stopConnectionAndJni, so
     * callbacks must tolerate it being absent.
     */
    private var mServiceProxy: IVpnService? = null
    /**
     * Prevents a second start command from launching another tunnel write loop while one is
     * already running.
     */
    private var isMonitorOn = false
    /**
     * The no-argument Handler uses the Looper of the constructing thread; tunnel rebuilds from the
     * mode checker are posted here.
     */
    internal val mHandler = Handler()
    /**
     * SupervisorJob keeps one failed lookup from cancelling the others; with no dispatcher given,
     * launches use Dispatchers.Default. onDestroy cancels the scope.
     */
    val scope = CoroutineScope(SupervisorJob())
    /**
     * Maps a socket fd to the URL onHttpRequest built for it; checkHttpBlockPage reads and removes
     * the entry.
     */
    private val mSocketUrl = SparseArray<String>()
    private var mConnection: ServiceConnection? = null
    /**
     * Tunnel descriptor, null whenever no tunnel is established; stopJni closes it and clears it.
     */
    internal var mTunFd: ParcelFileDescriptor? = null

    /**
     * Returns the UID owning a TCP or UDP connection via
     * ConnectivityManager.getConnectionOwnerUid, or -1 for any other protocol or when the lookup
     * throws.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun getUid4Q(
        ipVersion: Int,
        protocol: Int,
        localIp: String?,
        localPort: Int,
        dstIp: String?,
        dstPort: Int
    ): Int {
        // 6 = TCP, 17 = UDP
        if (protocol == 6 || protocol == 17) {
            try {
                val connectivityManager =
                    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                return connectivityManager.getConnectionOwnerUid(
                    protocol,
                    InetSocketAddress(localIp, localPort),
                    InetSocketAddress(dstIp, dstPort)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * Builds a fresh Builder from the current fields on each call, so a rebuilt tunnel picks up
     * changed values such as mPreparedLockdown.
     */
    internal fun getMBuilder(): Builder {
        val builder = Builder()
        Log.i(TAG, "VpnBuilderHelper.setup mRouteAllIp = $mRouteAllIp mProxy = $mProxy mTunIP = $mTunIP")
        return VpnBuilderHelper.setup(
            builder,
            this,
            mSessionName,
            mActivityName,
            mDns,
            MTU,
            mApps,
            mAllow,
            mPreparedLockdown,
            mProxy,
            mUseSystemApiOnQ,
            mTunIP,
            mSupportIPV6,
            mRouteAllIp
        )
    }

    /**
     * Does nothing when no timer is set; clears the field so a later start creates a new one.
     */
    private fun stopModeChecker() {
        try {
            mModeCheckTimer?.cancel()
            mModeCheckTimer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lockdown state the current tunnel was built for; compared with isLockdownEnabled to detect a
     * change and passed to both the builder and jni_start.
     */
    internal var mPreparedLockdown = false
    private var mModeCheckTimer: Timer? = null

    /**
     * Returns a timer only on Android Q and later, null otherwise. It first checks after 1000 ms
     * and then every 5000 ms; when always-on is active and lockdown differs from
     * mPreparedLockdown, it stops the native side and tunnel, then rebuilds both 500 ms later on
     * mHandler.
     */
    private fun startModeChecker(): Timer? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        if (isAlwaysOn && mPreparedLockdown != isLockdownEnabled()) {
                            Log.w(
                                TAG,
                                "ModeChecker onLockdownModeChanged, $mPreparedLockdown --> ${isLockdownEnabled}, restart vpn ..."
                            )
                            // Updated before the restart so the next poll sees no difference and
                            // getMBuilder builds for the new mode.
                            mPreparedLockdown = isLockdownEnabled
                            stopJni()
                            // The rebuild runs on mHandler's thread, not the timer thread; the
                            // exception thrown there when establishing fails is not caught in this
                            // block.
                            mHandler.postDelayed({
                                Log.w(TAG, "ModeChecker onLockdownModeChanged, recreate vpn tunnel ...")
                                mTunFd = startVPN(getMBuilder())
                                if (mTunFd == null)
                                    throw Exception("Failed to create VPN tunnel")
                                Log.w(TAG, "ModeChecker onLockdownModeChanged, restart vpn tunnel ...")
                                startJni()
                                Log.w(TAG, "ModeChecker onLockdownModeChanged, vpn restarted.")
                            }, 500)
                        }
                    }
                }, 1000, 5000)
            }
        }
        return null
    }

    private fun handleIpPkt(uid: Int, packet: ByteArray, length: Int, serverIp: String, serverPort: Int) {
        try {
            Log.d(TAG, "handleIpPkt: $serverIp:$serverPort")
            if(mNeedBlockDNSOverTlsOrHttps && serverPort == 853
                || mNeedBlockDNSOverTlsOrHttps && needToCheckApp(uid) && (mHttpsPorts.contains(serverPort) || mHttpPorts.contains(serverPort))
                    && PUBLIC_HTTP_DNS.contains(serverIp)){
                return
            }
            // With no remote connection the !! throws; the catch below prints it and the packet is
            // not forwarded.
            mServiceProxy!!.handleIpPkt(uid, packet, length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards the DNS request packet to the remote service; any exception, including a missing
     * connection, is printed and nothing else is done.
     */
    private fun handleDnsRequestPkt(packet: ByteArray, length: Int) {
        val wrap = ByteBuffer.wrap(packet)
        try {
            mServiceProxy!!.handleDnsRequestPkt(packet, length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Names without a dot return false without asking the remote service. Example: "localhost"
     * gives false. A missing connection or an exception also gives false.
     */
    private fun checkDNSQuery(dnsQuery: String): Boolean {
        Log.d(TAG, "checkDNSQuery: $dnsQuery")
        if (dnsQuery.contains(".")) {
            try {
                val awn = mServiceProxy?.checkDNSQuery(dnsQuery)
                if (awn != null) {
                    return awn
                }
                return false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    private fun checkNeedHandleIp(uid: Int, serverIp: String, serverPort: Int): Boolean {
        Log.d(TAG, "checkNeedHandleIp: $serverIp:$serverPort")
        if(mNeedBlockDNSOverTlsOrHttps){
            if(serverPort == 853){
                return true
            }else if(needToCheckApp(uid) && (mHttpsPorts.contains(serverPort) || mHttpPorts.contains(serverPort)) && PUBLIC_HTTP_DNS.contains(serverIp)){
                return true
            }
        }
        if (!mNeedHandleTraffic)
            return false

        try {
            mServiceProxy?.let {
                return it.checkNeedHandleIp(uid, serverIp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun onHttpRequest(uid: Int, socketFd: Int, reqUrl: String?, host: String, path: String, dstIp: String, dstPort: Int){
        Log.d(TAG, "onHttpRequest: $host-->$path")
        // With a proxy configured no URL is recorded and no lookup starts, so checkHttpBlockPage
        // finds nothing for this socket.
        if (mProxy != null) {
            Log.i(TAG, "onHttpRequest mProxy != null, bypass")
            return
        }
        try {
            if (needToCheckApp(uid)) {
                var domain: String = host.trim()
                if(domain.isEmpty()){
                    // IPv6 literals contain ':' and are bracketed so an appended port stays
                    // unambiguous.
                    domain = if(dstIp.contains(":")){"[${dstIp}]"}else{dstIp}
                    if(!mHttpPorts.contains(dstPort)){
                        domain += ":${dstPort}"
                    }
                }
                val formatPath: String = path.trim()
                val url: String = if(formatPath.isNotEmpty() && formatPath != "/"){
                    "http://${domain}${formatPath}"
                }else{
                    "http://${domain}"
                }

                try {
                    mSocketUrl.put(socketFd, url)
                    Log.d(TAG, "onHttpRequest mSocketUrl.put : $url")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (mServiceProxy != null) {
                    // 0 = pending, 1 = blocked, 2 = allowed
                    mCache.put(url, BlockInfo(0, System.currentTimeMillis()))
                    mCache[url]!!.job = scope.launch {
                        val record = try {
                            Log.i(TAG, "onHttpRequest mServiceProxy.checkHttpBlockPage")
                            mServiceProxy!!.checkHttpBlockPage(uid, socketFd, url, dstIp, dstPort)
                        } catch (e: Exception) {
                            Log.e(TAG, "checkHttpRequest: ", e)
                            null
                        }
                        // The safe call covers eviction from the 32-entry cache while the lookup
                        // ran; in that case the result is dropped. A null record means allowed, a
                        // non-null record means blocked.
                        mCache[url]?.apply {
                            isBlock = if (record == null) 2 else 1
                            job = null
                            blockRecord = record
                        }
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns true to mark the connection blocked. DoH or DoT destinations of checked apps return
     * true first. A proxy, a UDP connection under CHECK_TCP_ONLY, port 53, or an empty IP return
     * false. Otherwise the answer comes from the cache entry onTryConnect created under the same
     * "domain:port" key.
     */
    private fun checkConnection(uid: Int, ip: String?, port: Int, domain: String?, protocol: Int): Boolean {
        Log.d(TAG, "checkConnection: $ip --> $domain --> $port")
        if (needToCheckApp(uid) && mNeedBlockDNSOverTlsOrHttps
            && (mHttpsPorts.contains(port) || mHttpPorts.contains(port) || port == 853)
            && PUBLIC_HTTP_DNS.contains(ip)
        ) {
            return true
        }
        if (mProxy != null) {
            return false
        }
        if (VpnManager.CHECK_TCP_ONLY && protocol != VpnManager.PROTOCOL_TCP) {
            return false
        }
        if (port == 53) {
            return false
        }
        if (ip != null && !TextUtils.isEmpty(ip)) {
            // Built the same way as in onTryConnect; a null domain yields a key such as "null:443"
            // in both places, so the keys still match.
            val domainAndPort = "$domain:$port"
            // wait while the lookup started in onTryConnect is still pending
            while ((mCache[domainAndPort]?.isBlock ?: -1) == 0) {
                while (mCache[domainAndPort]!!.job != null) {
                    scope.launch {
                        mCache[domainAndPort]?.job?.join()
                        mCache[domainAndPort]?.job = null
                    }
                }
            }
            // Only a blocked entry returns true; an allowed entry or a missing entry, shown as -1,
            // both return false.
            if ((mCache[domainAndPort]?.isBlock ?: -1) == 1) {
                Log.v(TAG, "checkConnection mCache.get(domainAndPort)?.isBlock = ${mCache[domainAndPort]?.isBlock}")
                return true
            }
            return false
        }
        return false
    }

    /**
     * Starts the connection block lookup that checkConnection later reads. Proxy mode, the host
     * "dns.google" and port 53 are skipped.
     */
    private fun onTryConnect(uid: Int, domain: String?, dstPort: Int, dstIp: String?, proto:Int) {
        if (mProxy != null || domain == "dns.google" || dstPort == 53) {
            return
        }
        if (needToCheckApp(uid)) {
            val domainAndPort = "$domain:$dstPort"

            // A new lookup starts only when no entry exists or the existing one is older than
            // 16000 ms. Example: an entry made at t is reused at t+10 s but replaced with a new
            // pending entry at t+17 s.
            if (mServiceProxy != null && (mCache[domainAndPort]?.run {
                    System.currentTimeMillis() - time > 16000L
                } ?: true)) {
                mCache.put(domainAndPort, BlockInfo(0, System.currentTimeMillis()))
                Log.e(TAG, "onTryConnect: ${Thread.currentThread()}")

                // Runs on mDispatcher rather than the scope's default dispatcher, so connection
                // lookups share the 16-thread pool.
                mCache[domainAndPort]!!.job = scope.launch(context = mDispatcher) {
                    Log.w(TAG, "onTryConnect: ${Thread.currentThread()}")
                    val isBlock = try {
                        mServiceProxy!!.checkConnection(uid, dstIp, dstPort, domain, proto)
                    } catch (e: Exception) {
                        Log.e(TAG, "checkConnection: ", e)
                        // A failed remote call counts as not blocked and is stored as 2.
                        false
                    }

                    mCache[domainAndPort]?.isBlock = if (isBlock) 1 else 2
                    mCache[domainAndPort]?.job = null
                }
            }
        }
    }

    /**
     * Returns block page bytes for a blocked plain-HTTP request, or null to let it through. Proxy
     * mode and HTTPS ports return null because no URL was recorded for them.
     */
    private fun checkHttpBlockPage(uid:Int, socketFd:Int, host: String?, port: Int): ByteArray?{
        Log.d(TAG, "checkHttpBlockPage: $host:$port")
        if (mProxy != null) {
            Log.i(TAG, "checkHttpBlockPage mProxy != null, bypass")
            return null
        }

        if(mHttpsPorts.contains(port)){
            return null
        }
        try{
            if(needToCheckApp(uid)){
                var url:String? = null
                try {
                    url = mSocketUrl.get(socketFd)
                    // Removing the entry means each recorded URL is read once, and a reused fd
                    // number cannot pick up an older request's URL.
                    mSocketUrl.remove(socketFd)
                    Log.d(TAG, "checkHttpBlockPage get socket url : $url")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if(mServiceProxy != null && url != null){
                    val blockRecord: IBlockRecord? = try {
                        // wait while the lookup started in onHttpRequest is still pending
                        while ((mCache[url]?.isBlock ?: -1) == 0) {
                            while (mCache[url]!!.job != null) {
                                scope.launch {
                                    mCache[url]?.job?.join()
                                    mCache[url]?.job = null
                                }
                            }
                        }
                        // If the URL's entry was evicted, the !! throws; the catch turns that into
                        // null, so the request is let through.
                        mCache[url]!!.blockRecord
                    }catch (e:Exception){
                        Log.e(TAG, "checkHttpResponse: ", e)
                        null
                    }

                    if(blockRecord != null){
                        // The page is whatever Http.getBlockPage builds from the remote record.
                        return Http.getBlockPage(this,blockRecord)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Root (uid 0) and this app's own uid are never checked. Below Android Q, and on Q or later
     * outside prepared lockdown, every other uid is checked. In prepared lockdown only uid -1 with
     * mRouteAllIp, or a uid listed in sAppsUid, is checked. Example: lockdown with uid 10123 not
     * in sAppsUid gives false.
     */
    private fun needToCheckApp(uid:Int):Boolean{
        Log.i(TAG, "needToCheckApp $uid")
        if(uid == 0 || uid == applicationInfo.uid){
            return false
        }

        val sdkVersion = Build.VERSION.SDK_INT
        Log.i(TAG, "needToCheckApp SDK version : $sdkVersion")
        if(sdkVersion >= Build.VERSION_CODES.Q) {
            // Only logs a mismatch between prepared and actual lockdown state; the decision below
            // still uses mPreparedLockdown.
            if (mPreparedLockdown != isLockdownEnabled && isAlwaysOn) {
                Log.i(
                    TAG,
                    "onLockdownModeChanged, " +
                            "$mPreparedLockdown --> ${isLockdownEnabled}" +
                            if (mPreparedLockdown) ", run in compatible mode" else ""
                )
            }

            Log.i(TAG, "needToCheckApp mPreparedLockdown : $mPreparedLockdown")
            if (mPreparedLockdown) {
                Log.i(TAG, "needToCheckApp mRouteAllIp : $mRouteAllIp")
                if (mRouteAllIp && uid == -1) {
                    Log.i(TAG, "needToCheckApp Chrome on Chromebook, bypass ")
                    return true
                }

                if (sAppsUid.contains(uid)) {
                    return true
                }
                return false
            }
        }
        return true
    }

    /**
     * Restarts pumpPacketsToTun 10 ms after each return of true, which follows an exception, and
     * ends when it returns false because traffic handling was turned off.
     */
    private fun startMonitorPktToWriteTun(){
        scope.launch {
            while (pumpPacketsToTun()){
                delay(10)
            }
        }
    }

    /**
     * Polls the remote service for the next packet to inject, sleeping 10 ms when none is ready.
     * Each packet is written whole at position 0 through a channel on the tunnel descriptor. With
     * no tunnel the loop retries at once.
     */
    private suspend fun pumpPacketsToTun(): Boolean {
        while (true) {
            if (!mNeedHandleTraffic) {
                isMonitorOn = false
                return false
            }
            try {
                val packet: ByteArray? = if (mServiceProxy == null) {
                    null
                } else {
                    mServiceProxy?.pktToWriteTun
                }
                if (packet == null) {
                    delay(10)
                    continue
                }
                mTunFd?.let {
                    FileOutputStream(it.fileDescriptor).channel.write(
                        ByteBuffer.wrap(packet),
                        0
                    )
                } ?: continue
            } catch (e: Exception) {
                // Any failure, including a missing or closed tunnel, returns true so the outer
                // loop restarts after 10 ms.
                return true
            }
        }
    }

    @Synchronized
    private external fun jni_start(
        fd: Int,
        nativeLogLevel: Int,
        tcpOnly: Boolean,
        prepareLockdown:Boolean,
        proxyIp: String,
        proxyPort: Int,
        hPortLen: Int,
        httpPortList: IntArray,
        sPortLen: Int,
        httpsPortList: IntArray
    )

    /**
     * Called on each connection to the remote service to push the current log level and TCP-only
     * setting to the native side.
     */
    @Synchronized
    private external fun jni_updateParam(
        nativeLogLevel: Int,
        tcpOnly: Boolean
    )

    @Synchronized
    external fun jni_ifconfig(): Array<String>
    @Synchronized
    external fun jni_get_uid_by_local_port(localPort: Int): Int
    /**
     * jni_stop halts processing on the current tunnel; jni_done runs before every establish and
     * again in onDestroy.
     */
    @Synchronized
    private external fun jni_stop()
    @Synchronized
    private external fun jni_done()

    internal fun startJni() {
        val proxyCuple = mProxy?.split(":")
        val proxyIp = proxyCuple?.get(0)
        val proxyPort = proxyCuple?.get(1)
        jni_start(
            mTunFd!!.fd,
            mLogLevel,
            VpnManager.CHECK_TCP_ONLY,
            mPreparedLockdown,
            proxyIp ?: "",
            proxyPort?.toInt() ?: 0,
            mHttpPorts.size,
            mHttpPorts,
            mHttpsPorts.size,
            mHttpsPorts
        )
    }

    /**
     * Acts only when a tunnel exists: native processing stops before the descriptor is closed, and
     * the field is cleared, so repeated calls do nothing.
     */
    internal fun stopJni(){
        try {
            mTunFd?.also {
                jni_stop()
                it.close()
                mTunFd = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds to the ACTION_SERVER service inside mPkgName; does nothing when the package is empty
     * or no connection object exists, and the bind result is ignored.
     */
    private fun bindServer() {
        if (!mPkgName.isNullOrEmpty()) {
            val intent = Intent(ACTION_SERVER)
            intent.setPackage(mPkgName)
            mConnection?.also {
                bindService(intent, it, Context.BIND_AUTO_CREATE)
            }
        }
    }

    @Throws(IOException::class)
    private fun stopConnectionAndJni() {
        try {
            mConnection?.also {
                // Cleared before unbinding so callbacks running meanwhile see no remote service
                // instead of an unbound one.
                mServiceProxy = null
                unbindService(it)
            }
            mConnection = null
            stopJni()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters: tear down the old state, create the connection, bind, establish the tunnel,
     * correct the lockdown mode on Q and later, then start native. bindService is asynchronous, so
     * native processing can start before mServiceProxy is set.
     */
    @Throws(IOException::class)
    private fun startConnectionAndJni() {
        stopConnectionAndJni()
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                mServiceProxy = IVpnService.Stub.asInterface(iBinder)
                Log.i(TAG, "Connected to callback service, logLv: $mLogLevel, checkTcpOnly: ${VpnManager.CHECK_TCP_ONLY} ")
                jni_updateParam(mLogLevel, VpnManager.CHECK_TCP_ONLY)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.i(TAG, "Disconnected from callback service")
                // Losing the remote service ends the whole process, and the VPN with it.
                exitProcess(0)
            }
        }
        bindServer()

        //vpn
        mTunFd = startVPN(getMBuilder())
        if (mTunFd == null)
            throw Exception("Failed to create VPN tunnel")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.w(TAG,"startConnectionAndJni, alwaysOn: $isAlwaysOn， isLockDown: $isLockdownEnabled")
            // When the system's lockdown state differs from the one the tunnel was built for, the
            // tunnel is rebuilt once with the updated flag.
            if (mPreparedLockdown != isLockdownEnabled) {
                Log.e(
                    TAG, "startConnectionAndJni, lockdown mode unmatched, " +
                            "prepared: $mPreparedLockdown, running: $isLockdownEnabled, reestablish vpn ..."
                )
                mPreparedLockdown = isLockdownEnabled
                // Closed directly because native processing has not yet started on this
                // descriptor.
                mTunFd!!.close()
                mTunFd = null
                mTunFd = startVPN(getMBuilder())
                if (mTunFd == null)
                    throw Exception("Failed to create VPN tunnel")
            }
        }
        startJni()
    }

    /**
     * Stops any running native processing and tunnel, resets the native side, then establishes the
     * new tunnel. A SecurityException propagates; other failures are logged and give null, as does
     * establish itself when the app is not prepared or was revoked.
     */
    @Throws(SecurityException::class)
    internal fun startVPN(builder: Builder): ParcelFileDescriptor? {
        var fd: ParcelFileDescriptor? = null
        try {
            stopJni()
            jni_done()
            fd = builder.establish()
        } catch (e: SecurityException) {
            throw e
        } catch (t: Throwable) {
            Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
        } finally {
            Log.i(TAG, "startVPN: $fd")
        }
        return fd
    }

    /**
     * Publishes the instance and initialises VpnManager before the base onCreate.
     */
    override fun onCreate() {
        instance = this
        Log.i(TAG, "onCreate")
        VpnManager.init()
        super.onCreate()
    }

    /**
     * Teardown order: stop the timer, cancel coroutines to end the write loop and pending lookups,
     * unbind and close the tunnel, clear the uid list, and reset the native side.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        super.onDestroy()
        stopModeChecker()

        scope.cancel()

        try {
            stopConnectionAndJni()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mConnection = null
        sAppsUid.clear()
        jni_done()
    }

    /**
     * Called when VPN permission is withdrawn; stopSelf leads to onDestroy, which performs the
     * teardown.
     */
    override fun onRevoke() {
        Log.i(TAG, "onRevoke")
        super.onRevoke()
        try {
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null intent, as on a sticky restart, or an absent action extra means ACTION_STOP. On Q and
     * later the system's always-on start only broadcasts ACTION_ALWAYS_ON to this package and
     * stays sticky without building a tunnel. Only ACTION_START reaches the configuration below.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var actionEnum = ServiceAction.ACTION_STOP
        if (intent != null) {
            Log.i(TAG, "onStartCommand, intent.action: ${intent.action}")

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && intent.action.equals(VpnService.SERVICE_INTERFACE, ignoreCase = false)){
                actionEnum = ServiceAction.ACTION_ALWAYS_ON_PREPARE
                val alwaysOnIntent = Intent(VpnManager.ACTION_ALWAYS_ON)
                alwaysOnIntent.setPackage(packageName)
                sendBroadcast(alwaysOnIntent)
            }else {
                // out-of-range values fall back to ACTION_STOP
                actionEnum = intent.getIntExtra(EXTRA_ACTION, actionEnum.ordinal).let {
                    if (it >= 0 && it < ServiceAction.values().size) ServiceAction.values()[it] else actionEnum
                }
            }
        }
        if (actionEnum == ServiceAction.ACTION_STOP) {
            stopConnectionAndJni()
            stopSelf()
            return START_NOT_STICKY
        } else if (actionEnum == ServiceAction.ACTION_ALWAYS_ON_PREPARE) {
            Log.i(TAG, "onStartCommand, prepare ALWAYS_ON")
            return START_STICKY
        }

        // Non-null here because a null intent leaves ACTION_STOP and returns above.
        mSessionName = intent!!.getStringExtra(EXTRA_SESSEION_NAME)
        mPkgName = intent.getStringExtra(EXTRA_PACKAGENAME)
        mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME)
        mApps = intent.getStringArrayListExtra(EXTRA_APPS)
        mAllow = intent.getBooleanExtra(EXTRA_ALLOW_APP, true)
        mRouteAllIp = intent.getBooleanExtra(EXTRA_ROUTE_ALL_IP, false)
        Log.i(TAG, "onStartCommand mRouteAllIp = $mRouteAllIp")
        mAutoSwitchMode = intent.getBooleanExtra(EXTRA_AUTO_SWITCH_MODE, false)
        if (mApps == null)
            mApps = ArrayList()
        mDns = intent.getStringArrayListExtra(EXTRA_DNS)
        mProxy = intent.getStringExtra(EXTRA_PROXY)
        mUseSystemApiOnQ = intent.getBooleanExtra(EXTRA_USE_SYSTEM_API_Q, true)
        mNeedHandleTraffic = intent.getBooleanExtra(EXTRA_NEED_HANDLE_TRAFFIC, false)
        mLogLevel = intent.getIntExtra(EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
        mTunIP = intent.getStringExtra(EXTRA_TUN_IP)
        // Missing port arrays keep the previous values, which start as 80 and 443.
        mHttpPorts = intent.getIntArrayExtra(EXTRA_HTTP_PORTS) ?: mHttpPorts
        mHttpsPorts = intent.getIntArrayExtra(EXTRA_HTTPS_PORTS) ?: mHttpsPorts
        mNeedBlockDNSOverTlsOrHttps = intent.getBooleanExtra(EXTRA_BLOCK_DNS_TLS_HTTPS, false)
        mSupportIPV6 = intent.getBooleanExtra(EXTRA_SUPPORT_IPV6, true)

        try {
            startConnectionAndJni()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "Failed to start vpn service")

            stopConnectionAndJni()
            stopSelf()
            return START_NOT_STICKY
        }

        // Any previous timer is cancelled first, so repeated start commands never leave two
        // checkers running.
        stopModeChecker()
        if (mAutoSwitchMode) {
            mModeCheckTimer = startModeChecker()
        }


        if(mNeedHandleTraffic && !isMonitorOn){
            isMonitorOn = true
            startMonitorPktToWriteTun()
        }


        return START_STICKY
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: ContentShieldService? = null
        val ACTION_SERVER = "com.pelsavio.trendvpn.server"
        val EXTRA_SESSEION_NAME = "extra_session_name"
        val EXTRA_PACKAGENAME = "extra_package_name"
        val EXTRA_ACTION = "extra_action"
        val EXTRA_ACTIVITY_NAME = "extra_activity_name"
        val EXTRA_APPS = "extra_apps"
        val EXTRA_ALLOW_APP = "extra_allow_app"
        val EXTRA_DNS = "extra_dns"
        val EXTRA_PROXY = "extra_proxy"
        val EXTRA_AUTO_SWITCH_MODE = "extra_auto_switch_mode"
        val EXTRA_USE_SYSTEM_API_Q = "extra_use_system_api_q"
        val EXTRA_NEED_HANDLE_TRAFFIC = "extra_need_handle_traffic"
        val EXTRA_NATIVE_LOG_LEVEL = "extra_native_log_level"
        val EXTRA_TUN_IP = "extra_tun_ip"
        val EXTRA_HTTP_PORTS = "extra_http_ports"
        val EXTRA_HTTPS_PORTS = "extra_https_ports"
        val EXTRA_BLOCK_DNS_TLS_HTTPS = "extra_block_dns_tls_https"
        val EXTRA_SUPPORT_IPV6 = "extra_support_ipv6"
        val EXTRA_ROUTE_ALL_IP = "extra_route_all_ip"

        /**
         * Passed to VpnBuilderHelper.setup as the tunnel MTU.
         */
        val MTU = 10000

        // Addresses of public DNS-over-HTTPS resolvers (Google, Cloudflare, Quad9, OpenDNS).
        val PUBLIC_HTTP_DNS = setOf(
            "8.8.8.8", "8.8.4.4", "1.1.1.1", "1.0.0.1", "9.9.9.9", "149.112.112.112",
            "208.67.222.222", "208.67.220.220",
            "2001:4860:4860::8888", "2001:4860:4860::8844", "2606:4700:4700::1111", "2606:4700:4700::1001"
        )

        val TAG = "ContentShieldService"


        /**
         * Uids checked while prepared lockdown is active; read by needToCheckApp and cleared in
         * onDestroy.
         */
        var sAppsUid  = ArrayList<Int>()
    }


    /**
     * Ordinals are the integer values of EXTRA_ACTION (0 stop, 1 start, 2 always-on prepare), so
     * reordering changes what senders request.
     */
    enum class ServiceAction {
        ACTION_STOP,
        ACTION_START,
        ACTION_ALWAYS_ON_PREPARE
    }

    /**
     * mAllow comes from EXTRA_ALLOW_APP and is passed to the builder with mApps; mRouteAllIp also
     * lets uid -1 be checked in lockdown.
     */
    private var mAllow = true
    private var mRouteAllIp = false

    /**
     * Pool of 16 threads for connection lookups. The SynchronousQueue holds no waiting tasks, so
     * each task needs a free thread, and saturation is left to DiscardOldestPolicy.
     */
    private val mDispatcher = ThreadPoolExecutor(
        16,
        16,
        60,
        TimeUnit.SECONDS,
        SynchronousQueue(),
        ThreadPoolExecutor.DiscardOldestPolicy()
    ).asCoroutineDispatcher()


    /**
     * One 32-entry cache holds both "domain:port" and URL keys, so heavy traffic can evict a
     * pending entry before its reader arrives. LruCache get and put are synchronized.
     */
    private val mCache = LruCache<String, BlockInfo>(32)
}
