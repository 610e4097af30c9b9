/*
 * Holds the process-wide Room database stored in "usage_counter.db", exposing three DAOs whose
 * implementations Room generates. getInstance creates it once under a lock from the application
 * context and returns the same instance afterwards.
 */
package com.pelsavio.tmmssuite.consumer.util.usagedata;

import app.database.migration.VersionedDbMigration;
import app.tutorial.step.ScanUsageRepository;
import app.usage.UsageHelper;
import app.usage.db.PermissionDescriptionBinding;

import com.pelsavio.mpa.MpaUtil;

import android.content.Context;

import androidx.room.RoomDatabase;

public abstract class UsageDataBase extends RoomDatabase {

    public static final VersionedDbMigration MIGRATION_2_3 = new VersionedDbMigration(2, 3, 0);

    /**
     * Guards the lazy creation in getInstance so concurrent callers cannot build two databases.
     */
    public static final Object lock = new Object();
    public static UsageDataBase instance;

    public abstract PermissionDescriptionBinding getUsageDao();

    public abstract UsageHelper getSummaryDao();

    public abstract ScanUsageRepository getCounterDao();

    public static UsageDataBase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is used so the singleton does not keep an activity
                // alive.
                RoomDatabase.Builder<?> databaseBuilder = MpaUtil.buildDatabase(context.getApplicationContext(), UsageDataBase.class,
                        "usage_counter.db");
                // Room applies MIGRATION_2_3 for an upgrade from version 2 to 3; any other version
                // gap with no migration drops and recreates the tables, losing their data.
                databaseBuilder.fallbackToDestructiveMigration();
                databaseBuilder.addMigrations(MIGRATION_2_3);
                instance = (UsageDataBase) databaseBuilder.build();
            }
            return instance;
        }
    }
}
