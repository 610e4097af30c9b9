/*
 * Combines a SQLite helper factory that opens each named database from the no-backup directory
 * with static code for updating scam patterns and reporting threats. The pattern update first
 * hands the version map from AppGlobals.registry to UpdateSocialAgent. It then takes the
 * SecurityHelper class lock, builds the shared downloader in SecurityHelper.observer on first use,
 * and reuses that downloader on later calls. A successful download reloads the patterns and writes
 * the new version into the same map. The reporting methods start work in AppScope coroutines and
 * return without waiting for it.
 */
package app.callback

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.google.android.gms.measurement.internal.a_2
import com.pelsavio.socialprivacyscanner.core.util.UpdateSocialAgent
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.task4.AppConstants
import app.guard.ScamPatternLoader
import app.guard.SecurityHelper
import app.log.AppGlobals
import app.log.Logger2
import app.dispatch2.InstanceIdStore
import app.scan4.PatternDownloader
import app.hub2.launchPuaScan
import app.hub2.PostScanActionJob
import security.scan.VirusScanResult
import tls.platform.AppScope

class ScamPatternHelper(val context: Context, val kind: Int) :
    SupportSQLiteOpenHelper.Factory {

    companion object {
        @JvmStatic
        fun updateScamPattern() {
            // This cast is unchecked, so a registry that is not a HashMap throws
            // ClassCastException before any update begins.
            val patternVersions = AppGlobals.registry as HashMap<String, String>
            UpdateSocialAgent.update(
                patternVersions,
                "17.1.0",
                AppConstants.marsPatternSpecialServer,
                AppConstants.marsPatternSpecialPath,
                AppConstants.marsSocialPatternId
            )
            // Locking on the class object lets only one update run at a time, so two callers never
            // create the downloader twice or change its fields at the same moment.
            synchronized(SecurityHelper::class.java) {
                    Logger2.log("Special Update (START) - Scam Pattern")
                    // The downloader and its temp zip path are set only the first time; later
                    // calls skip this block and keep the first target and engine version.
                    if (SecurityHelper.observer == null) {
                        val tmp = Logger2.buildPath(SecurityHelper.baseDir, "Library", "scam_pattern") + "/scam_tmp.zip"
                        val obs = InstanceIdStore()
                        obs.value = PatternDownloader(
                            "https://api.pattern-updates.example/mars/rest-g-au.mars",
                            "/sdk/pattern/common/update",
                            "48040120",
                            tmp
                        )
                        SecurityHelper.observer = obs

                        val agent = obs.value as PatternDownloader
                        agent.engineVersion = "17.1.0"
                    }
                    var success = false
                    // Any exception from the download or from loading is caught and printed, so
                    // the END log still runs and reports false unless success was already set.
                    try {
                        // Before each download, the downloader gets the version that is stored at
                        // that moment.
                        val id = SecurityHelper.getPatternVersion()
                        (SecurityHelper.observer!!.value as PatternDownloader).patternVersion = id
                        success = (SecurityHelper.observer!!.value as PatternDownloader).download()

                        // The version is read again here instead of reusing id, so the log shows
                        // its value after the download.
                        Logger2.logWithTag("UpdateScamPatternAgent", "Current Pattern: ${SecurityHelper.getPatternVersion()}")

                        // Patterns are reloaded and the "Scam Pattern" entry is replaced only on
                        // success; on failure the map keeps its old entry.
                        if (success) {
                            ScamPatternLoader.loadPatterns(SecurityHelper.appContext)
                            patternVersions.put("Scam Pattern", SecurityHelper.getPatternVersion())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Logger2.log("Special Update (END) - Scam Pattern, $success")
                }
        }

        /**
         * The ransomware event is sent only when uiEnable is true, but the detection event is
         * always sent with source "realtime" and a threat type worked out from the virus name.
         */
        @JvmStatic
        fun reportThreat(scanResult: VirusScanResult, uiEnable: Boolean, calemeanInfo: String, filePath: String) {
            val context = AppGlobals.appContext
            // The launcher runs inside a coroutine on the IO dispatcher that is not awaited,
            // so the tracking calls below run without waiting for it.
            AppScope.get().launch(Dispatchers.IO) {
                launchPuaScan(filePath, scanResult, context, uiEnable)
            }
            if (uiEnable) {
                TrackerUtils.reportRansomwareEvent(context, "apk", scanResult.packageName)
            }
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackThreatScanDetected(
                    "realtime",
                    null,
                    scanResult.appName,
                    scanResult.packageName,
                    FireBaseTracker.getThreatType(scanResult.virusName, 0),
                    scanResult.virusName
                )
        }
    }

    /**
     * Keeps the callback and name from the given configuration but swaps in this helper's context
     * and sets useNoBackupDirectory to true and allowDataLossOnRecovery to false.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val callback = configuration.callback
        val name = configuration.name
        // An in-memory database (null name) or an empty name is rejected, because a no-backup
        // database needs a file name.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // Same database, opened from the no-backup directory.
        val noBackupConfiguration = SupportSQLiteOpenHelper.Configuration(context, name, callback, true, false)
        return FrameworkSQLiteOpenHelperFactory().create(noBackupConfiguration)
    }

    fun notifyScanEvent(
        whiteScanCanceled: Boolean,
        deepScan: Boolean,
        virusScanResultSize: Int,
        forceSFDBFullUpdate: Boolean
    ) {
        a_2.i(virusScanResultSize, "code")
        // The immediate main dispatcher starts the job at once when the caller is already on the
        // main thread; either way this method returns without waiting for the job to finish.
        AppScope.get().launch(Dispatchers.Main.immediate) {
            PostScanActionJob(
                whiteScanCanceled,
                deepScan,
                virusScanResultSize,
                forceSFDBFullUpdate,
                this@ScamPatternHelper,
                null
            ).invokeSuspend(Unit)
        }
    }

}
