/*
 * Scans a file or installed package with the Mars engine and caches each file's verdict in a Room
 * database. runScan waits for any running scan to finish, then looks up a stored task key and a
 * stored local verdict. Both are keyed by absolute path for "Storage" targets, or by package name
 * and version code otherwise, plus file size and modification time. It then picks the scan type
 * bits and calls the engine's blocking scan. applyScanResult copies the returned ScanResult into
 * the ScanRequest, the task key and local verdict are written back to the cache, and EventBus
 * events are posted for long scans, scan exceptions and repeated missing samples.
 */
package app.callbacks

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.room.RoomSQLiteQuery
import app.browserhistory.MpaNetworkUtils
import app.scandata.LocalScanRecord
import app.scandata.TaskKeyRecord
import org.greenrobot.eventbus.EventBus
import app.log.Logger2
import app.pkg2.MissingSampleEvent
import app.pkg2.ScanExceptionEvent
import app.request.ScanRequest
import app.result.model.LongValue
import app.scan4.MarsEngineManager
import app.scan6.ScanState2
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import O9.StringUtils3
import oa.StorageUtil
import com.pelsavio.mars.marssdk.scan.ScanEngine
import com.pelsavio.mars.marssdk.scan.ScanResult
import java.io.File
import java.math.BigInteger

/**
 * Runs Mars SDK scans on files and packages, with local result caching.
 */
class MarsFileScanner {

    /**
     * Evaluated once per instance, at construction, by calling deployInitialPattern. When it is
     * false, runScan logs a warning and returns without touching the request.
     */
    @JvmField
    val patternLoaded: Boolean = MpaNetworkUtils.deployInitialPattern()

