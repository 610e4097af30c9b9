/*
 * Implements UsageRepository over a ScanUsageRepository set up as the scan_usage DAO. Inserts and
 * deletes run in Room transactions through its insert adapter and delete statement. Four range
 * queries read rows through queryScanUsageExcludingPreinstall, each mapping one numeric column by
 * scan time. queryAllUsage reads current totals from ScanDataStore rather than the database.
 */
package app.tutorial.step;

import app.log.Logger2;

import android.database.sqlite.SQLiteException;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.scan7.ScanDataStore;
import app.scan7.ScanSettings;

import app.usage.db.DataFetcher;
import app.usage.db.DeleteUsageStatement;

import app.database.migration.UsageRepository;

import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import androidx.sqlite.db.SupportSQLiteStatement;

import strings.StringUtils2;

public final class UsageStatsRecorder implements UsageRepository {
    public static UsageStatsRecorder instance;
    public static final Object lock = new Object();
    public final ScanUsageRepository repository;

    public UsageStatsRecorder(ScanUsageRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void insertUsage(long scanTime, int scanCount, int concerns, int highRiskConcerns, int fixed, String type) {
        ScanUsageRecord record = new ScanUsageRecord();
        UUID uuid = UUID.randomUUID();
        record.id = uuid.toString();
        record.scanCount = scanCount;
        record.concerns = concerns;
        record.highRiskConcerns = highRiskConcerns;
        record.fixed = fixed;
        record.scanTime = scanTime;
        record.type = type;
        try {
            ScanUsageRepository repo = this.repository;
            RoomDatabase db = (UsageDataBase_Impl) repo.owner;
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            // Commits only if insert returns normally; endTransaction in finally rolls back
            // otherwise.
            try {
                ((DataFetcher) repo.scratchBuffer).insert(record);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        Logger2.info("c", new StringBuilder("insert info:").append(scanCount).append(";").append(concerns).append(";")
                .append(type).append(";time:").append(scanTime).toString());
    }

    @Override
    public final HashMap queryDailyUsage(long startTime, long endTime) {
        HashMap result = new HashMap();
        for (ScanUsageRecord record : (ArrayList<ScanUsageRecord>) repository.queryScanUsageExcludingPreinstall(startTime, endTime)) {
            String key = StringUtils2.concatWithLong(new StringBuilder(), "000", record.scanTime);
            result.put(key, record.concerns);
        }
        return result;
    }

    @Override
    public final HashMap queryMonthlyUsage(long startTime, long endTime) {
        // Uses the same keying as queryDailyUsage but maps the fixed count.
        HashMap result = new HashMap();
        for (ScanUsageRecord record : (ArrayList<ScanUsageRecord>) repository.queryScanUsageExcludingPreinstall(startTime, endTime)) {
            String key = StringUtils2.concatWithLong(new StringBuilder(), "000", record.scanTime);
            result.put(key, record.fixed);
        }
        return result;
    }

    @Override
    public final HashMap queryHourlyUsage(long startTime, long endTime) {
        // Uses the same keying, mapping scanCount.
        HashMap result = new HashMap();
        for (ScanUsageRecord record : (ArrayList<ScanUsageRecord>) repository.queryScanUsageExcludingPreinstall(startTime, endTime)) {
            String key = StringUtils2.concatWithLong(new StringBuilder(), "000", record.scanTime);
            result.put(key, record.scanCount);
        }
        return result;
    }

    @Override
    public final HashMap queryAllUsage() {
        // Counts viruses, plus privacy risks when the app privacy scan is on, minus cleaner PUAs
        // when the PUA cleaner scan is off; e.g. 5, 3 and 2 with privacy on and cleaner off gives
        // 6.
        String concernsCount = Integer.toString(ScanDataStore.getVirusCount() +
                (ScanSettings.isAppPrivacyScan() ? ScanDataStore.getPrivacyRiskTotal() : 0) -
                (ScanSettings.isPuaCleanerScan() ? 0 : ScanDataStore.getCleanerPuaCount()));
        long scanTime = ScanDataStore.getLatestScanTime();
        HashMap result = new HashMap();
        // A single-entry map from that count to the latest scan time, both as strings.
        result.put(concernsCount, String.valueOf(scanTime));
        return result;
    }

    @Override
    public final HashMap queryUsageRange(long startTime, long endTime) {
        HashMap result = new HashMap();
        // Uses the same keying, mapping highRiskConcerns.
        for (ScanUsageRecord record : (ArrayList<ScanUsageRecord>) repository.queryScanUsageExcludingPreinstall(startTime, endTime)) {
            String key = StringUtils2.concatWithLong(new StringBuilder(), "000", record.scanTime);
            result.put(key, record.highRiskConcerns);
        }
        return result;
    }

    @Override
    public final void deleteUsageBefore(long time) {
        ScanUsageRepository repo = this.repository;
        RoomDatabase db = (UsageDataBase_Impl) repo.owner;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement cache = (DeleteUsageStatement) repo.secondBuffer;
        // The shared statement is acquired, bound with time as its only argument and run inside a
        // transaction. It is released in finally even if the delete throws.
        SupportSQLiteStatement stmt = cache.acquire();
        stmt.bindLong(1, time);
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cache.release(stmt);
        }
    }

    /**
     * Divides both bounds by 1000 before querying, truncating, e.g. 1999 becomes 1, and the start
     * bound is exclusive. Any exception is logged and yields null, so callers must check for null.
     */
    public final ArrayList getScanUsageInfoBetween(long startTime, long endTime) {
        try {
            Logger2.info("c", "getScanUsageInfoBetweenDate: start:" + (startTime / 1000L) + " ;end:" + (endTime / 1000L));
            return repository.queryScanUsageInRange(startTime / 1000L, endTime / 1000L);
        } catch (Exception e) {
            Logger2.error(Logger2.defaultTag(), "getScanUsageInfoBetweenDate error", e);
            return null;
        }
    }
}
