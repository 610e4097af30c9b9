/*
 * Provides the app's single Room database, built lazily under a shared lock and exposing two DAO
 * accessors. It registers one migration and also allows destructive fallback.
 */
package com.pelsavio.billingsecurity.database;

import app.evrivo.core.PayloadHolder;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.net.NetworkCacheHandler;

import app.wifi.db.DatabaseMigration;


public abstract class EvriVoDataBase extends RoomDatabase {

    public static final Object lock = new Object();

    public static EvriVoDataBase instance;

    public abstract PayloadHolder getEvriVoDao();

    public abstract NetworkCacheHandler getAlertDao();

    public static final DatabaseMigration migration = new DatabaseMigration(1, 2, 1);

    /**
     * The null check and the build both run while holding lock, so concurrent first calls share
     * one instance. The application context is used, so the cached instance doesn't hold the
     * caller's context.
     */
    public static EvriVoDataBase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                RoomDatabase.Builder<EvriVoDataBase> builder = Room.databaseBuilder(context.getApplicationContext(), EvriVoDataBase.class, "evrivo.db");
                // With destructive fallback, Room drops and recreates the tables instead of
                // failing when no registered migration covers an upgrade, so stored rows can be
                // lost.
                builder.fallbackToDestructiveMigration();
                builder.addMigrations(migration);
                instance = builder.build();
            }
            return instance;
        }
    }
}
