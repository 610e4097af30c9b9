/*
 * Records scan outcomes and keeps the stored threat counters in step. The two log methods launch a
 * repository insert on the application scope's IO dispatcher and, without waiting for it,
 * decrement the matching counter in ScanDataStore. removeByPackage does the same for stored virus
 * entries, and getTotalCount sums the counts that remain. getScanHistory reads one history row
 * synchronously through Room, the setters write scan options to the settings store, and
 * appendBehaviorNames turns a hex bit mask into behavior names.
 */
package app.scan3

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.dispatch2.TaggedHolder
import app.lock4.AppLockBase
import app.scan.store.InsertAppItemAction
import app.scan.store.InsertFileItemAction
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import app.text2.EnumMappers
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.ScanHistoryItem
import security.scan.SignerInfo as BehaviorItem
import O9.StringUtils3
import tls.platform.AppScope

class ScanRecordManager {
    companion object {
        /**
         * The class has no fields of its own, so all these instances act the same; every piece of
         * state lives in the static stores they call.
         */
        val defaultInstance = ScanRecordManager()
        var cachedRepository: TaggedHolder? = null
        /** Guards the creation of cachedRepository (TypefaceCompatUtil.getSharedInstance). */
        @JvmField val lock = Any()
        @JvmField val secondaryInstance: ScanRecordManager = ScanRecordManager()
        @JvmField val tertiaryInstance: ScanRecordManager = ScanRecordManager()
        val quaternaryInstance: ScanRecordManager = ScanRecordManager()
        val quinaryInstance: ScanRecordManager = ScanRecordManager()
    }


