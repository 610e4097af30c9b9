/*
 * Samples this app's network byte totals and stores the last totals and timestamp in an MMKV
 * store, returning the growth since the previous save. The first call only saves a timestamp.
 * Later calls return null before the interval has passed, when the counters are unavailable, when
 * the totals did not grow, or when the gap was too long.
 */
package app.traffic

import android.net.TrafficStats
import app.log.AppGlobals
import app.log.Logger2
import com.tencent.mmkv.MMKV

object TrafficRecording {
    /**
     * 43,200,000 ms is 12 hours.
     */
    private const val NEXT_RECORD_TIME_INTERVAL = 43200000L

    val store = MMKV.mmkvWithID("traffic_recording")

    fun recordTraffic(): TrafficData? {
        try {
            if (store.decodeLong("last_record_timestamp", 0L) == 0L) {
                store.encode("last_record_timestamp", System.currentTimeMillis())
                return null
            }
            if (System.currentTimeMillis() - store.decodeLong("last_record_timestamp", 0L) < NEXT_RECORD_TIME_INTERVAL) {
                return null
            }
            val packageName =
                AppGlobals.appContext!!.packageName
            // Only application uids are counted
            val rxUid = Logger2.uidOf(
                AppGlobals.appContext!!,
                packageName
            )
            val rx =
                if (rxUid > 10000) TrafficStats.getUidRxBytes(rxUid) else -1L
            val txUid = Logger2.uidOf(
                AppGlobals.appContext!!,
                packageName
            )
            val tx =
                if (txUid > 10000) TrafficStats.getUidTxBytes(txUid) else -1L
            // Both totals must be positive; -1 here means the uid check failed.
            if (rx > 0 && tx > 0) {
                val txBytes = tx - store.decodeLong("last_tx_traffic_bytes", 0L)
                val rxBytes = rx - store.decodeLong("last_rx_traffic_bytes", 0L)
                // When the totals did not grow since the last save, the stored values and
                // timestamp stay untouched, so the next call compares against the same baseline.
                if (txBytes > 0 && rxBytes > 0) {
                    val recordDuration = (System.currentTimeMillis() - store.decodeLong("last_record_timestamp", 0L)) / 1000
                    store.encode("last_tx_traffic_bytes", tx)
                    store.encode("last_rx_traffic_bytes", rx)
                    store.encode("last_record_timestamp", System.currentTimeMillis())
                    // The new totals are saved before this check, so a gap over 2 days (172,800 s)
                    // discards the sample but still starts a fresh window.
                    if (recordDuration > 2 * 24 * 60 * 60) {
                        return null
                    }
                    // Example: 3,145,728 bytes / 1024 / 1024 = 3.0 MB.
                    val txMb = txBytes / 1024f / 1024f
                    val rxMb = rxBytes / 1024f / 1024f
                    val data = TrafficData(txMb, rxMb, recordDuration)
                    Logger2.log(
                        "TrafficRecording --> tx:$txMb, rx:$rxMb, duration:$recordDuration"
                    )
                    return data
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }
}
