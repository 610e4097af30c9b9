/*
 * Wraps the usage DAO in a process-wide singleton that turns calls into UsageEntry rows and query
 * results into maps. Inserts go through the DAO's transactional insert, with SQLite errors printed
 * instead of thrown. Deletion drives the DAO's shared delete statement directly. The daily and
 * hourly queries reuse the DAO's time-range query and key each row by its check time.
 */
package app.usage;

import app.log.Logger2;

import android.database.sqlite.SQLiteException;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.usage.db.DeleteUsageStatement;

import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl;

import java.util.HashMap;
import java.util.Iterator;

import androidx.sqlite.db.SupportSQLiteStatement;
import strings.StringUtils2;

public final class UsageRepository implements app.database.migration.UsageRepository {
    public static final Object LOCK = new Object();
    public static UsageRepository instance;

    public final UsageHelper dao;

    public UsageRepository(UsageHelper dao) {
        this.dao = dao;
    }

    /**
     * The first call creates the instance with its dao; later calls return that same instance and
     * ignore their argument.
     */
    public static synchronized UsageRepository getInstance(UsageHelper dao) {
        UsageRepository usageRepository;
        synchronized (UsageRepository.class) {
            Logger2.log("c", "Getting the repository");
            if (instance == null) {
                synchronized (LOCK) {
                    instance = new UsageRepository(dao);
                    Logger2.log("c", "Made new repository");
                }
            }
            usageRepository = instance;
        }
        return usageRepository;
    }

    public final void addItem(int checkCount, int blockCount, long checkTime, String pkgName) {
        try {
            // Check time is divided by 1000 with integer division before storing, so 5500 becomes
            // 5.
            UsageEntry wrsUsageEntry = new UsageEntry(checkCount, blockCount, checkTime / 1000, pkgName);
            this.dao.insertUsage(wrsUsageEntry);
            Logger2.log("c", "addItem insert info:" + checkCount + ";" + blockCount + ";" + pkgName);
        } catch (SQLiteException e_2) {
            e_2.printStackTrace();
        }
    }

    @Override
    public final void deleteUsageBefore(long timestamp) {
        UsageHelper helper = this.dao;
        RoomDatabase roomDb = (UsageDataBase_Impl) helper.factory;
        roomDb.assertNotSuspendingTransaction();
        SharedSQLiteStatement deleteStatement = (DeleteUsageStatement) helper.state;
        // The shared statement is borrowed here and returned in the finally block even when the
        // update throws, so the next delete can reuse it.
        SupportSQLiteStatement statement = deleteStatement.acquire();
        statement.bindLong(1, timestamp);
        roomDb.beginTransaction();
        try {
            statement.executeUpdateDelete();
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
            deleteStatement.release(statement);
        }
    }

    @Override
    public final void insertUsage(long usageCount, int checkTime, int blockTime, int saveTime, int pkgName, String start) {
        try {
            // usageCount becomes the entry's check time unscaled, checkTime its check count,
            // blockTime its block count and start its package name.
            UsageEntry wrsUsageEntry = new UsageEntry(checkTime, blockTime, usageCount, start);
            this.dao.insertUsage(wrsUsageEntry);
            Logger2.log("c", "insert info:" + checkTime + ";" + blockTime + ";" + start);
        } catch (SQLiteException e_2) {
            e_2.printStackTrace();
        }
    }

    @Override
    public final HashMap queryAllUsage() {
        return null;
    }

    @Override
    public final HashMap queryDailyUsage(long usageCount, long checkTime) {
        HashMap usageMap = new HashMap();
        Iterator it = this.dao.queryUsage(usageCount, checkTime).iterator();
        while (it.hasNext()) {
            UsageEntry wrsUsageEntry = (UsageEntry) it.next();
            // Rows that share a check time produce the same key, so the later row's block count
            // replaces the earlier one.
            usageMap.put(StringUtils2.concat(new StringBuilder(), "000", wrsUsageEntry.mCheckTime), Integer.valueOf(wrsUsageEntry.mBlockCount));
        }
        return usageMap;
    }

    @Override
    public final HashMap queryHourlyUsage(long usageCount, long checkTime) {
        HashMap usageMap = new HashMap();
        Iterator it = this.dao.queryUsage(usageCount, checkTime).iterator();
        while (it.hasNext()) {
            UsageEntry wrsUsageEntry = (UsageEntry) it.next();
            // Uses the same keying as the daily query, but the value is the check count instead of
            // the block count.
            usageMap.put(StringUtils2.concat(new StringBuilder(), "000", wrsUsageEntry.mCheckTime), Integer.valueOf(wrsUsageEntry.mCheckCount));
            Logger2.log("c", "wrsUsageEntry: " + wrsUsageEntry);
        }
        return usageMap;
    }

    @Override
    public final HashMap queryMonthlyUsage(long usageCount, long checkTime) {
        return null;
    }

    @Override
    public final HashMap queryUsageRange(long usageCount, long checkTime) {
        return null;
    }
}
