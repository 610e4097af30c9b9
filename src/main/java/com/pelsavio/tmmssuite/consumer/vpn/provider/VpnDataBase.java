/*
 * Room database for VPN data, created on first access to scope by VpnDatabaseProvider; LazyKt.lazy
 * synchronizes that first creation.
 */
package com.pelsavio.tmmssuite.consumer.vpn.provider;

import app.usage.db.PermissionDescriptionBinding;
import app.settings2.VpnDatabaseProvider;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class VpnDataBase extends RoomDatabase {

    public static final Lazy<VpnDataBase> scope = LazyKt.lazy(VpnDatabaseProvider.INSTANCE);

    public abstract PermissionDescriptionBinding getVpnDao();
}
