package wifiscan

import android.content.Context
import app.wifi.WifiProtectionChecker
import java.util.concurrent.atomic.AtomicBoolean

/** The Wi-Fi check as the main screen shows it: whether one runs now, and the result for the connected network. */
object WifiScanState {
    @JvmField
    val isScanning = AtomicBoolean(false)

    /** 8 not on Wi-Fi, 0 safe, 1, 2 and 4 an issue, 16 covered by the Wi-Fi protection app (WifiProtectionChecker). */
    @JvmStatic
    fun getWifiStatus(context: Context?): Int = WifiProtectionChecker.getWifiCheckResult(context)

    /** A network with an issue status counts as one issue. */
    @JvmStatic
    fun getIssueCount(context: Context?): Int = when (getWifiStatus(context)) {
        1, 2, 4 -> 1
        else -> 0
    }
}
