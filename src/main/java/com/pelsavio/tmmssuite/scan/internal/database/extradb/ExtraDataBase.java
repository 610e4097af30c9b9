/*
 * Room database with two DAO accessors, a lazily built shared instance, and clearExtraData, which
 * empties data through each DAO's shared clear statement. clearExtraData handles the record DAO
 * first and then the cache DAO. Each step reaches into that DAO's database and clearStatement
 * fields and uses its own acquire, transaction and release.
 */
package com.pelsavio.tmmssuite.scan.internal.database.extradb;

import app.extrascan.ExtraDataBaseProvider;
import app.extrascan.AuthorizationService;
import app.extrascan.AllFeaturesListBinding;

import android.database.sqlite.SQLiteDiskIOException;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ExtraDataBase extends RoomDatabase {

    public abstract AuthorizationService extraRecordDao();

    public abstract AllFeaturesListBinding extraCacheDao();

    /**
     * Kotlin's lazy defaults to synchronized mode, so ExtraDataBaseProvider.instance runs once, on
     * the first getValue, and every later caller gets that same database.
     */
    public static final Lazy<ExtraDataBase> extraDataScope = LazyKt.lazy(ExtraDataBaseProvider.instance);


    public final void clearExtraData(){
        try {
            // run each DAO's shared statement in its own transaction
            AuthorizationService recordDao = extraRecordDao();
            RoomDatabase recordDb = recordDao.database;
            // Room throws here if this thread is inside a suspending (coroutine) transaction,
            // before any statement is borrowed.
            recordDb.assertNotSuspendingTransaction();
            SharedSQLiteStatement recordStatement = recordDao.clearStatement;
            // The compiled statement is shared by the DAO, so the release in the finally block
            // must run even when the update fails, or the next acquire cannot reuse it.
            SupportSQLiteStatement recordStmt = recordStatement.acquire();
            recordDb.beginTransaction();
            try {
                recordStmt.executeUpdateDelete();
                // This is marked only after the update returns, so a failing delete is rolled back
                // when endTransaction runs.
                recordDb.setTransactionSuccessful();
            } finally {
                recordDb.endTransaction();
                recordStatement.release(recordStmt);
            }
            // Runs only if the record clear finished, so a disk I/O failure there leaves the cache
            // data untouched.
            AllFeaturesListBinding cacheDao = extraCacheDao();
            RoomDatabase cacheDb = cacheDao.database;
            cacheDb.assertNotSuspendingTransaction();
            SharedSQLiteStatement cacheStatement = cacheDao.clearStatement;
            SupportSQLiteStatement cacheStmt = cacheStatement.acquire();
            cacheDb.beginTransaction();
            try {
                cacheStmt.executeUpdateDelete();
                cacheDb.setTransactionSuccessful();
            } finally {
                cacheDb.endTransaction();
                cacheStatement.release(cacheStmt);
            }
        }catch (SQLiteDiskIOException e){
            e.printStackTrace();
        }
    }

}
