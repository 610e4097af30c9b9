/*
 * Room database with a single DAO accessor and a shared instance created once, on first access, by
 * VirusDataBaseProvider through Kotlin's lazy. It also holds three migration objects and a static
 * initialized flag, which starts false and is never changed by this class.
 */
package com.pelsavio.tmmssuite.scan.internal.database.melrolin;

import app.melrolin.DetectionManager;
import app.melrolin.VirusDataBaseProvider;

import app.database.migration.VersionedDbMigration;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class VirusDataBase extends RoomDatabase {


    public abstract DetectionManager virusDao();

    public static boolean initialized = false;

    public static final Lazy<VirusDataBase> virusScope = LazyKt.lazy(VirusDataBaseProvider.INSTANCE);

    public static final VersionedDbMigration migration1To3 = new VersionedDbMigration(1, 3, 26);
    public static final VersionedDbMigration migration2To3 = new VersionedDbMigration(2, 3, 27);
    public static final VersionedDbMigration migration3To4 = new VersionedDbMigration(3, 4, 28);
}
