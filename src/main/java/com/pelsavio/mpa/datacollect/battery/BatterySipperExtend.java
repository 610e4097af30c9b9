package com.pelsavio.mpa.datacollect.battery;

import android.content.Context;

import batterystats.BatterySipper;
import batterystats.TimeRange;
import batterystats.UidAccessor;

/**
 * The concrete battery sipper of the MPA data collection. BatterySipper resolves the package
 * details of an app entry (type 7) into these fields; the collector adds the usage figures.
 */
public class BatterySipperExtend extends BatterySipper {
    public static final String TAG = "BatterySipperExtend";

    public boolean isUserApp;
    public boolean isInitialized;
    public boolean isRunning;
    public String versionName;
    public int versionCode;
    public double power2;
    public long usageTime;
    public TimeRange memoryInfo;

    public BatterySipperExtend() {
        super();
    }

    public BatterySipperExtend(Context context, String name, int type, UidAccessor uid, double power) {
        super(context, name, type, uid, power);
    }
}
