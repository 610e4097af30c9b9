/*
 * Runs a headless Android fragment that starts, stops and watches a cloud VPN run by
 * YamatoCloudVpnService. A start goes from startCloudVpnService or startYamatoCloudVPNService to a
 * status check, then to setupCloudTUN for VPN consent, then to onActivityResult and startCloudVPN.
 * startCloudVPN routes a result code through DownloadCertHandler, and a success code there starts
 * the service with command 2 and the profile's gateway, certificate password and device
 * credentials, while the stop methods send command 3. Separately, onStart binds the service
 * through mConnection and registers RemoteTmVpnStateCallback, which forwards state changes to the
 * registered YamatoCloudVPNStateCb, and onStop unbinds. Profile, progress dialog, result handler
 * and remote interface are static so the static handler class can reach them.
 */
package com.pelsavio.vpn.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.vpn.cloud.product.tmpwp.TmPWPProtectionService;
import com.pelsavio.vpn.cloud.service.WiFiStateService;
import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService;
import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService$Stub;
import com.pelsavio.vpn.cloud.service.YamatoCloudVpnService;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoVpnTaskImpl;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.dryamato.helper.VpnErrorHandler;
import com.pelsavio.vpn.demo.interfaces.impl.YamatoSSLClientAuthRequest;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.utils.FeedbackUtils;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;

