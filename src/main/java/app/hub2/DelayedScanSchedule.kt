/*
 * Posts a delayed notification after a fixed 500 ms suspend.
 */
package app.hub2

import android.content.Context
import app.permission.util.SystemUtils
import app.scan7.ScanDataStore
import app.scan7.ScanSettings

suspend fun scheduleDelayedScan(context: Context) {
    kotlinx.coroutines.delay(500L)
    // The count is viruses, plus privacy risks when privacy scan is on, minus the cleaner PUA
    // count when PUA cleaner scan is off; for example 3 + 2 - 1 = 4.
    SystemUtils.showNotificationDelayed(
        ScanDataStore.getVirusCount()
            + (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0)
            - (if (ScanSettings.isPuaCleanerScan()) 0 else ScanDataStore.getCleanerPuaCount()),
        context
    )
}
