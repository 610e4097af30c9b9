package com.pelsavio.tmmssuite.consumer.vpn.provider;

import app.settings2.ResultHolder;
import app.settings2.VpnDatabaseProvider;

import androidx.room.RoomDatabase;

import u9.h_2;
import u9.i_2;

/**
 * Room database for VPN data. scope is a single static value built once from VpnDatabaseProvider.
 */
public abstract class VpnDataBase extends RoomDatabase {

    public static final h_2 scope = i_2.b(VpnDatabaseProvider.INSTANCE);

    public abstract ResultHolder getVpnDao();
}
