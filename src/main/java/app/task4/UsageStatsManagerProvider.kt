package app.task4

import android.app.usage.UsageStatsManager
import app.log.AppGlobals

/**
 * Initializer that obtains the [UsageStatsManager] system service for
 * [ForegroundMonitor.usageStatsManager].
 */
object UsageStatsManagerProvider : () -> UsageStatsManager {

    override fun invoke(): UsageStatsManager {
        // Throws if appContext is not set yet. Kotlin's lazy retries the initializer on the next
        // access.
        val context = AppGlobals.appContext!!
        return context.getSystemService("usagestats") as UsageStatsManager
    }
}
