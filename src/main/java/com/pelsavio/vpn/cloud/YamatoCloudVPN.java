/*
 * Reports whether the remote VPN service says a VPN is connected. It binds to a service in the
 * caller's own package and passes the answer to registered callbacks. All state is static and
 * shared. getStatus records the callbacks and rebinds, then either reports at once when binding
 * fails or leaves the report to onServiceConnected in mConnection. callback stays registered and
 * fires on every later connection, while callbackFragment is cleared after one result;
 * updateVPNStatus separately stores a flag in shared preferences.
 */
package com.pelsavio.vpn.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService;
import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService$Stub;
import com.pelsavio.vpn.utils.PermissionUtils;

public class YamatoCloudVPN {
    /**
     * Receives the connected flag, either directly from getStatus or later from
     * onServiceConnected.
     */
    public static interface VPNCallback{
        public void result(boolean vpnSetting);
    }

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, so non-null means a live
     * connection.
     */
    protected static YamatoCloudVPNRemoteService mRemoteVpnService = null;
    private static boolean VPN= false;
    private static boolean PRODUCT= false;
    private static SharedPreferences settings;
    /**
     * callback persists across results; callbackFragment is one-shot and is nulled after it is
     * called.
     */
    static VPNCallback callback, callbackFragment;
    private static final String TAG = "YamatoCloudVPN";
    private static Context ctx;
    private static final String GLOBAL_VPN = "GLOBAL_VPN";
    private static final String vpnState = "vpnState";
    public static boolean isVPNDisconnected = false;

    /**
     * Drops any previous binding and binds again on each call. When binding succeeds the callbacks
     * are not called here; the result comes from onServiceConnected. For example, if bindService
     * returns false or throws, bind stays false, VPN keeps the false set below, and both callbacks
     * receive false.
     */
    public static synchronized void getStatus(Context ctx, VPNCallback callback) {
        YamatoCloudVPN.ctx = ctx;
        boolean bind = false;
        YamatoCloudVPN.callback = callback;
        // Reset so that a failed bind reports false rather than an earlier value.
        VPN = false;
        if(isBound){
            unBindService(ctx);
            isBound = false;
        }
        try {
            bind = bindService(ctx, ctx.getPackageName());
            if(bind){
                isBound = true;
                if(mRemoteVpnService != null){
                    // Only non-null while an earlier connection is still held; this value is
                    // logged but not reported from this branch.
                    VPN = mRemoteVpnService.isVpnConnected();
                    Log.d(TAG, "mRemoteVpnService not null, vpn:"+VPN);
                }else{
                    Log.d(TAG, "mRemoteVpnService is null, wait...");
                }
            }else{
                Log.d(TAG, "bind VPN fails");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When binding failed, report the current state right away
        if(!bind){
            if (callback != null) {
                Log.d(TAG, "[GET STATUS] vpn:"+VPN+", product: "+PRODUCT);
                callback.result(VPN);
            }
            if (callbackFragment != null) {
                callbackFragment.result(VPN);
                callbackFragment = null;
            }
        }
    }

    public static synchronized void setFragmentCallback(VPNCallback callback){
        YamatoCloudVPN.callbackFragment = callback;
    }
    static boolean isBound = false;

    /**
     * Runs after a successful bind; vpn stays false when the interface is null or the remote call
     * throws.
     */
    protected static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mRemoteVpnService = YamatoCloudVPNRemoteService$Stub.asInterface(service);
            isBound = true;
            boolean vpn = false;
            if(mRemoteVpnService != null){
                try {
                    vpn = mRemoteVpnService.isVpnConnected();
                    Log.d(TAG, "[onServiceConnected] mRemoteVpnService not null, vpn:"+vpn);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                Log.d(TAG, "[onServiceConnected] mRemoteVpnService IS NULL.....");
            }
            if (callback != null) {
                Log.d(TAG, "onServiceConnected [GET VPN STATUS] vpn:"+vpn);
                callback.result(vpn);
            }
            if(callbackFragment != null){
                callbackFragment.result(vpn);
                callbackFragment = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            isBound = false;
            mRemoteVpnService = null;
        }
    };

    /**
     * Builds the action from the package name plus a fixed suffix and binds through the
     * application context, so the binding is not tied to the caller's own context.
     * BIND_AUTO_CREATE starts the service if needed. A SecurityException yields false; other
     * exceptions reach the catch in getStatus.
     */
    private static boolean bindService(Context ctx, String pkg) {
        Log.i(TAG, "bindService:"+pkg);
        try {
            Intent tmBindIntent = PermissionUtils.createExplicitFromImplicitIntent(ctx, new Intent(pkg
                    + ".YAMATO_CLOUD_VPN_SERVICE"));
            boolean bind = false;
            bind = ctx.getApplicationContext().bindService(tmBindIntent,
                    mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bind result:"+bind);
            return bind;
        }catch (SecurityException e){
            Log.e(TAG, e.toString());
        }
        return false;
    }

    private static void unBindService(Context ctx) {
        Log.d(TAG, "unBindService");
        try{
            // Unbinds only after onServiceConnected has set the interface; a bind whose connection
            // has not yet arrived is left as is.
            if(mConnection != null && mRemoteVpnService != null){
                ctx.getApplicationContext().unbindService(mConnection);
                isBound = false;
            }
        }catch (SecurityException e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Writes the flag synchronously with commit into the GLOBAL_VPN preferences under key
     * vpnState, with mode 0 being MODE_PRIVATE. The parameter shadows the key field, hence the
     * class-qualified name.
     */
    public static void updateVPNStatus(Context ctx, boolean vpnState) {
        YamatoCloudVPN.settings = ctx.getSharedPreferences(GLOBAL_VPN, 0);
        settings.edit().putBoolean(YamatoCloudVPN.vpnState, vpnState).commit();
    }
}
