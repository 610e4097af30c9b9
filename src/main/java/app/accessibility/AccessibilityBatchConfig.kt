package app.accessibility

import android.content.Context
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicLong

/**
 * Fraud Buster settings and its access token, and the batch counter that groups accessibility
 * events: a new batch starts each time the user leaves for another window or the launcher.
 */
object AccessibilityBatchConfig {
    @JvmField val prefs: MMKV = MMKV.defaultMMKV()
    @JvmField val store: MMKV = prefs
    @JvmField val mmkv: MMKV = prefs
    @JvmField val preferences: MMKV = prefs

    private const val KEY_ENABLED = "fraud_buster_status"
    private const val KEY_TOKEN = "fraud_buster_access_token"
    private const val KEY_GETTING_TOKEN = "is_getting_token"
    private const val KEY_COOL_DOWN = "fetch_access_token_cool_down"

    private val batchId = AtomicLong(0)

    @JvmStatic fun isEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)
    @JvmStatic fun isFeatureEnabled(): Boolean = isEnabled()
    @JvmStatic fun isDetectionActive(): Boolean = isEnabled()
    @JvmStatic fun isBatchEnabled(context: Context?): Boolean = isEnabled()

    @JvmStatic fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    @JvmStatic fun getFmaToken(): String? = getToken()

    /** A token may be fetched once the cool-down after repeated refusals has passed. */
    @JvmStatic fun canFetchToken(): Boolean = System.currentTimeMillis() >= prefs.getLong(KEY_COOL_DOWN, 0L)
    @JvmStatic fun canRequestToken(): Boolean = canFetchToken()
    @JvmStatic fun canRequestFmaToken(): Boolean = canFetchToken()
    @JvmStatic fun canRetryToken(): Boolean = canFetchToken()

    @JvmStatic fun setGettingToken(getting: Boolean) {
        prefs.putBoolean(KEY_GETTING_TOKEN, getting)
    }

    @JvmStatic fun setFetching(fetching: Boolean) = setGettingToken(fetching)

    @JvmStatic fun now(): Long = System.currentTimeMillis()
    @JvmStatic fun currentTimestamp(): Long = now()

    @JvmStatic fun currentBatchId(): Long = batchId.get()
    @JvmStatic fun currentEpoch(): Long = currentBatchId()
    @JvmStatic fun nextBatch(): Long = batchId.incrementAndGet()
}
