package com.pelsavio.vpn.dryamatotest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
