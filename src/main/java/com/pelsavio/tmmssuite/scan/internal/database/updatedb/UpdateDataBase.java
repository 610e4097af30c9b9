/*
 * Room database with one DAO accessor, one migration constant and a shared instance built once, on
 * first access, through UpdateDataBaseProvider and Kotlin's lazy.
 */
package com.pelsavio.tmmssuite.scan.internal.database.updatedb;

import app.database.migration.VersionedDbMigration;

import app.melrebex.UpdateDataBaseProvider;
import app.melrebex.ResourceRegistry;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class UpdateDataBase extends RoomDatabase {
    public abstract ResourceRegistry updateDao();

    public static final VersionedDbMigration migration1To2 = new VersionedDbMigration(1, 2, 25);

    public static final Lazy<UpdateDataBase> updateScope = LazyKt.lazy(UpdateDataBaseProvider.INSTANCE);
}
