/*
 * Reports two values to callbacks: whether the VPN run by the product recorded as VPN owner is
 * connected, and whether the calling package's product is enabled in the VPN database. getStatus
 * stores the context and callback in static fields, drops any earlier binding, and binds to the
 * owner's shared service only when a product is in use or a feature flag is set. When the bind
 * succeeds, onServiceConnected delivers the result later; otherwise getStatus delivers it at once.
 * A fragment callback receives only the next result and is then cleared.
 */
package com.pelsavio.vpn.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.IRemoteTmVPNService$Stub;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.dryamato.helper.FeaturePolicyHelper;
import com.pelsavio.vpn.utils.PermissionUtils;

public class YamatoVPN {
    private static final String TAG = "YamatoVPN";
    /*
     * IPC with VPN module
     */
    protected static IRemoteTmVPNService mRemoteVpnService = null;

    /**
     * Last values computed by getStatus; mVpn is reset to false at the start of every call.
     */
    private static boolean mVpn = false;
    private static boolean mProduct = false;
    public static boolean isVPNDisconnected = false;

    /**
     * ctx and callback are set by getStatus and read later by onServiceConnected, so a newer
     * getStatus call replaces the callback that a pending connection reports to.
     */
    static Context ctx;
    static VPNCallback callback = null;
    static VPNCallback callbackFragment = null;
    static boolean isBound = false;

    private static final String GLOBAL_VPN = "GLOBAL_VPN";
    private static SharedPreferences settings;
    private static final String vpnState = "vpnState";

    /**
     * One shared connection object serves every bind, so unbinding it ends whichever binding is
     * current.
     */
    protected static ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mRemoteVpnService = IRemoteTmVPNService$Stub.asInterface(service);
            isBound = true;
            boolean vpn = false;

            // The product flag is read from the database again when the connection arrives rather
            // than reusing mProduct.
            boolean product = getProductStatus(ctx);

            // If the remote call throws RemoteException, vpn stays false and is still reported.
            if (mRemoteVpnService != null) {
                try {
                    vpn =
                            mRemoteVpnService.isVpnConnected();
                    Log.d(TAG, "[onServiceConnected] mRemoteVpnService not null, vpn:" + vpn);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            FeaturePolicyHelper feature = FeaturePolicyHelper.getInstance(ctx);
            // This is the same rule as in getStatus: a cloud-mode host whose package name contains
            // "directpass" always reports the VPN as off.
            if (vpn && feature.isCloudModeHost() && ctx.getApplicationContext().getPackageName().contains("directpass")) {
                vpn = false;
            }
            if (callback != null) {
                Log.d(TAG, "[GET NEW STATUS] vpn:" + vpn + ", product: " + product);
                callback.result(vpn, product);
            }
            if (callbackFragment != null) {
                callbackFragment.result(vpn, product);
                // Cleared after one use, so the fragment callback fires only once.
                callbackFragment = null;
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "onServiceDisconnected");
            // No callback is invoked here, so listeners learn of a lost connection only at the
            // next getStatus.
            isBound = false;
            mRemoteVpnService = null;
        }
    };

