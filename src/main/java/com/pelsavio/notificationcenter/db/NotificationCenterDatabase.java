/*
 * Declares the app's Room database, whose one shared instance DatabaseFactory.FACTORY builds
 * lazily on first access to INSTANCE, with LauncherViews as its DAO.
 */
package com.pelsavio.notificationcenter.db;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

import store.DatabaseFactory;
import app.store.LauncherViews;

public abstract class NotificationCenterDatabase extends RoomDatabase {

    public static final Lazy INSTANCE = LazyKt.lazy(DatabaseFactory.FACTORY);

    public abstract LauncherViews notificationDao();
}