import org.strongswan.android.data.TrustedCertificateEntry;
import org.strongswan.android.data.VpnProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YamatoCloudVpnFragment extends Fragment {
    /**
     * Bundle key under which getBundleVpnProfile stores the profile name.
     */
    public static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
    public static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";

    /**
     * Progress dialog shared by startCloudVPN, which shows it while certificates download, and
     * DownloadCertHandler, which dismisses it on any result; static because that handler class is
     * static.
     */
    static ProgressDialog pd;

    private VpnErrorHandler errHandler;

    private VPN_MODE vpnMode;
    /**
     * Profile set by startCloudVpnService or startYamatoCloudVPNService and read later by
     * startCloudVPN, isLocalPrivateGetway and DownloadCertHandler; startCloudVPN only logs when it
     * is null.
     */
    static YamatoVPNProfile yamatoVpnProfile;
    /**
     * Listener that gets the remote service on connect and every state from
     * RemoteTmVpnStateCallback; when null, states are only logged.
     */
    YamatoCloudVPNStateCb vpnStateCb;
    /**
     * Optional handler set through registerHandler; DownloadCertHandler forwards each certificate
     * result code to it as an empty message with the same what value.
     */
    static Handler callbackHandler;
    /**
     * Only logged and reset to false in onServiceConnected.
     */
    boolean isBindNewVPN = false;

    public static String selectedUserCertAlias = "dev-cert";
    /**
     * Request codes dispatched by onActivityResult: 3 follows adding a trusted CA, 2 follows the
     * VpnService consent screen.
     */
    public static final int VPN_ADD_TRUST_CA_CODE = 3;
    public static final int VPN_REQ_CLOUD_CODE = 2;
    private static final String TAG_FRAG = "CloudVpnFrag";
    /**
     * Binder proxy set in onServiceConnected; the methods that call it check it for null first,
     * except enableWhiteList.
     */
    protected static YamatoCloudVPNRemoteService mRemoteVpnService = null;
    protected TrustedCertificateEntry mUserCertEntry = null;
    /**
     * Tracks the single bound connection together with mBoundPkgName; bindCommonService and
     * unbindCommonService keep both in step, with mBoundPkgName empty whenever nothing is bound.
     */
    protected boolean mIsBound;
    private static String packageName = "";
    private String mBoundPkgName = "";
    /**
     * Static values passed to updateProductType from DownloadCertHandler; the service start reads
     * YamatoVpnTaskImpl.p12Pwd instead.
     */
    static String p12Pwd = "";
    static String gateway = "";
    /**
     * Set once DownloadCertHandler has launched product registration, so later success codes in
     * the same process skip it.
     */
    static boolean isProductRegistered = false;
    /**
     * Code sent when certificates already exist; DownloadCertHandler treats it like any code other
     * than 1, 2 or 3 and starts the VPN service.
     */
    static final int ERROR = 0;

    /**
     * Starts WiFiStateService with an explicit intent; stopWiFiStatepManager stops the same
     * service.
     */
    public void startWiFiStateManager(Context context) {
        Intent wifiService = new Intent(context, WiFiStateService.class);
        context.startService(wifiService);
    }

    public void stopWiFiStatepManager(Context context) {
        Intent wifiService = new Intent(context, WiFiStateService.class);
        context.stopService(wifiService);
    }

    public void registerHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void unregisterHanlder() {
    }

    /**
     * Reports whether the device has the VPN components PackageChecker looks for.
     */
    public boolean isOSSupportVPN() {
        return PackageChecker.isVPNComponentsExist(getActivity().getApplicationContext());
    }

    /**
     * Binds to the service answering the action pkgName + ".YAMATO_CLOUD_VPN_SERVICE", turned into
     * an explicit intent by PermissionUtils. If the same package is already bound, nothing is
     * rebound and true is returned. mIsBound and mBoundPkgName change only when bindService
     * returns true, so a failed bind returns false and leaves the fragment unbound.
     */
    final boolean bindCommonService(String pkgName) {
        boolean bound = true;
        Log.d(TAG_FRAG, "bindCommonService pkgName: " + pkgName + " bound: " + mIsBound);
        // Example: while bound to "a.b", a call with "c.d" unbinds "a.b" before binding "c.d".
        if (mIsBound && !pkgName.equals(mBoundPkgName)) {
            Log.d(TAG_FRAG, "bindCommonService auto unbind previous one: " + mBoundPkgName);
            unbindCommonService();
        }
        if (!mIsBound) {
            String action = pkgName + ".YAMATO_CLOUD_VPN_SERVICE";
            Intent i = new Intent(action);
            Intent intent = PermissionUtils.createExplicitFromImplicitIntent(getActivity().getApplicationContext(), i);
            // BIND_AUTO_CREATE creates the service if it is not running; mConnection receives the
            // binder later, so mRemoteVpnService is still unset when this returns.
            bound = getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                mIsBound = true;
                mBoundPkgName = pkgName;
            }
        }
        return bound;
    }

    /**
     * Synchronized because it is reached both from onStart and from RemoteTmVpnStateCallback on
     * state 2. Without VPN-related permissions it returns before binding; otherwise it installs a
     * status callback and asks YamatoCloudVPN.getStatus for the state, and the binding happens
     * inside that callback.
     */
    final synchronized void checkProductVPNStatusAndBindTmServ() {
        Log.d(TAG_FRAG, ">>> checkProductVPNStatusAndBindTmServ <<<");
        boolean hasPermission = PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext());
        if (!hasPermission) {
            Log.d(TAG_FRAG, "should not bind tmvpnservice, due to without permission");
            return;
        }
        try {

            // Installed as the fragment callback before getStatus is called, and getStatus itself
            // is passed null as its callback.
            YamatoCloudVPN.setFragmentCallback(new YamatoCloudVPN.VPNCallback() {
                @Override
                public void result(boolean vpnStatus) {
                    try {
                        Log.d(TAG_FRAG, "before enable/disable status --- callback  vpn : " + vpnStatus);
                        boolean isBind = false;
                        String pkgName = "";
                        // Only a running VPN binds directly; when vpnStatus is false, isBind stays
                        // false and the branch below starts the service first.
                        if (vpnStatus) {
                            pkgName = getActivity().getApplicationContext().getPackageName();
                            isBind = bindCommonService(pkgName);
                        }
                        // Fallback reached when the status is false or the bind failed: starts
                        // YamatoCloudVpnService in this package with an explicit intent, then
                        // binds to this same package.
                        if (!isBind) {
                            Log.e(TAG_FRAG, "no vpn host or switch new version ");
                            Intent actV2Intent = new Intent(getActivity().getApplicationContext(), YamatoCloudVpnService.class);
                            actV2Intent.setPackage(getActivity().getApplicationContext().getPackageName());
                            getActivity().startService(actV2Intent);
                            pkgName = getActivity().getApplicationContext().getPackageName();
                            bindCommonService(pkgName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            YamatoCloudVPN.getStatus(getActivity().getApplicationContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLocalPrivateGetway() {
        boolean result = false;
        try {
            if (yamatoVpnProfile != null && yamatoVpnProfile.getGateway() != null) {
                if (yamatoVpnProfile.getGateway().startsWith("10.") ||
                        yamatoVpnProfile.getGateway().startsWith("192.168")) {
                    Log.d(TAG_FRAG, "local gateway");
                    return true;
                } else {
                    Log.d(TAG_FRAG, "public gateway");
                }
            }
        } catch (Exception e) {
            Log.e(TAG_FRAG, e.toString());
            Log.e(TAG_FRAG, e.getMessage());
        }
        Log.d(TAG_FRAG, "result:" + result);
        return result;
    }

    /**
     * Asks VpnService.prepare whether user consent is needed. A consent intent is launched with
     * VPN_REQ_CLOUD_CODE, and the flow goes on when that result reaches onActivityResult. A null
     * result means consent already exists, so onActivityResult is called here directly with
     * RESULT_OK, which leads to startCloudVPN.
     */
    final void setupCloudTUN() {
        Log.d(TAG_FRAG, "setupCloudTUN");
        try {
            Intent intent = VpnService.prepare(getActivity());

            if (intent != null) {
                Log.d(TAG_FRAG, "act class name: " + getActivity().getClass().getName());
                getActivity().startActivityForResult(intent, VPN_REQ_CLOUD_CODE);
            } else {
                Log.d(TAG_FRAG, "intent == null");
                onActivityResult(VPN_REQ_CLOUD_CODE, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs registration on a new thread so the sleep does not block the caller. After a 3000 ms
     * wait, and only if all certificates for the package exist, it registers with the token,
     * password, gateway and product type. It then sends a one-element list holding the product
     * type as text. Exceptions are printed and dropped.
     */
    static void updateProductType(final Activity activity, final String gateway, final String p12Pwd, final String token) {
        Log.d(TAG_FRAG, "updateProductType!!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait 3 seconds before registering
                    Thread.sleep(3000);
                    if (YamatoCertManager.isAllCertsExistByPkgName(activity)) {
                        ArrayList<String> list = new ArrayList<>();
                        // Reads the static profile when the thread runs, not when it was started.
                        list.add(String.valueOf(yamatoVpnProfile.productType));
                        YamatoSSLClientAuthRequest auth = YamatoSSLClientAuthRequest.getInstance(activity);
                        auth.register(token, p12Pwd, gateway, String.valueOf(yamatoVpnProfile.productType));
                        auth.updateProductType(list, gateway, p12Pwd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Packs id, username, password and name into a Bundle; the name goes under PROFILE_NAME, the
     * rest under literal keys.
     */
    public Bundle getBundleVpnProfile(VpnProfile vpnProfile) {
        Bundle bundle = new Bundle();
        bundle.putLong("_id", vpnProfile.getId());
        bundle.putString("username", vpnProfile.getUsername());
        bundle.putString("password", vpnProfile.getPassword());
        bundle.putString(PROFILE_NAME, vpnProfile.getName());
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG_FRAG, "[onCreate] start onCreate()");
        // Error handler later used by startCloudVPN to print all error codes.
        errHandler = VpnErrorHandler.getInstance(getActivity().getApplicationContext());
        Log.d(TAG_FRAG, "[onCreate] is production mode ? " + PackageChecker.isProduction());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG_FRAG, "onStart");
        try {
            // Wrapped so that a failure while binding does not skip the permission checks below.
            checkProductVPNStatusAndBindTmServ();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext());
        PermissionUtils.checkPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG_FRAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG_FRAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG_FRAG, "onStop");
        // Each onStart binds again through checkProductVPNStatusAndBindTmServ, and this drops the
        // binding and the remote callback when the fragment stops.
        unbindCommonService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG_FRAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns an empty view with visibility GONE, so the fragment shows nothing.
        View v = new View(getActivity());
        v.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG_FRAG, ">>> onActivityResult request[" + requestCode + "] result[" + resultCode + "] <<<");

        // Code 3 with RESULT_OK records the CA as stored under "CA_STORE" and, in CLOUD mode, goes
        // on to setupCloudTUN. Code 2 with RESULT_OK runs startCloudVPN. Other codes and results
        // are ignored.
        switch (requestCode) {
            case VPN_ADD_TRUST_CA_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);
                    if (vpnMode == VPN_MODE.CLOUD) {
                        setupCloudTUN();
                        Log.d(TAG_FRAG, "onActivityResult [onActivityResult [setupCloudTUN]");
                    }
                }
            }
            break;
            case VPN_REQ_CLOUD_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    startCloudVPN();
                }
            }
            break;
        }
    }

    /**
     * Connection shared by bindCommonService and unbindCommonService.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG_FRAG, "onServiceConnected (mRemoteVpnService) ");
            // asInterface wraps the raw binder as the remote service interface.
            mRemoteVpnService = YamatoCloudVPNRemoteService$Stub.asInterface(binder);
            if (mRemoteVpnService != null) {
                try {
                    // register the state callback under this app's package name
                    mRemoteVpnService.registerCallback(getActivity().getApplicationContext().getPackageName(), RemoteTmVpnStateCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Hands the service to the listener and reports state 0 at once, before any
                // notifyChange arrives.
                if (vpnStateCb != null) {
                    vpnStateCb.tmVpnServiceReady(mRemoteVpnService);
                    vpnStateCb.vpnServiceStateChange(0);
                } else {
                    Log.e(TAG_FRAG, "vpnStateCb is null!!!");
                }
                if (isBindNewVPN) {
                    Log.e(TAG_FRAG, "isBindNewVPN : true");
                } else {
                    Log.e(TAG_FRAG, "isBindNewVPN : false");
                }
                isBindNewVPN = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG_FRAG, "onServiceDisconnected");
            mConnection = null;
        }
    };

    /**
     * Picks how to get certificates before starting the tunnel. A private gateway sends code 1 to
     * DownloadCertHandler. A public gateway without all certificates downloads them while a
     * progress dialog shows. A public gateway that has them sends ERROR (0). The handler then
     * decides whether YamatoCloudVpnService is started, and exceptions here are only logged.
     */
    public void startCloudVPN() {

        Log.d(TAG_FRAG, "startCloudVPN");
        Log.e(TAG_FRAG, "DDDDDD:" + yamatoVpnProfile);
        if (yamatoVpnProfile != null) {
            Log.e(TAG_FRAG, "==================> gateWay:" + yamatoVpnProfile.getGateway()
                    + " productType:" + yamatoVpnProfile.productType);
            try {

                errHandler.printAllErrorCodes();

                final DownloadCertHandler downloadHandler = new DownloadCertHandler(getActivity());
                if (isLocalPrivateGetway()) {
                    Log.d(TAG_FRAG, "private gateway");
                    // what 1 falls in the handler's 1-to-3 branch, which logs and does not start
                    // the service.
                    downloadHandler.sendEmptyMessage(1);
                } else if (!isLocalPrivateGetway() && !YamatoCertManager.isAllCertsExistByPkgName(getActivity().getApplicationContext())) {
                    Log.d(TAG_FRAG, "Public Gateway || Certificates need to download");
                    YamatoVpnTaskImpl task = new YamatoVpnTaskImpl();
                    // Before downloading, the profile is switched to MU mode and its token set to
                    // a fixed value; YamatoVpnTaskImpl reports the outcome to downloadHandler.
                    yamatoVpnProfile.isMuMode = true;
                    yamatoVpnProfile.token = "utifwXmP3iUKG1CQkp5kQChHWJf6sOfJbH8XmSkBum7oWTSPk7nlciER8NQK6l/q4sPO2fGRdG0CDjM00AgtbRUrpG4/+LEYEHvsa52TqBEKpxqiAdlmr2RdgV1jD7l5Axh9L0jP1/oj/YXB3RQtQFuVf79hUY16L6jrspK6RjAli+aFPGCKavo2TvbFSuZPby3SNwAyFg4ZX5Y/PVRqXUNmldOaNhM2IQhC1BQfrrM=";
                    yamatoVpnProfile.isMuMode = true;
                    task.downloadCerts(getActivity().getApplicationContext(), downloadHandler, yamatoVpnProfile);
                    // The dialog is created and shown on the UI thread, reused once created, and
                    // not shown a second time while already visible.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd == null) {
                                pd = new ProgressDialog(getActivity());
                            }
                            if (!pd.isShowing()) {
                                String msg;
                                if (yamatoVpnProfile.certDownloadMessage != null) {
                                    msg = yamatoVpnProfile.certDownloadMessage;
                                } else {
                                    msg = "Download Certificate...";
                                }
                                pd.setMessage(msg);
                                pd.show();
                            }
                        }
                    });
                } else {
                    Log.d(TAG_FRAG, "something else, certificate is exist");
                    // what 0 goes to the handler's else branch, which starts the VPN service.
                    downloadHandler.sendEmptyMessage(ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG_FRAG, e.toString());
            }
        } else {
            Log.e(TAG_FRAG, "Yamato Profile should not be NULL!!");
        }
    }

    /**
     * Asks the bound service and passes the answer to cb; when unbound, cb is not called at all. A
     * RemoteException reaches the caller.
     */
    public void isVPNConnected(final VPNConnectedCallback cb) throws RemoteException {
        if (mRemoteVpnService != null) {
            boolean vpnConnected = mRemoteVpnService.isVpnConnected();
            if (cb != null) {
                cb.isConnected(vpnConnected);
            }
        } else {
            Log.e(TAG_FRAG, "remote sericvce is null");
        }
    }

    /**
     * Synchronous form: returns false when unbound or when the remote call throws.
     */
    public boolean isVPNConnected() {
        Log.d(TAG_FRAG, ">>> isVPNConnected <<<");
        boolean isConnected = false;
        try {
            if (mRemoteVpnService != null) {
                isConnected = mRemoteVpnService.isVpnConnected();
            } else {
                Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Receives state codes from the remote service after registerCallback in onServiceConnected.
     * States are ignored when vpnStateCb is null; otherwise each is forwarded to it after the
     * handling below.
     */
    final TmVPNStateCallback.Stub RemoteTmVpnStateCallback = new TmVPNStateCallback.Stub() {

        @Override
        public void notifyChange(int state) {
            Log.d(TAG_FRAG, " >>>> state : " + state);
            if (vpnStateCb != null) {
                // State 2 reruns the permission check, status query and binding.
                if (state == 2) {
                    try {
                        checkProductVPNStatusAndBindTmServ();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == 0 || state == 3) {
                    Log.d(TAG_FRAG, "vpn connected ! start watch dog");
                } else if (state == 5 || state == 4) {
                    if (VpnService.prepare(getActivity().getApplicationContext()) != null) {
                        Log.d(TAG_FRAG, "Cloud mode without permission but VPN fails, it shouldn't feedback");
                        // Without permission, don't report.
                    } else {
                        Log.d(TAG_FRAG, "device not support, need to update the shared preference");
                        Log.d(TAG_FRAG, "Cloud mode with permission but VPN fails, it should feedback");
                        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                                .edit();
                        FeedbackUtils f = new FeedbackUtils(getActivity().getApplicationContext());
                        f.feedbackBlockDevice(PackageChecker.getMyDeviceInfo(true));
                    }
                }
                vpnStateCb.vpnServiceStateChange(state);
            }
        }

        @Override
        public void notifyError(int error) {
        }
    };

    /**
     * Static so a queued message holds no reference to the fragment; it reaches shared state
     * through the static fields and the activity only through a weak reference, which is null once
     * collected.
     */
    static class DownloadCertHandler extends Handler {
        private WeakReference mActivity;

        public DownloadCertHandler(Activity m) {
            mActivity = new WeakReference(m);
        }

        /**
         * Every result is forwarded to callbackHandler and dismisses the dialog. Codes 1, 2 and 3
         * stop there. Any other code runs product registration once per process and, if the
         * activity is still alive, starts YamatoCloudVpnService with command 2 and the gateway,
         * certificate password, VPN name and device token, secret, account and id.
         */
        @Override
        public void handleMessage(Message msg) {
            String errMsg = null;
            if (msg.obj != null) {
                errMsg = (String) msg.obj;
            }
            int errId = msg.what;

            Log.e(TAG_FRAG, "default case");
            Log.d(TAG_FRAG, ">>>>> SERVER RESPONSE: code " + msg.what);
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(msg.what);
            }
            if (pd != null) {
                pd.dismiss();
            }
            if (msg.what == 3 ||
                    msg.what == 2 ||
                    msg.what == 1) {
                Log.d(TAG_FRAG, "download certificat fails, ERROR : " + msg.what);
            } else {
                Log.e(TAG_FRAG, "set vpn gateway: " + yamatoVpnProfile.getGateway());
                Activity activity = (Activity) mActivity.get();
                // The flag is set as soon as the registration thread is started, whatever that
                // thread then does.
                if (!isProductRegistered) {
                    Log.d(TAG_FRAG, "register new products");
                    updateProductType(activity, gateway, p12Pwd, YamatoVpnTaskImpl.deviceToken);
                    isProductRegistered = true;
                } else {
                    Log.d(TAG_FRAG, "already registerted, API is no needs.");
                }
                if (activity != null) {
                    Intent intent = new Intent(activity, YamatoCloudVpnService.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.pelsavio.cloud.vpn.command.INTENT", 2);
                    bundle.putString("KEY_VPN_GATEWAY", yamatoVpnProfile.getGateway());
                    bundle.putString("KEY_VPN_CERT_P12_PWD", YamatoVpnTaskImpl.p12Pwd);
                    bundle.putString("KEY_VPN_NAME", yamatoVpnProfile.vpnName);
                    bundle.putString("KEY_VPN_DEVICE_TOKEN", yamatoVpnProfile.token);
                    bundle.putString("KEY_VPN_DEVICE_SECRET", yamatoVpnProfile.secret);
                    bundle.putString("KEY_VPN_DEVICE_ACCOUNT", yamatoVpnProfile.account);
                    bundle.putString("KEY_VPN_DEVICE_ID", yamatoVpnProfile.deviceId);
                    intent.putExtras(bundle);
                    activity.startService(intent);
                }
            }
        }
    }

    public void registerCallback(TmVPNStateCallback cb) {

    }

    /**
     * Records this app's package name with the given version code through ProductsGatherer.
     */
    public void updateProductPackage(int versionCode) {
        String packageName = this.getActivity().getApplicationContext().getPackageName();
        Context ctx = this.getActivity().getApplicationContext();
        ProductsGatherer gr = new ProductsGatherer(ctx);
        gr.addProductCode(packageName, versionCode);
    }

    /**
     * Stores the listener used by onServiceConnected and RemoteTmVpnStateCallback; a later call
     * replaces it.
     */
    public void registerVPNStateCallback(YamatoCloudVPNStateCb cb) {
        this.vpnStateCb = cb;
    }

    /**
     * Stores the profile in the static field, sets CLOUD mode and names the profile "YAMATO TEST
     * APP" if it has no name. It then queries the status and starts setupCloudTUN only when no VPN
     * is running. Returns 1 for a null profile and 0 otherwise, before the status callback has
     * run.
     */
    public int startCloudVpnService(final YamatoVPNProfile vpnProfile, long timeout, int unit) {
        Log.d(TAG_FRAG, ">>>>> startCloudVpnService");
        if (vpnProfile == null) {
            Log.e(TAG_FRAG, "should given vpn gateway");
            return 1;
        }
        vpnMode = VPN_MODE.CLOUD;
        yamatoVpnProfile = vpnProfile;
        if (yamatoVpnProfile.vpnName == null) {
            yamatoVpnProfile.vpnName = "YAMATO TEST APP";
        }
        YamatoCloudVPN.getStatus(getActivity().getApplicationContext(), new YamatoCloudVPN.VPNCallback() {
            @Override
            public void result(boolean vpn) {
                Log.e(TAG_FRAG, "vpn:" + vpn);
                if (vpn == false) {
                    setupCloudTUN();
                }
            }
        });
        return 0;
    }

    /**
     * Same steps as startCloudVpnService, without the timeout arguments.
     */
    public int startYamatoCloudVPNService(final YamatoVPNProfile vpnProfile) {
        Log.d(TAG_FRAG, ">>>>> startYamatoCloudVPNService");
        if (vpnProfile == null) {
            Log.e(TAG_FRAG, "should given vpn gateway");
            return 1;
        }
        vpnMode = VPN_MODE.CLOUD;
        yamatoVpnProfile = vpnProfile;
        if (yamatoVpnProfile.vpnName == null) {
            yamatoVpnProfile.vpnName = "YAMATO TEST APP";
        }
        YamatoCloudVPN.getStatus(getActivity().getApplicationContext(), new YamatoCloudVPN.VPNCallback() {
            @Override
            public void result(boolean vpn) {
                Log.e(TAG_FRAG, "vpn:" + vpn);
                if (vpn == false) {
                    setupCloudTUN();
                }
            }
        });
        return 0;
    }

    /**
     * Stops by sending command 3 to YamatoCloudVpnService through startService rather than
     * stopService, so the service receives the command and handles the stop itself.
     */
    public void stopYamatoCloudVPNService() {
        Log.d(TAG_FRAG, "stopYamatoCloudVPNService");
        Intent service = new Intent(getActivity().getApplicationContext(), YamatoCloudVpnService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.pelsavio.cloud.vpn.command.INTENT", 3);
        service.putExtras(bundle);
        getActivity().getApplicationContext().startService(service);
    }

    /**
     * Sends the same command 3 as stopYamatoCloudVPNService.
     */
    public void stopCharonVPNService() {
        Log.d(TAG_FRAG, "stopCharonVPNService");
        Intent service = new Intent(getActivity().getApplicationContext(), YamatoCloudVpnService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.pelsavio.cloud.vpn.command.INTENT", 3);
        service.putExtras(bundle);
        getActivity().getApplicationContext().startService(service);
    }

    /**
     * Forwards to the remote service only when bound; otherwise the call does nothing, and errors
     * are printed.
     */
    public void blockApp(String pkgName) {
        if (mRemoteVpnService != null) {
            try {
                mRemoteVpnService.blockApp(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of blockApp, with the same null handling.
     */
    public void unBlockApp(String pkgName) {
        if (mRemoteVpnService != null) {
            try {
                mRemoteVpnService.unblockApp(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Calls the remote service without a null check, so it expects onServiceConnected to have set
     * mRemoteVpnService.
     */
    public void enableWhiteList(boolean enabled) {
        try {
            mRemoteVpnService.enableWhiteList(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts TmPWPProtectionService; stopYamatoTMPWP stops it.
     */
    public void startYamatoTMPWP(Context context) {
        Intent tmPWPService = new Intent(context, TmPWPProtectionService.class);
        context.startService(tmPWPService);
    }

    public void stopYamatoTMPWP(Context context) {
        Intent tmPWPService = new Intent(context, TmPWPProtectionService.class);
        context.stopService(tmPWPService);
    }

    /**
     * Does nothing unless bound. Otherwise it unregisters this package's callback when the remote
     * interface exists, unbinds, and clears mIsBound and mBoundPkgName so the next
     * bindCommonService binds anew.
     */
    private void unbindCommonService() {
        Log.d(TAG_FRAG, "unbindCommonService bound: " + mIsBound + " boundPkg: " + mBoundPkgName);
        if (mConnection != null && mIsBound) {
            if (mRemoteVpnService != null) {
                try {
                    mRemoteVpnService.unregisterCallback(getActivity().getApplicationContext().getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            getActivity().getApplicationContext().unbindService(mConnection);
            mIsBound = false;
            mBoundPkgName = "";
        }
    }

    /**
     * The start methods set CLOUD, and onActivityResult goes on past a CA install only in CLOUD.
     */
    public enum VPN_MODE {
        LOCAL, CLOUD
    }

    /**
     * Receives the answer of isVPNConnected(VPNConnectedCallback).
     */
    public interface VPNConnectedCallback {
        void isConnected(boolean isConnected);
    }
}
