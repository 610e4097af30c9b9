/*
 * Bound service whose binder answers DNS, connection, IP-packet and block-page queries by
 * forwarding them to the handlers currently stored on VpnManager, and which publishes its
 * lifecycle through a LiveData status. Each call reads the handler afresh, so while none is set,
 * checks return false (allow) or null and packet calls do nothing. Binding sets RUNNING, unbinding
 * sets STOP and destruction sets STOP_EXIT.
 */
package com.pelsavio.trendvpn.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.IVpnService

class VpnUrlChecker : Service() {

    companion object {
        /**
         * Starts at STOP before any bind. Writes use setValue, which LiveData allows only on the
         * main thread, where these service callbacks run.
         */
        internal val _status: MutableLiveData<Int> = MutableLiveData(VpnManager.STATUS_STOP)
        val status: LiveData<Int> = _status
    }

    override fun onBind(intent: Intent): IBinder? {
        _status.value = VpnManager.STATUS_RUNNING
        return mBinder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        _status.value = VpnManager.STATUS_STOP_EXIT
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent): Boolean {
        _status.value = VpnManager.STATUS_STOP
        // Returns the base result, which in Service is false, so onRebind is not requested.
        return super.onUnbind(intent)
    }

    /**
     * Calls on this binder can arrive concurrently on binder threads; each method reads the
     * VpnManager fields into a local once and takes no lock.
     */
    private val mBinder: IBinder = object : IVpnService.Stub() {
        /**
         * DNS blocking call
         * @return false means allowed; true means denied
         */
        override fun checkDNSQuery(domain: String): Boolean {
            // With no traffic handler installed, every DNS query is allowed.
            val vpnTrafficHandler = VpnManager.mVpnTrafficHandler ?: return false
            return vpnTrafficHandler.checkNeedBlockDNSQuery(domain)
        }

        /**
         * Connection blocking call
         * @return false means allowed; true means denied
         */
        override fun checkConnection(
            sourceUid: Int,
            ip: String,
            destinationPort: Int,
            domain: String,
            protocol: Int
        ): Boolean {
            // With no connection checker installed, every connection is allowed.
            val mVpnConnectionChecker = VpnManager.mVpnConnectionChecker
                ?: return false
            return mVpnConnectionChecker.checkNeedBlockConnection(
                sourceUid,
                ip,
                destinationPort,
                domain,
                protocol
            )
        }

        override fun checkNeedHandleIp(version: Int, destinationIp: String?): Boolean {
            // A null address, a missing handler or a handler answering false all give false; only
            // a handler's true answer makes this return true.
            if (destinationIp == null) return false
            val mVpnTrafficHandler = VpnManager.mVpnTrafficHandler
            if (mVpnTrafficHandler != null) {
                if (mVpnTrafficHandler.checkNeedHandleIpPkt(version, destinationIp)) {
                    return true
                }
            }
            return false
        }

        override fun handleIpPkt(protocol: Int, message: ByteArray?, length: Int) {
            // Null packets are dropped before reaching the handler.
            if (message == null) return
            val mVpnTrafficHandler = VpnManager.mVpnTrafficHandler
            mVpnTrafficHandler?.handleIpPkt(protocol, message, length)
        }

        override fun getPktToWriteTun(): ByteArray? {
            val mVpnTrafficHandler = VpnManager.mVpnTrafficHandler
            // Null when no handler is installed; otherwise it returns whatever the handler holds.
            return mVpnTrafficHandler?.pktToWriteTun
        }

        override fun handleDnsRequestPkt(message: ByteArray?, length: Int) {
            if (message == null) return
            val mVpnTrafficHandler = VpnManager.mVpnTrafficHandler
            mVpnTrafficHandler?.handleDnsRequestPkt(message, length)
        }

        override fun checkHttpBlockPage(
            sourceUid: Int,
            destinationPort: Int,
            url: String,
            ip: String,
            protocol: Int
        ): IBlockRecord? {
            // Without a checker no block page is produced, so the request proceeds.
            val mVpnConnectionChecker = VpnManager.mVpnConnectionChecker
                ?: return null
            return mVpnConnectionChecker.checkHttpBlockPage(
                sourceUid,
                url,
                ip,
                protocol
            )
        }
    }
}