    /**
     * Blocks the calling thread twice: it sleeps while another scan runs, then waits inside
     * scanFileBlocked. Results are written into request rather than returned. isHighPriority
     * forces an engine call even on a cache hit. skipPriority keeps priority at 0 and leaves the
     * persisted priority counter untouched.
     */
    fun runScan(request: ScanRequest, isHighPriority: Boolean, skipPriority: Boolean) {
        if (!patternLoaded) {
            Logger2.w("Mars SDK init pattern not loaded.")
            return
        }

        // Polls every 500 ms, and waitedSeconds actually counts polls. The limit of 3600 therefore
        // ends after 3601 polls, about 30 minutes, and the request is then dropped with no result
        // and no cache update.
        var waitedSeconds = 0
        while (ScanState2.running.get()) {
            Thread.sleep(500)
            waitedSeconds++
            if (waitedSeconds > 3600) return
        }

        val file = request.file
        val packageInfo = request.packageInfo
        val target = request.target

        // Read before scanning because it is passed to the engine and also serves as the fallback
        // scan key in applyScanResult. It is null when caching is disabled, the file is null, or
        // no row matches.
        val cachedTaskKey =
            queryTaskKeyCache(file, packageInfo, target)

        // A cache hit can already set request.threatName and request.riskLevel as a side effect,
        // before any scan runs.
        val fromScanCache = shouldUseCache(file, packageInfo, target, request)
        Logger2.d("ScanCache-test get-]]-${file?.absoluteFile}-->$fromScanCache")

        // scanType is a bit set. Bit 1 is set when there is no cached verdict and the file is at
        // most 100 MiB (104,857,600 bytes); a null file counts as Long.MAX_VALUE, so it never gets
        // bit 1. Bit 2 is set for high priority. For example, an uncached 50 MiB file at normal
        // priority gives 1, a cached file at high priority gives 2, and a cached file at normal
        // priority gives 0, so no scan runs.
        var scanType = 0
        if (!fromScanCache && (file?.length() ?: Long.MAX_VALUE) <= 100 * 1024 * 1024) {
            scanType = 1
        }
        if (isHighPriority) {
            request.forceScan = true
            scanType = scanType or 2
        }

        // With scanType 0 the engine is never called and scanResult is null. All result handling
        // below is then skipped, leaving the request as shouldUseCache left it.
        val scanResult = if (scanType != 0) {
            // Only the first comma-separated part of the threat name is passed on
            var threatName = request.threatName
            if (threatName != null) {
                // applyScanResult writes names as "name,Threat" or "name,PUA", so a cached
                // "Foo,PUA" is reduced to "Foo". The trim also strips any characters up to and
                // including a space.
                val parts = StringUtils3.split(threatName, arrayOf(","))
                if (parts.isNotEmpty()) {
                    threatName = parts[0].trim { it <= ' ' }
                }
            }
            // The third argument is true for every target other than "Storage".
            // ScanSettings.pendingUpdate is read at this moment, not when the request was created.
            val taskInfo = ScanEngine.ScanTaskInfo(
                file?.absolutePath,
                packageInfo?.packageName,
                target != "Storage",
                cachedTaskKey,
                ScanSettings.pendingUpdate,
                threatName,
            )

            // The value starts at 4 when target is "Installed", and 0x10 is ORed in when the
            // request's scanType is "RealTimeScan". Both together give 0x14, which is sent as the
            // decimal string "20".
            var bitMaskValue = 0
            if (target == "Installed") bitMaskValue = 4
            if (request.scanType == "RealTimeScan") bitMaskValue = bitMaskValue or 0x10

            taskInfo.setProperty("ff11", bitMaskValue.toString())
            taskInfo.setProperty("ff12", "21")
            Logger2.i("Mars query Bitmap:$bitMaskValue ;Mask:21")
            // Priority comes from a persisted counter that starts at 3000 and loses one on every
            // non-skipped scan, so the first scan gets 3000 and the next 2999. After the stored
            // value goes negative, the priority passed to the engine is clamped to 0, while the
            // stored counter keeps decreasing.
            var priority = 0
            if (!skipPriority) {
                val store = ScanDataStore.dataStore
                priority = store.decodeInt("scanner_priority_count", 3000)
                store.encode("scanner_priority_count", priority - 1)
                if (priority < 0) priority = 0
            }

            Logger2.i("Scanner-START  ${file?.absoluteFile}, priority:$priority, scanType:$scanType")
            // When getEngine returns null, scanResult is null and everything below is skipped,
            // just as when no scan was requested.
            val engine = MarsEngineManager.getEngine()
            engine?.scanFileBlocked(taskInfo, priority, scanType)
        } else {
            null
        }

        // -1 stands for "no scan time" and is only used in the log line when no result exists.
        val scanCostMs = scanResult?.scanTime ?: -1L
        Logger2.i("Scanner-END  ${file?.absoluteFile}, cost:$scanCostMs ms, result:$scanResult")

        // Only a Mars scan that succeeded and took more than 90 seconds publishes its duration as
        // a LongValue event.
        if (scanCostMs > 90_000 && scanResult != null && scanResult.isMarsScanned && scanResult.marsScanSuccess()) {
            EventBus.getDefault().post(LongValue(scanCostMs))
        }

        scanResult?.let { result ->
            try {
                applyScanResult(request, result, cachedTaskKey)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The task key is saved only when none was cached and the engine returned a non-empty
            // one, so an existing row is not inserted again on every scan.
            if (cachedTaskKey.isNullOrEmpty() && !result.key.isNullOrEmpty()) {
                saveTaskKey(file, packageInfo, target, result)
            }

            // Replaces request.packageInfo with a fresh PackageInfo. It holds only the name,
            // version code, version name and first install time, plus an ApplicationInfo whose
            // sourceDir is the scanned file's path. saveLocalScanResult below reads packageName
            // and versionCode from this copy.
            packageInfo?.let {
                val minimalInfo = PackageInfo()
                val appInfo = ApplicationInfo()
                minimalInfo.applicationInfo = appInfo
                minimalInfo.packageName = it.packageName
                minimalInfo.versionCode = it.versionCode
                minimalInfo.versionName = it.versionName
                minimalInfo.firstInstallTime = it.firstInstallTime
                appInfo.sourceDir = file?.absolutePath
                request.packageInfo = minimalInfo
            }

            // On a scan exception, one ScanExceptionEvent is posted carrying the package name and
            // version code taken from the result, not from the request.
            if (result.scanException()) {
                val eventBus = EventBus.getDefault()
                val event = ScanExceptionEvent()
                event.packageName = result.pkgName
                event.versionCode = result.getVersionCode().toLong()
                eventBus.post(event)
            }

            // threatName here is whatever applyScanResult set. A non-empty value makes the cached
            // row count as malware on later lookups.
            saveLocalScanResult(file, target, request.packageInfo, request.threatName, result)

            // missingSampleCount is shared across all instances. Every fifth result that is
            // locally scanned, Mars scanned and missing a sample posts one MissingSampleEvent and
            // resets the count to 0.
            if (result.isLocalScanned && result.isMarsScanned && result.isMissingSample) {
                missingSampleCount += 1
                if (missingSampleCount >= 5) {
                    EventBus.getDefault().post(MissingSampleEvent())
                    missingSampleCount = 0
                }
            }

            request.scanTimeMs = scanCostMs

            // Repack fields are read only when this setting is on; it defaults to off. A
            // non-numeric level is printed and leaves repackLevel unchanged. The detail fields are
            // copied only when the level is -1, and each missing key becomes an empty string.
            if (ScanSettings.store.decodeBool("is_extra_repack_scan_enabled", false)) {
                try {
                    request.repackLevel = result.getValueByKey("8210")?.toInt() ?: 0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                if (request.repackLevel == -1) {
                    try {
                        request.repackCount = result.getValueByKey("8206")?.toInt() ?: 0
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                    request.repackDetail = result.getValueByKey("8207") ?: ""
                    request.repackPath = result.getValueByKey("8202") ?: ""
                    request.repackSign = result.getValueByKey("8204") ?: ""
                    request.repackHash = result.getValueByKey("8205") ?: ""
                    request.repackName = result.getValueByKey("8201") ?: ""
                }
            }

            // Vulnerability fields are read only when this setting is on; it defaults to off.
            // Name, path, version and detail are copied only when the score exceeds 100, so a
            // score of exactly 100 leaves them untouched.
            if (ScanSettings.store.decodeBool("is_extra_vul_scan_enabled", false)) {
                try {
                    request.vulScore = result.getValueByKey("8302")?.toInt() ?: 0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                if (request.vulScore > 100) {
                    request.vulName = result.getValueByKey("8301") ?: ""
                    request.vulPath = result.getValueByKey("8305") ?: ""
                    request.vulVersion = result.getValueByKey("8306") ?: ""
                    request.vulDetail = result.getValueByKey("8307") ?: ""
                }
            }
        }
    }

    companion object {
        @JvmField
        var missingSampleCount = 0

        /**
         * Returns the first task_key matching the cache key, or null in three cases: caching is
         * disabled (it defaults to enabled), the file is null, or packageInfo is null for a
         * non-Storage target. Storage rows match on absolute path, size and modification time.
         * Other rows match on package name, size, modification time and version code, so any
         * change to the file's size or time misses.
         */
        private fun queryTaskKeyCache(
            file: File?,
            packageInfo: PackageInfo?,
            target: String,
        ): String? {
            if (!ScanSettings.store.decodeBool("is_local_scan_cache_enabled", true)) return null
            val db = com.google.common.util.concurrent.e_2.getScanCacheDb()
            val realFile = file ?: return null

            val keys: List<String?> =
                if (target == "Storage") {
                    val taskKeyDao = db.scanCacheMetaDao()
                    // Acquire takes the argument count, and binds are 1-based. Both the cursor and
                    // the pooled query are released in finally, so they are freed even if reading
                    // a row throws.
                    val query = androidx.room.RoomSQLiteQuery.acquire("SELECT task_key FROM mars_sdk_task_key WHERE name == ? AND file_size == ? AND last_modified == ?", 3)
                    query.bindString(1, realFile.absolutePath)
                    query.bindLong(2, realFile.length())
                    query.bindLong(3, realFile.lastModified())
                    val database = taskKeyDao.database
                    // This Room check rejects running this blocking query inside a suspending
                    // transaction.
                    database.assertNotSuspendingTransaction()
                    val cursor = androidx.room.util.query(database, query, false)
                    try {
                        val rows = ArrayList<String?>(cursor.count)
                        while (cursor.moveToNext()) {
                            rows.add(if (cursor.isNull(0)) null else cursor.getString(0))
                        }
                        rows
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else {
                    val pkg = packageInfo ?: return null
                    val taskKeyDao = db.scanCacheMetaDao()
                    val query = androidx.room.RoomSQLiteQuery.acquire("SELECT task_key FROM mars_sdk_task_key WHERE name == ? AND file_size == ? AND last_modified == ? AND version_code == ?", 4)
                    query.bindString(1, pkg.packageName)
                    query.bindLong(2, realFile.length())
                    query.bindLong(3, realFile.lastModified())
                    query.bindLong(4, pkg.versionCode.toLong())
                    val database = taskKeyDao.database
                    database.assertNotSuspendingTransaction()
                    val cursor = androidx.room.util.query(database, query, false)
                    try {
                        val rows = ArrayList<String?>(cursor.count)
                        while (cursor.moveToNext()) {
                            rows.add(if (cursor.isNull(0)) null else cursor.getString(0))
                        }
                        rows
                    } finally {
                        cursor.close()
                        query.release()
                    }
                }

            // Several matching rows can exist, and the query has no ORDER BY, so the first row
            // SQLite returns wins. A row whose task_key is NULL also yields null.
            return keys.firstOrNull()
        }

        /**
         * Returns true only when exactly one local_scan_returns row matches and its pattern
         * version equals the current one. Zero or duplicate rows, or a changed pattern version,
         * force a rescan. For Storage files the package_name column holds the absolute path. On a
         * hit with is_malware nonzero, the stored malware name is copied to request.threatName and
         * riskLevel is set to 400; a clean hit leaves the request unchanged.
         */
        private fun shouldUseCache(
            file: File?,
            packageInfo: PackageInfo?,
            target: String,
            request: ScanRequest,
        ): Boolean {
            if (!ScanSettings.store.decodeBool("is_local_scan_cache_enabled", true)) return false
            val db = com.google.common.util.concurrent.e_2.getScanCacheDb()
            val realFile = file ?: return false

            val rows: List<LocalScanRecord> =
                if (target == "Storage") {
                    val localScanDao = db.scanCacheDao()
                    val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from local_scan_returns WHERE package_name == ? AND file_size == ? AND last_modified == ?", 3)
                    query.bindString(1, realFile.absolutePath)
                    query.bindLong(2, realFile.length())
                    query.bindLong(3, realFile.lastModified())
                    val database = localScanDao.database
                    database.assertNotSuspendingTransaction()
                    val cursor = androidx.room.util.query(database, query, false)
                    try {
                        val packageNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "package_name")
                        val versionCodeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "version_code")
                        val fileSizeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "file_size")
                        val lastModifiedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "last_modified")
                        val isMalwareIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "is_malware")
                        val malwareNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "malware_name")
                        val patternVersionIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "pattern_version_code")
                        val scannedTimeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "scanned_time")
                        // Arguments follow LocalScanRecord's constructor order. Text columns that
                        // can be NULL are checked with isNull first, while integer columns are
                        // read directly.
                        val records = ArrayList<LocalScanRecord>(cursor.count)
                        while (cursor.moveToNext()) {
                            records.add(
                                LocalScanRecord(
                                    if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                                    cursor.getInt(versionCodeIndex),
                                    cursor.getLong(fileSizeIndex),
                                    cursor.getLong(lastModifiedIndex),
                                    cursor.getInt(isMalwareIndex),
                                    if (cursor.isNull(malwareNameIndex)) null else cursor.getString(malwareNameIndex),
                                    if (cursor.isNull(patternVersionIndex)) null else cursor.getString(patternVersionIndex),
                                    cursor.getLong(scannedTimeIndex),
                                ),
                            )
                        }
                        records
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else {
                    // This log runs before the packageInfo check, so it also appears when the
                    // method then returns false for a missing package.
                    Logger2.d("ScanCache-test get-${realFile.absoluteFile}-2")
                    val pkg = packageInfo ?: return false
                    val localScanDao = db.scanCacheDao()
                    val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * from local_scan_returns WHERE package_name == ? AND version_code == ? AND file_size == ? AND last_modified == ?", 4)
                    query.bindString(1, pkg.packageName)
                    query.bindLong(2, pkg.versionCode.toLong())
                    query.bindLong(3, realFile.length())
                    query.bindLong(4, realFile.lastModified())
                    val database = localScanDao.database
                    database.assertNotSuspendingTransaction()
                    val cursor = androidx.room.util.query(database, query, false)
                    try {
                        val packageNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "package_name")
                        val versionCodeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "version_code")
                        val fileSizeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "file_size")
                        val lastModifiedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "last_modified")
                        val isMalwareIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "is_malware")
                        val malwareNameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "malware_name")
                        val patternVersionIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "pattern_version_code")
                        val scannedTimeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "scanned_time")
                        val records = ArrayList<LocalScanRecord>(cursor.count)
                        while (cursor.moveToNext()) {
                            records.add(
                                LocalScanRecord(
                                    if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                                    cursor.getInt(versionCodeIndex),
                                    cursor.getLong(fileSizeIndex),
                                    cursor.getLong(lastModifiedIndex),
                                    cursor.getInt(isMalwareIndex),
                                    if (cursor.isNull(malwareNameIndex)) null else cursor.getString(malwareNameIndex),
                                    if (cursor.isNull(patternVersionIndex)) null else cursor.getString(patternVersionIndex),
                                    cursor.getLong(scannedTimeIndex),
                                ),
                            )
                        }
                        records
                    } finally {
                        cursor.close()
                        query.release()
                    }
                }

            // For example, two stored rows for the same path, size and time count as a miss, just
            // as no row does.
            if (rows.size != 1) return false

            Logger2.d("ScanCache-test get-${realFile.absoluteFile}-1")
            val cached = rows[0]
            // Kotlin != compares the strings by equals. A stored null therefore matches only when
            // the current pattern version is also null.
            if (ScanDataStore.getPatternVersion() != cached.patternVersionCode) return false

            if (cached.isMalware != 0) {
                request.threatName = cached.malwareName
                request.riskLevel = 400
            }

            Logger2.d("ScanCache-test get-${realFile.absoluteFile}-3")
            return true
        }

        /**
         * Inserts a TaskKeyRecord whose fields mirror queryTaskKeyCache's lookup key. Storage
         * files use version code 0 and the absolute path; other targets use the package's version
         * code and name. Nothing is written when the result key, the file, or (for non-Storage
         * targets) packageInfo is null. The insert runs in an explicit transaction, and conflict
         * handling is whatever the DAO's insert adapter defines.
         */
        private fun saveTaskKey(
            file: File?,
            packageInfo: PackageInfo?,
            target: String,
            result: ScanResult,
        ) {
            val db = com.google.common.util.concurrent.e_2.getScanCacheDb()
            val taskKey = result.key ?: return
            val realFile = file ?: return

            val record =
                if (target == "Storage") {
                    TaskKeyRecord(
                        0,
                        realFile.length(),
                        realFile.lastModified(),
                        realFile.absolutePath,
                        taskKey,
                    )
                } else {
                    packageInfo?.let {
                        TaskKeyRecord(
                            it.versionCode,
                            realFile.length(),
                            realFile.lastModified(),
                            it.packageName,
                            taskKey,
                        )
                    }
                } ?: return

            val taskKeyDao = db.scanCacheMetaDao()
            val database = taskKeyDao.database
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            try {
                taskKeyDao.insertAdapter.insert(record)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        /**
         * Stores a verdict only for locally scanned results, under the same key shape that
         * shouldUseCache queries. is_malware is 1 when threatName is non-empty, otherwise 0. The
         * current pattern version is stored so a later pattern change invalidates the row, along
         * with the current wall-clock time as scanned_time.
         */
        private fun saveLocalScanResult(
            file: File?,
            target: String,
            packageInfo: PackageInfo?,
            threatName: String?,
            result: ScanResult,
        ) {
            if (!result.isLocalScanned) return
            val db = com.google.common.util.concurrent.e_2.getScanCacheDb()
            val realFile = file ?: return

            Logger2.d("ScanCache-save local ret-${realFile.absoluteFile}-${threatName}")

            val localScanDao = db.scanCacheDao()
            val key: String =
                if (target == "Storage") {
                    realFile.absolutePath
                } else {
                    packageInfo?.packageName ?: return
                }

            val record =
                LocalScanRecord(
                    key,
                    if (target == "Storage") 0 else (packageInfo?.versionCode ?: return),
                    realFile.length(),
                    realFile.lastModified(),
                    if (threatName.isNullOrEmpty()) 0 else 1,
                    threatName,
                    ScanDataStore.getPatternVersion(),
                    System.currentTimeMillis(),
                )

            val database = localScanDao.database
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            try {
                localScanDao.insertAdapter.insert(record)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        /**
         * Fills request in two stages. Local fields come first; Mars fields follow and, on
         * success, overwrite majorType, minorType and riskLevel. A missing sample sets resultCode
         * 404 plus a sample id, an unsuccessful Mars scan sets 500, and success sets 200. A
         * non-numeric value under a numeric key throws from toInt, leaving the request partly
         * updated.
         */
        @JvmStatic
        fun applyScanResult(
            request: ScanRequest,
            result: ScanResult,
            fallbackKey: String?,
        ) {
            // The result's key takes precedence. fallbackKey, the cached task key, is used only
            // when the result key is null or empty.
            request.scanKey = result.key
            if (result.key.isNullOrEmpty()) {
                request.scanKey = fallbackKey
            }

            result.toString()

            if (result.isLocalScanned()) {
                val localName = result.getValueByKey("localvirusname")
                val localMajor = result.getValueByKey("localmajortype")
                val localMinor = result.getValueByKey("localminortype")
                request.majorType = localMajor
                request.minorType = localMinor

                // Without a local name, riskLevel stays 100 and threatName is untouched. A "PUA"
                // or "Spyware" major type gives 300 with a ",PUA" suffix, and anything else gives
                // 400 with ",Threat". For example, name "X" and minor type "A,RANSOM" give
                // threatName "X,Threat", and the tertiary field receives "X,Threat,RANSOM".
                var riskLevel = 100
                if (!localName.isNullOrEmpty()) {
                    when {
                        "PUA" == localMajor || "Spyware" == localMajor -> {
                            request.threatName = "$localName,PUA"
                            riskLevel = 300
                        }
                        else -> {
                            request.threatName = "$localName,Threat"
                            notifyRansomInfo(
                                localMinor,
                                request,
                                ",",
                                "$localName,Threat",
                                FieldSetter.TERTIARY_SETTER,
                            )
                            riskLevel = 400
                        }
                    }
                }
                request.riskLevel = riskLevel
            }

            // Results without a Mars scan stop here and keep only the local values.
            if (!result.isMarsScanned()) return

            if (result.isMissingSample()) {
                request.resultCode = 404
                request.sampleId = result.getValueByKey("a501")?.toInt() ?: 0
                return
            }

            if (!result.marsScanSuccess()) {
                request.resultCode = 500
                return
            }

            // toInt on a missing key gives null here, not 0, so malwareType and reasonCode can be
            // null. They then match none of the numeric branches below.
            val malwareType = result.getValueByKey("8102")?.toInt()
            val malwareFamily = result.getValueByKey("8103")
            val ransomBitmap = result.getValueByKey("a113")
            val threatName = result.getValueByKey("8105")
            val reasonCode = result.getValueByKey("a114")?.toInt()

            request.majorType = result.getValueByKey("8104")
            request.minorType = threatName
            request.ransomFlag = "0"
            // verdict starts as the reason code and is what ends up in extraScore.
            var verdict = reasonCode

            // The bitmap is parsed as a decimal BigInteger, and only bit 0 is tested: "3" sets
            // ransomFlag to "1", while "2" leaves it "0". When bit 0 is set, verdict stays -1 only
            // if malwareType is 400 or 300, and then the three extra ransom fields are copied, the
            // second and third only when non-empty. Any other verdict is reset to 0 before being
            // stored as extraScore.
            if (!ransomBitmap.isNullOrEmpty()) {
                val ransomBits = BigInteger(ransomBitmap)
                if (ransomBits.testBit(0)) {
                    request.ransomFlag = "1"
                    if (verdict == -1 &&
                        (malwareType == 400 || malwareType == 300)
                    ) {
                        request.ransomInfo1 = result.getValueByKey("a110")
                        result.getValueByKey("a111")?.takeIf { it.isNotEmpty() }?.let { request.ransomInfo2 = it }
                        result.getValueByKey("a112")?.takeIf { it.isNotEmpty() }?.let { request.ransomInfo3 = it }
                    } else {
                        verdict = 0
                    }
                    request.extraScore = verdict
                }
            }

            when {
                // Branch order matters. A verdict of -1 wins over malwareType, so a 400 entry with
                // verdict -1 gets ",Fake" and no notifyRansomInfo call. The 400 and 300 branches
                // search the threat name for a "RANSOM" segment and fill the primary or secondary
                // field.
                verdict == -1 -> request.displayType = StorageUtil.concat(malwareFamily, ",Fake")
                malwareType == 400 -> {
                    request.displayType = malwareFamily
                    notifyRansomInfo(
                        threatName,
                        request,
                        "\\|",
                        StorageUtil.concat(malwareFamily, ",Threat"),
                        FieldSetter.PRIMARY_SETTER,
                    )
                }
                malwareType == 300 -> {
                    request.displayType = StorageUtil.concat(malwareFamily, ",PUA")
                    notifyRansomInfo(
                        threatName,
                        request,
                        "\\|",
                        StorageUtil.concat(malwareFamily, ",PUA"),
                        FieldSetter.SECONDARY_SETTER,
                    )
                }
                else -> request.displayType = malwareFamily
            }

            // subLevel is 0 when its key is absent. riskLevel takes the numeric malware type, or 0
            // when that is absent.
            request.detailA = result.getValueByKey("8110")
            request.detailB = result.getValueByKey("8112")
            request.subLevel = result.getValueByKey("a102")?.toInt() ?: 0
            request.resultCode = 200
            request.riskLevel = malwareType ?: 0
        }

        /**
         * Splits ransomInfo with the given delimiter and stops at the first segment exactly equal
         * to "RANSOM" (case-sensitive, untrimmed). It then calls setter once with
         * "threatName,RANSOM". For example, if splitting yields "A" and "RANSOM", the setter
         * receives the threat name followed by ",RANSOM". A null or empty input, or no matching
         * segment, sets nothing.
         */
        @JvmStatic
        fun notifyRansomInfo(
            ransomInfo: String?,
            request: ScanRequest,
            delimiter: String,
            threatName: String,
            setter: (ScanRequest, String) -> Unit,
        ) {
            if (ransomInfo.isNullOrEmpty()) return
            for (segment in StringUtils3.split(ransomInfo, arrayOf(delimiter))) {
                if ("RANSOM" == segment) {
                    setter(request, "$threatName,$segment")
                    return
                }
            }
        }
    }
}