    private static boolean bindService(Context ctx, String packageName) {
        Log.i(TAG, "bindService:" + packageName);
        boolean bind = false;
        try {
            // The action is the owner's package name plus ".SHARE_COMMON_SERVICE". It is made
            // explicit before binding because the call binds by component.
            Intent i = new Intent(packageName + ".SHARE_COMMON_SERVICE");
            i = PermissionUtils.createExplicitFromImplicitIntent(ctx, i);
            // Binding and unbinding both go through the application context so that the two calls
            // match.
            bind = ctx.getApplicationContext().bindService(
                    i, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bind result:" + bind);
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }

        return bind;
    }

    private static void unBindService(Context ctx) {
        Log.d(TAG, "unBindService");
        try {
            // Unbinding happens only once a service interface has been received.
            if (mConnection != null && mRemoteVpnService != null) {
                ctx.getApplicationContext().unbindService(mConnection);
                isBound = false;
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }
    }


    public static boolean getProductStatus(Context ctx) {
        // A null context yields false.
        if (ctx == null) {
            Log.d(TAG, "[getProductStatus] context is null return!!");
            return false;
        }
        // The enable flag is looked up by the calling app's own package name.
        boolean ret = VpnSqliteAdapter.getInstance(ctx)
                .getProductEnableFromDB(ctx.getApplicationContext().getPackageName());
        return ret;
    }
    
    /*
     * return vpn and product status
     */
    public synchronized static void getStatus(Context context, VPNCallback callback) {
        boolean bind = false;
        YamatoVPN.ctx = context;
        YamatoVPN.callback = callback;

        VpnSqliteAdapter sqliteAdapter = VpnSqliteAdapter.getInstance(ctx);
        FeaturePolicyHelper feature = FeaturePolicyHelper.getInstance(ctx);
        ProductInfo mainProduct = sqliteAdapter.getVPNOwner();
        boolean uiFlag = sqliteAdapter.isAnyProductInUse();
        mProduct = getProductStatus(context);
        mVpn = false;

        // The old binding is dropped first so the new bind triggers a fresh onServiceConnected.
        if (isBound) {
            unBindService(context);
            isBound = false;
        }

        try {
            int flag = feature.getAllFeatures();
            // With no owner, or with no product in use and no feature flag above zero, no bind is
            // tried and the VPN is reported off.
            if ((uiFlag || flag > 0) && (mainProduct != null)) {
                Log.d(TAG, "VPN might be on, binding...]");
                bind = bindService(context, mainProduct.productName);

                if (bind) {
                    isBound = true;
                    // Whatever is read here stays in mVpn; when bind is true, callbacks get their
                    // value from onServiceConnected instead.
                    if (mRemoteVpnService != null) {
                        mVpn =
                                mRemoteVpnService.isVpnConnected();
                        Log.d(TAG, "mRemoteVpnService not null, vpn:" + mVpn);
                    } else {
                        Log.d(TAG, "mRemoteVpnService is null, wait...");
                    }
                }
            } else {
                Log.d(TAG, "No VPN service on...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mVpn && feature.isCloudModeHost() && context.getApplicationContext().getPackageName().contains("directpass")) {
            mVpn = false;
        }
        // When bound, the result is delivered from onServiceConnected instead
        if (!bind) {
            if (callback != null) {
                Log.d(TAG, "[GET STATUS] vpn:" + mVpn + ", product: " + mProduct);
                callback.result(mVpn, mProduct);
            }

            if (callbackFragment != null) {
                callbackFragment.result(mVpn, mProduct);
                callbackFragment = null;
            }
        }

    }

    /**
     * Asks for the status as getStatus does and returns the owner's service interface bound at
     * this moment (null until a bind has completed), so that the caller can stop it.
     */
    public static IRemoteTmVPNService disconnect(Context context, VPNCallback callback) {
        getStatus(context, callback);
        return mRemoteVpnService;
    }

    /*
     * For some Fragment that it generated after we getStatus(),
      * (In this case, we doesn't know the fragment onCreateView() is invoked or not,
      * so we need a callback that can help the fragment refresh UI
      * whenever we get the status.)
     * We provide a callback that the next time we get the vpn status will give the result.
     */
    public static synchronized void setFragmentCallback(VPNCallback callback) {
        callbackFragment = callback;
    }

    public static void updateVPNStatus(Context ctx, boolean set) {
        // commit writes synchronously, blocking the calling thread until the preference is stored.
        settings = ctx.getSharedPreferences(GLOBAL_VPN, Context.MODE_PRIVATE);
        settings.edit().putBoolean(vpnState, set)
                .commit();
    }

    /** Receives the VPN connection state and the product's VPN switch from getStatus. */
    public interface VPNCallback {
        void result(boolean vpn, boolean product);
    }
}
