/*
 * Plays several roles through three untyped fields whose meaning depends on the role, so each
 * method casts them as it needs. As a pool, state is the backing pool, factory builds objects when
 * that pool is empty and buffers resets released ones. As content info, the fields hold two Uris
 * and a description. As a usage DAO, factory is the Room database, buffers the insert adapter and
 * state the delete statement. As an event logger, buffers is the lock and state the wait latch.
 */
package app.usage;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.core.util.Pools;

import app.shortcut.input.ContentInfoSource;


import android.content.ClipDescription;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import analytics.EventLogger;
import analytics.EventReceiver;
import app.usage.db.DataFetcher;
import factorypool.ObjectFactory;
import factorypool.PoolItem;
import factorypool.PoolResetter;
import logging.CrashLogger;

import com.pelsavio.tmmssuite.consumer.util.usagedata.UsageDataBase_Impl;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;



/**
 * Shared implementation whose three fields hold different state depending on the role in use:
 * object pool, content info, usage DAO or analytics event logger.
 */
public final class UsageHelper implements Pools.Pool, ContentInfoSource, EventReceiver, EventLogger {
    public Object factory;
    public Object state;
    public Object buffers;

    @Override
    public boolean release(Object instance) {
        // Pooled items are marked recycled before they are reset and handed back, so an item's
        // flag tells whether it sits in the pool. The result is whether the backing pool accepted
        // the instance.
        if (instance instanceof PoolItem) {
            ((PoolItem) instance).getStateVerifier().recycled = true;
        }
        ((PoolResetter) this.buffers).reset(instance);
        return ((Pools.Pool) this.state).release(instance);
    }

    @Override
    public Object acquire() {
        Object acquired = ((Pools.Pool) this.state).acquire();
        // An empty backing pool means a fresh object is built, and verbose logging records each
        // such allocation.
        if (acquired == null) {
            acquired = ((ObjectFactory) this.factory).create();
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + acquired.getClass());
            }
        }
        if (acquired instanceof PoolItem) {
            ((PoolItem) acquired).getStateVerifier().recycled = false;
        }
        return acquired;
    }

    @Override
    public Object getInputContentInfo() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        return (Uri) this.factory;
    }

    @Override
    public void requestPermission() {}

    @Override
    public Uri getLinkUri() {
        return (Uri) this.state;
    }

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.buffers;
    }

    public ArrayList<UsageEntry> queryUsage(long start, long end) {
        // Both bounds are inclusive under SQL BETWEEN: with start 10 and end 20, rows whose
        // CheckTime is 10 or 20 are returned.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from wrs_usage where CheckTime between ? and ?", 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        RoomDatabase roomDb = (UsageDataBase_Impl) this.factory;
        roomDb.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDb, statement, false, null);
        try {
            int mUuid = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int mCheckCount = CursorUtil.getColumnIndexOrThrow(cursor, "CheckCount");
            int mBlockCount = CursorUtil.getColumnIndexOrThrow(cursor, "BlockCount");
            int mCheckTime = CursorUtil.getColumnIndexOrThrow(cursor, "CheckTime");
            int mPkgName = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            ArrayList<UsageEntry> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Null text columns map to null fields, and rows keep cursor order.
                result.add(new UsageEntry(cursor.isNull(mUuid) ? null : cursor.getString(mUuid), cursor.getInt(mCheckCount), cursor.getInt(mBlockCount), cursor.getLong(mCheckTime), cursor.isNull(mPkgName) ? null : cursor.getString(mPkgName)));
            }
            // The cursor and query are released on both paths, and the catch rethrows the original
            // error after cleanup.
            cursor.close();
            statement.release();
            return result;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }

    public void insertUsage(UsageEntry info) {
        RoomDatabase roomDb = (UsageDataBase_Impl) this.factory;
        roomDb.assertNotSuspendingTransaction();
        // If the adapter's insert throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the insert back before the exception leaves.
        roomDb.beginTransaction();
        try {
            ((DataFetcher) this.buffers).insert(info);
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
        }
    }

    @Override
    public void onEvent(String name, Bundle args) {
        CountDownLatch iacLatch = (CountDownLatch) this.state;
        // Counts down only while awaitAnalyticsEvent holds a latch and only for "_ae"; other
        // events are ignored.
        if (iacLatch != null && "_ae".equals(name)) {
            iacLatch.countDown();
        }
    }

    @Override
    public void awaitAnalyticsEvent(Bundle eventParams) {
        // One caller at a time may own the latch, so overlapping calls cannot replace each other's
        // latch.
        synchronized (this.buffers) {
            CrashLogger logger = CrashLogger.instance;
            logger.debug("Logging event _ae to Firebase Analytics with params " + eventParams);
            // The latch is created before sending, so a callback fired during the send still
            // reaches it.
            this.state = new CountDownLatch(1);
            ((com.bumptech.glide.g_2) this.factory).s(eventParams);
            logger.debug("Awaiting app exception callback from Analytics...");
            try {
                // Waits at most 500 ms; a timeout is logged as a warning and does not throw.
                if (((CountDownLatch) this.state).await(500, TimeUnit.MILLISECONDS)) {
                    logger.debug("App exception callback received from Analytics listener.");
                } else {
                    logger.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.", null);
                }
            } catch (InterruptedException e_2) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }
            // Cleared on every exit from the wait, so later "_ae" events find no latch and do
            // nothing.
            this.state = null;
        }
    }

    public UsageHelper() {}

    // The DAO's database, insert adapter and delete statement, under the names the Room database sets.
    public Object getDatabase() { return factory; }
    public void setDatabase(Object database) { factory = database; }
    public Object getInsertAdapter() { return buffers; }
    public void setInsertAdapter(Object adapter) { buffers = adapter; }
    public Object getDeleteStatement() { return state; }
    public void setDeleteStatement(Object statement) { state = statement; }
}
