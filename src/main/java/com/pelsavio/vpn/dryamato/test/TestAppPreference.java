/*
 * Stores one on/off flag per test feature, keeping each feature in its own SharedPreferences file
 * named by preID under the key "Enabled", opened with MODE_MULTI_PROCESS.
 */
package com.pelsavio.vpn.dryamato.test;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Test project use to store the state of testing feature.
 */
public class TestAppPreference {

    static public boolean getFeatureEnabled(Context context, String preID) {
        SharedPreferences setting = context.getSharedPreferences(preID,
                Context.MODE_MULTI_PROCESS);

        // A feature that was never set reads as disabled.
        boolean sd = setting.getBoolean("Enabled", false);

        return sd;
    }

    static public void setFeatureEnabled(Context context, String preID, boolean enable) {
        SharedPreferences.Editor settings = context.getSharedPreferences(preID,
                Context.MODE_MULTI_PROCESS).edit();

        settings.putBoolean("Enabled", enable);

        // commit writes synchronously, so the value is on disk when this returns.
        settings.commit();
    }
}
