/*
 * Keeps a handful of protection, mode and error values in one private preferences file behind a
 * process-wide singleton. Each accessor is synchronized on the instance, and each setter commits
 * synchronously, so a value is on disk when the call returns. The first getInstance caller's
 * context is kept and used by setMupMode, which also clears network jobs and refreshes license and
 * feature state.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsavio.tmmssuite.feature.FeatureChecker;
import com.pelsavio.tmmssuite.license.LicenseUtil;

public class MUPPreferenceHelper {
    private static final String TAG = ServiceConfig.makeLogTag(MUPPreferenceHelper.class);
    private SharedPreferences prefs = null;
    private static final String FIRST_RUN = "FIRST_RUN", LAST_PROTECTION_STATUS = "LAST_PROTECTION_STATUS", LAST_LDP_STATUS = "LAST_LDP_STATUS",
            MUP_MODE = "MUP_MODE",SEAT_DISABLED = "SEAT_DISABLED",SHOW_TRANSFER_MUP = "SHOW_TRANSFER_MUP",LAST_ACTION_TIME = "LAST_ACTION_TIME",
            AUTHKEY_ERROR_CODE = "AUTHKEY_ERROR_CODE"
            ;
    private static MUPPreferenceHelper mInstance = null;
    private static Context context = null;
    private static NetworkJobManager mJm = null;

    private MUPPreferenceHelper(Context context) {
        String networkPrefName = "NETWORK_PREF_MUP";

        // MODE_PRIVATE keeps the "NETWORK_PREF_MUP" file readable only by this app.
        prefs = context.getSharedPreferences(networkPrefName,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first call uses its argument; later calls return the same instance and ignore their
     * context. The job manager is built from the application context, not from the passed context
     * itself.
     */
    public static synchronized MUPPreferenceHelper getInstance(Context context) {
        if (mInstance != null)
            return mInstance;
        mInstance = new MUPPreferenceHelper(context);
        MUPPreferenceHelper.context = context;
        mJm = NetworkJobManager.getInstance(context.getApplicationContext());
        return mInstance;
    }

    public synchronized boolean isFirstRun() {
        // Reads true until setFirstRun(false) has been stored.
        return prefs.getBoolean(FIRST_RUN, true);
    }

    public synchronized void setFirstRun(boolean value) {
        prefs.edit().putBoolean(FIRST_RUN,value).commit();
    }

    public synchronized int getLastPtStatus() {
        return prefs.getInt(LAST_PROTECTION_STATUS, 0);
    }

    public synchronized void setLastPtStatus(int value) {
        prefs.edit().putInt(LAST_PROTECTION_STATUS,value).commit();
    }

    public synchronized int getLastLdpStatus() {
        // Defaults to -1 so "never stored" can be told apart from a stored 0.
        return prefs.getInt(LAST_LDP_STATUS, -1);
    }

    public synchronized void setLastLdpStatus(int value) {
        prefs.edit().putInt(LAST_LDP_STATUS,value).commit();
    }
    
    public synchronized String getLastActionTime() {
        // Holds whole seconds as a string, and "0" means no action list has been fetched yet.
        return prefs.getString(LAST_ACTION_TIME, "0");
    }

    public synchronized void setLastActionTime(String value) {
        prefs.edit().putString(LAST_ACTION_TIME,value).commit();
    }
    
    public synchronized boolean isMupMode() {
        return prefs.getBoolean(MUP_MODE, false);
    }
    
    /**
     * Only a false-to-true switch marks the EULA accepted and clears every queued network job, and
     * it does so before the new mode is saved. The license refresh and feature update run on every
     * call, even when the mode does not change, and by then the new value is already committed.
     */
    public synchronized void setMupMode(boolean mode) {
        if(isMupMode()==false && mode==true) {
            Log.d(TAG, "Change to MUP mode now!");  
            PreferenceHelper.getInstance(context).setEulaAccepted(true);
            mJm.clearAll();
        }
        
        prefs.edit().putBoolean(MUP_MODE,mode).commit();
        LicenseUtil.refresh(context);
        FeatureChecker.update(context);  
    }
    
    public synchronized boolean isSeatDisabled() {
        return prefs.getBoolean(SEAT_DISABLED, false);
    }
    
    public synchronized void setSeatDisabled(boolean value) {
        prefs.edit().putBoolean(SEAT_DISABLED,value).commit();
    }
    
    public synchronized boolean needShowTransferMup() {
        return prefs.getBoolean(SHOW_TRANSFER_MUP, false);
    }

    public synchronized void setShowTransferMup(boolean value) {
        prefs.edit().putBoolean(SHOW_TRANSFER_MUP, value).commit();
    }

    public synchronized String getAuthkeyErrorCode() {
        // Returns an empty string when no error code has been stored.
        return prefs.getString(AUTHKEY_ERROR_CODE, "");
    }

    public synchronized void setAuthkeyErrorCode(String value) {
        prefs.edit().putString(AUTHKEY_ERROR_CODE, value).commit();
    }
}
