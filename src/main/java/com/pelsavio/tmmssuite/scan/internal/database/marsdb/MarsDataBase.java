/*
 * Room database for mars records, with three DAO accessors and a singleton that getInstance builds
 * on demand under a shared lock. getInstance opens marsresult.db through MpaUtil.buildDatabase,
 * allows destructive fallback and registers four migration objects before building. createTables
 * is a separate static helper that drops and recreates the mars_record, mars_billing_app and
 * mars_unknown_app tables on whatever SupportSQLiteDatabase it is given.
 */
package com.pelsavio.tmmssuite.scan.internal.database.marsdb;

import debug.DebugLog;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.migration.VersionedDbMigration;

import app.scan.apps.SafetyNetTokenStore;
import app.scan.apps.PromptInfo;

import app.scan2.MarsRequestHelper;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.pelsavio.mpa.MpaUtil;

public abstract class MarsDataBase extends RoomDatabase {

    public abstract SafetyNetTokenStore billingAppDao();

    public abstract MarsRequestHelper billingDao();

    public abstract PromptInfo unknownAppDao();

    /**
     * getInstance reads and writes this field only while holding lock.
     */
    public static MarsDataBase instance;


    public static final Object lock = new Object();
    public static final VersionedDbMigration migration7 = new VersionedDbMigration(7,104,8);
    public static final VersionedDbMigration migration8 = new VersionedDbMigration(8,104,9);
    public static final VersionedDbMigration migration9 = new VersionedDbMigration(9,104,10);
    public static final VersionedDbMigration migration103 = new VersionedDbMigration(103,104,11);

    public static void createTables(SupportSQLiteDatabase db) {
        // Every row in the three tables is lost. The DROP IF EXISTS statements precede the CREATE
        // statements, which lack IF NOT EXISTS and would otherwise fail on a database that already
        // has these tables.
        DebugLog.executeStatements(db, "DROP TABLE IF EXISTS mars_record", "DROP TABLE IF EXISTS mars_billing_app", "DROP TABLE IF EXISTS mars_unknown_app", "CREATE TABLE mars_record (_id TEXT NOT NULL, PackageName TEXT, AppName TEXT, FilePath TEXT, IsInstalled INTEGER NOT NULL, MarsResultCode INTEGER NOT NULL, MarsLeak TEXT, MarsPrivacyRiskLevel INTEGER NOT NULL, VirusName TEXT, MarsNewAddLeak TEXT, MarsNewAddPrivacyLevel INTEGER NOT NULL, PRIMARY KEY(_id))");
        db.execSQL("CREATE TABLE mars_billing_app (_id TEXT NOT NULL, PackageName TEXT, isBilling INTEGER NOT NULL, PRIMARY KEY(_id))");
        db.execSQL("CREATE TABLE mars_unknown_app (_id TEXT NOT NULL, PackageName TEXT, isUnkown INTEGER NOT NULL, isEverTrust INTEGER NOT NULL, PRIMARY KEY(_id))");
    }


    public static MarsDataBase getInstance(Context context) {
        // The builder receives the application context, not the caller's context, so the singleton
        // does not tie itself to a short-lived component.
        Context applicationContext = context.getApplicationContext();
        // With the null check inside the lock, two threads making the first call at the same time
        // still build only one database.
        synchronized (lock) {
            if (instance == null) {
                RoomDatabase.Builder<?> databaseBuilder = MpaUtil.buildDatabase(applicationContext, MarsDataBase.class, "marsresult.db");
                // When Room finds no migration path for a version change, this setting makes it
                // drop and recreate the tables instead of throwing, and the stored data is lost.
                databaseBuilder.fallbackToDestructiveMigration();
                // All four migrations must be registered before build() builds the instance; a
                // migration added later has no effect on an existing singleton.
                databaseBuilder.addMigrations(migration7, migration8, migration9, migration103);
                // The cast is needed because the builder comes back with a wildcard type.
                instance = (MarsDataBase) databaseBuilder.build();
            }
            return instance;
        }
    }



}
