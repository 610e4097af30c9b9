/*
 * Room database exposing three DAO accessors and a shared instance built once, on first access,
 * through ScanDataBaseProvider and Kotlin's lazy. Four migration objects are kept as static
 * constants so that code building or opening this database can refer to them.
 */
package com.pelsavio.tmmssuite.scan.internal.database.scandb;

import app.database.migration.VersionedDbMigration;

import scanprovider.ScanDataBaseProvider;

import app.scan.store.PrivacyApprovedStore;
import app.scan.store.CrashReportStore;

import app.tasks.ActionModeCallbackWrapper;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ScanDataBase extends RoomDatabase {
    public abstract PrivacyApprovedStore scanRecordDao();

    public abstract ActionModeCallbackWrapper scanResultDao();

    public abstract CrashReportStore scanFileDao();

    public static final Lazy<ScanDataBase> scanScope = LazyKt.lazy(ScanDataBaseProvider.INSTANCE);

    public static final VersionedDbMigration migration81 = new VersionedDbMigration(81, 83, 21);
    public static final VersionedDbMigration migration82 = new VersionedDbMigration(82, 83, 22);
    public static final VersionedDbMigration migration83 = new VersionedDbMigration(83, 84, 23);
    public static final VersionedDbMigration migration84 = new VersionedDbMigration(84, 85, 24);
}
