/*
 * Lazily builds a single Room database stored in "call.db" and exposes its call DAO. getDatabase
 * builds it on first use and returns the same instance afterwards, with main-thread queries
 * allowed.
 */
package com.pelsavio.callblock.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.callblock2.CallBlockTools;


public abstract class CallDataBase extends RoomDatabase {
    public static final Object lock = new Object();
    public static CallDataBase instance;

    public abstract CallBlockTools getCallDao();

    public static CallDataBase getDatabase(Context context) {
        CallDataBase database;
        // The check and the build both happen under the lock, so concurrent first callers cannot
        // build two databases.
        synchronized (lock) {
            if (instance == null) {
                context.getApplicationContext();
                RoomDatabase.Builder<CallDataBase> builder = Room.databaseBuilder(context.getApplicationContext(), CallDataBase.class, "call.db");
                builder.allowMainThreadQueries();
                instance = builder.build();
            }
            database = instance;
        }
        return database;
    }
}