    /**
     * The insert runs later on IO, while the counter change below happens at once on the caller's
     * thread, so the decrement does not depend on the insert succeeding.
     */
    fun logScanResult(isVirus: Boolean, packageName: String?, appName: String?, appType: Int?, infoText: String?, extraInfo: String?, fileLocate: String?,
                      privacyLevel: Int?, marsLeak: String?, behaviorLeak:String?) {

        val repository = AppLockBase.trustRepository
        AppScope.get().launch(Dispatchers.IO) {
            InsertAppItemAction(
                repository,packageName,appType ?: 0,appName,infoText,extraInfo,fileLocate,privacyLevel ?: 0,marsLeak,behaviorLeak
            ).invoke()
        }

        if (!isVirus) {
            // For a non-virus result privacyLevel must not be null; a null throws
            // NullPointerException here, after the insert has already been launched. Levels 3, 2
            // and 1 lower the high, medium and low counters, and any other level changes none.
            when (privacyLevel!!) {
                3 -> ScanDataStore.setHighPrivacyRiskCount(ScanDataStore.getHighPrivacyRiskCount() - 1)

                2 -> ScanDataStore.setMediumPrivacyRiskCount(ScanDataStore.getMediumPrivacyRiskCount() - 1)

                1 -> ScanDataStore.setLowPrivacyRiskCount(ScanDataStore.getLowPrivacyRiskCount() - 1)

                else -> {}
            }
        } else {
            // A virus result lowers the virus count, and it also lowers the cleaner PUA count when
            // behaviorLeak matches the fake-ad-cleaner family name, so both counters drop together
            // for such a result.
            ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() - 1)
            if (behaviorLeak != null && StringUtils3.matches(behaviorLeak, "AndroidOS_FakeAdAlertCleaner", true)) {
                ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() - 1)
            }
        }
    }

    /**
     * Same bookkeeping as logScanResult for a file result, except that fileType picks the privacy
     * counter and the cleaner check reads virusName.
     */
    fun logScanResultWithPath(
        appName: String?,
        versionName: String?,
        fileType: Int,
        filePath: String,
        fileMd5: String?,
        extraInfo: String?,
        virusName: String?,
        isVirus: Boolean
    ) {
        val repository = AppLockBase.trustRepository
        AppScope.get().launch(Dispatchers.IO) {
            InsertFileItemAction(
                repository,
                filePath, appName, versionName, fileMd5, fileType, extraInfo, virusName
            ).invoke()
        }

        if (!isVirus) {
            when (fileType) {
                3 -> ScanDataStore.setHighPrivacyRiskCount(ScanDataStore.getHighPrivacyRiskCount() - 1)
                2 -> ScanDataStore.setMediumPrivacyRiskCount(ScanDataStore.getMediumPrivacyRiskCount() - 1)
                1 -> ScanDataStore.setLowPrivacyRiskCount(ScanDataStore.getLowPrivacyRiskCount() - 1)
                else -> {}
            }
        }else {

            ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() - 1)
            if (virusName != null && StringUtils3.matches(virusName, "AndroidOS_FakeAdAlertCleaner", true)) {
                ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() - 1)
            }
        }
    }

    /**
     * Adds the virus count, plus the privacy-risk total when app privacy scan is on, then
     * subtracts cleaner PUA items when the cleaner scan is off. Example: 5 viruses, 3 privacy
     * risks with privacy scan on, and 2 cleaner PUA with cleaner scan off give 5 + 3 − 2 = 6.
     */
    fun getTotalCount(): Int {
        return ScanDataStore.getVirusCount() +
                (if (ScanSettings.isAppPrivacyScan()) ScanDataStore.getPrivacyRiskTotal() else 0)-
                (if (!ScanSettings.isPuaCleanerScan()) ScanDataStore.getCleanerPuaCount() else 0)

    }

    /**
     * Looks up a history row by its _id and blocks the caller until the query ends; it returns
     * null when no row matches and reads only the first row.
     */
    fun getScanHistory(id: String): ScanHistoryItem? {
        var scanHistoryItem: ScanHistoryItem? = null
        val dao = AppLockBase.scanHistoryRepository.database

        val query = RoomSQLiteQuery.acquire("SELECT * FROM scan_history where _id = ?", 1)
        query.bindString(1, id)

        val db: RoomDatabase = dao.callback as RoomDatabase
        // Room throws here if the caller is inside a suspending transaction.
        db.assertNotSuspendingTransaction()
        val query1: Cursor = query(db, query, false, null)
        try {
            // Each lookup throws IllegalArgumentException if its column is missing. Despite their
            // names, packageIndex reads _id, leakInfoIndex reads MarsPrivacyRiskLevel and
            // marsLeakIndex reads MarsNewAddLeak.
            val packageIndex = getColumnIndexOrThrow(query1, "_id")
            val packageIndex1 = getColumnIndexOrThrow(query1, "PackageName")
            val appNameIndex = getColumnIndexOrThrow(query1, "AppName")
            val fileLocateIndex = getColumnIndexOrThrow(query1, "FileLocate")
            val scanTimeIndex = getColumnIndexOrThrow(query1, "ScanTime")
            val appTypeIndex = getColumnIndexOrThrow(query1, "AppType")
            val scanTypeIndex = getColumnIndexOrThrow(query1, "ScanType")
            val marsLeakIndex1 = getColumnIndexOrThrow(query1, "MarsLeak")
            val leakInfoIndex = getColumnIndexOrThrow(query1, "MarsPrivacyRiskLevel")
            val virusNameIndex = getColumnIndexOrThrow(query1, "VirusName")

            val marsLeakIndex = getColumnIndexOrThrow(query1, "MarsNewAddLeak")
            val marsNewAddPrivacyLevelIndex = getColumnIndexOrThrow(query1, "MarsNewAddPrivacyLevel")
            val purgedIndex = getColumnIndexOrThrow(query1, "Purged")

            val behaviorLeakIndex = getColumnIndexOrThrow(query1, "BehaviorLeak")


            if (query1.moveToFirst()) {
                // The arguments are positional, so their order must match the ScanHistoryItem
                // constructor; text columns that are NULL become null.
                scanHistoryItem = ScanHistoryItem(
                    if (query1.isNull(packageIndex)) null else query1.getString(packageIndex),
                    if (query1.isNull(packageIndex1)) null else query1.getString(packageIndex1),
                    if (query1.isNull(appNameIndex)) null else query1.getString(appNameIndex),
                    if (query1.isNull(fileLocateIndex)) null else query1.getString(fileLocateIndex),
                    query1.getLong(scanTimeIndex),
                    query1.getInt(appTypeIndex),
                    query1.getInt(scanTypeIndex),
                    if (query1.isNull(marsLeakIndex1)) null else query1.getString(marsLeakIndex1),
                    query1.getInt(leakInfoIndex),
                    if (query1.isNull(virusNameIndex)) null else query1.getString(virusNameIndex),

                    if (query1.isNull(marsLeakIndex)) null else query1.getString(marsLeakIndex),
                    query1.getInt(marsNewAddPrivacyLevelIndex),
                    query1.getInt(purgedIndex),
                    if (query1.isNull(behaviorLeakIndex)) null else query1.getString(behaviorLeakIndex),
                )
            }
        } finally {
            // The cursor is closed and the query is released back to Room's pool even when a
            // column lookup throws.
            query1.close()
            query.release()
        }
        return scanHistoryItem
    }

    /**
     * Removes the first stored virus entry whose package name equals pkg. It lowers the virus
     * count once, and the cleaner PUA count when the entry's virus info matches the cleaner
     * family, then returns. It does nothing when no entry matches.
     */
    fun removeByPackage(pkg: String) {

        val virusEntries = AppLockBase.virusRepository.getAllEntries()

        for (virusEntry in virusEntries) {
            if (virusEntry.pkgName == pkg) {
                AppLockBase.virusRepository.removeEntry(pkg) // 移除匹配的条目
                ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() - 1) // 更新病毒计数
                virusEntry.virusInfo?.let {
                    if (StringUtils3.matches(
                            it,
                            "AndroidOS_FakeAdAlertCleaner", true
                        )
                    ) {
                        ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() - 1)
                    }
                }
                return
            }
        }
    }

    /**
     * Stores the value under protection_level after mapping it through EnumMappers.toSmallLevel.
     */
    fun setProtectionLevel(value: Int) {
        ScanSettings.store
            .encode("protection_level", EnumMappers.toSmallLevel(value))

    }
    fun setSdCardScanEnabled(enabled: Boolean) {
        ScanSettings.store.encode("is_sd_card_scan", enabled)
    }

    /**
     * Only options 1 and 2 are stored; the throw happens while the argument is being built, so
     * nothing is written for other values.
     */
    fun setSdCardScanOption(value: Int) {

        ScanSettings.store
            .encode(
                "sd_card_scan_option",
                when (value) {
                    1 -> 1
                    2 -> 2
                    // any other option is rejected
                    else -> throw NullPointerException()
                })

    }


    /**
     * Reads hexStr as a hexadecimal bit mask and appends the subject of every behavior whose
     * serial shares a set bit, separated by a pipe. Null or empty input appends nothing. Example:
     * mask 5 matches serials 1 and 4 but not 2.
     */
    fun appendBehaviorNames(sb: StringBuilder, hexStr: String?) {


        if (!hexStr.isNullOrEmpty()) {
            val value: BigInteger = try {
                BigInteger(hexStr, 16)
            } catch (e: NumberFormatException) {
                // Unparsable hex falls back to zero, which no serial can match, so nothing is
                // appended.
                BigInteger.ZERO
            }
            val arrayList = ArrayList<BehaviorItem>()
            arrayList.addAll(AppLockBase.getPatternParser().behaviorList)
            arrayList.forEach { raobj ->
                if (value.and(raobj.serial) != BigInteger.ZERO) {
                    // A separator is added whenever sb already holds text, including text the
                    // caller put there before the call.
                    if (sb.isNotEmpty()) {
                        sb.append("|")
                    }
                    sb.append(raobj.subject)
                }
            }
        }
    }
}
