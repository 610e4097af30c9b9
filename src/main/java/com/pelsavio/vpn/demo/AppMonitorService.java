/*
 * Keeps a VPN tunnel started or stopped according to the foreground app, the current network and a
 * set of feature flags. onStartCommand turns command Intents into static flag changes and persists
 * each change as a bit through FeaturePolicyHelper. onCreate reloads those bits, binds the
 * in-process VpnStateService and a TmVpnCommService, and registers receivers for connectivity
 * changes and app broadcasts. After the first start command, a HandlerThread loop runs doCheck
 * every three seconds; it reads the VPN state, asks isFitVPNEnvironment about the foreground
 * package, and sends start or stop commands to TmVpnCommService. The static flags and lists are
 * shared without locking by the command path, the receivers and the polling thread; only the write
 * of mService is guarded by mServiceLock.
 */
package com.pelsavio.vpn.demo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.IRemoteTmVPNService$Stub;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.dryamato.ActivityStatus;
import com.pelsavio.vpn.dryamato.helper.FeaturePolicyHelper;
import com.pelsavio.vpn.dryamato.utils.FeatureCommandUtils;
import com.pelsavio.vpn.dryamato.wifimanager.SimpleWifiInfo;
import com.pelsavio.vpn.dryamato.wifimanager.YamatoWifiManager;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.service.TmVpnCommService;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

public class AppMonitorService extends Service {

    /**
     * Message codes for MyHandler: START arms the loop and CONTINUE runs one check. STOP has no
     * case of its own, so it falls into the default branch.
     */
    private static final int START = 0;
    private static final int CONTINUE = 1;
    private static final int STOP = 2;
    private CheckCommandReceiver receiver;
    /**
     * These flags are static, so the receivers and the polling thread see the same values.
     * getFeaturesSet loads them from the persisted mask at creation, and onStartCommand or
     * disableAllFeatures change them afterwards.
     */
    public static boolean isSecureAppEnabled = false;
    public static boolean isProtectInsecureWifi = false;
    public static boolean isWifiWhiteList = false;
    public static boolean isDataCompression = false;
    public static boolean isAdBlock = false;
    public static boolean isLocalCompatibleFeatureOn = false;
    public static boolean isKeepVPNOn = false;
    public static boolean isWTP = false;
    static final int ATS_START = 0;
    static final int ATS_CONTINUE = 1;
    /**
     * Packages that make the secure-app feature keep the VPN on. Commands 1 and 15 replace the
     * whole list, and command 9 adds or removes a single entry.
     */
    static ArrayList pkgList = new ArrayList();
    private static ArrayList pkgAdBlockList = new ArrayList();
    /**
     * Maps a predefined key to a package entry. Command 9 and the secure-app query look values up
     * here, and a missing key yields null.
     */
    static HashMap predefineMap = new HashMap();
    /**
     * Set when the START message is handled, so later start commands reuse the existing polling
     * thread instead of creating another.
     */
    boolean isServiceStarted = false;
    /**
     * Networks in which the whitelist feature does not force the VPN. When this is null,
     * isFitVPNEnvironment treats every SSID as not whitelisted.
     */
    private static ArrayList wifiWhiteList;
    private Handler handler;
    static final String TAG = AppMonitorService.class.getSimpleName();
    /**
     * Written by checkApps on the polling thread and read by CheckCommandReceiver when it chooses
     * an alert type.
     */
    String currentPkg;
    VpnStateService mService;
    final Object mServiceLock = new Object();
    /**
     * Written only by the connectivity receiver, so it stays null until the first connectivity
     * broadcast; while it is null the whitelist condition never applies.
     */
    String currentWifiSsid = null;
    boolean isNeedToUpdate = false;
    private VpnSqliteAdapter vsa;
    /**
     * Codes sent in the TYPE extra of ACTION_YAMATO_VPN_RESTART_ALERT by sendAlertType.
     */
    public static final int TYPE_ALERT_INSECURE_WIFI = 0;    // insecure wifi
    public static final int TYPE_ALERT_SECURE_APP = 1;    // secure app
    public static final int TYPE_ALERT_MOBILE = 2;    //data compression
    /**
     * The last alert type chosen by CheckCommandReceiver. When no branch matches, the field keeps
     * its previous value, so that value is broadcast again; it is -1 only before the first match.
     */
    int type = -1;
    private FeaturePolicyHelper fph;

    /**
     * Connection to the in-process VpnStateService. doCheck only reschedules itself until
     * onServiceConnected has stored mService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (mServiceLock) {
                mService = ((VpnStateService.LocalBinder) service).getService();
            }
            Log.i(TAG, ">>>  start charon thread <<< ");
        }

        public void onServiceDisconnected(ComponentName className) {
            synchronized (mServiceLock) {
                mService = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
        // fph must be assigned before getFeaturesSet, at the end of onCreate, reads the persisted
        // mask.
        fph = FeaturePolicyHelper.getInstance(getApplicationContext());
        vsa = VpnSqliteAdapter.getInstance(getApplicationContext());
        // Binding is asynchronous, so mService can still be null when the first checks run.
        bindService(new Intent(this, VpnStateService.class), mServiceConnection,
                BIND_AUTO_CREATE);
        // Initialised before the receivers are registered, because both receivers and the check
        // loop query YamatoWifiManager.
        YamatoWifiManager.init(getApplicationContext());
        receiver = new CheckCommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_VPN_CONNECT");
        filter.addAction("ACTION_QUERY_SECURE_APP");
        registerReceiver(receiver, filter);
        IntentFilter wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiStateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The filter lists three actions, but only CONNECTIVITY_ACTION is handled. For that action
        // the receiver refreshes the SSID, notifies CharonVpnService when the network type is 4,
        // and then refreshes server features in every case.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    Log.d(TAG, "[wifiReceiver][onReceive] receive broadcast event! action = " + intent.getAction());
                    int preNetworkType = YamatoWifiManager.getCurrentNetworkType(true);
                    currentWifiSsid = YamatoWifiManager.getCurrentWifiSsid();
                    if (preNetworkType == 4) {
                        Log.d(TAG, "[wifiReceiver][onReceive] ready to enable compression");
                        CharonVpnService.notifyNetworkChange();
                    } else {
                        Log.d(TAG, "[wifiReceiver][onReceive] ready to disable compression");
                    }
                    checkFeatureAPIRequest();
                }
            }
        }, wifiStateFilter);
        checkNBindTmService();
        getFeaturesSet();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand]");
        if (intent != null) {
            // When the extra is absent the command is -1, which reaches the default branch and
            // only logs a warning.
            int appCommand = intent.getIntExtra("APP_COMMAND", -1);
            Log.i(TAG, "[onStartCommand] command:" + appCommand);
            // Each enable/disable pair sets its static flag and persists the same bit that
            // getFeaturesSet decodes. For example, command 3 writes bit 1, and command 1 writes
            // 256 (0x100).
            switch (appCommand) {
                case 1: // enable secure app
                    isSecureAppEnabled = true;
                    // If the extra is missing, the previous list is kept.
                    if (intent.hasExtra("EXTRA_PROTECTED_APP_LIST")) {
                        pkgList = intent.getStringArrayListExtra("EXTRA_PROTECTED_APP_LIST");
                    }
                    updateFeatures(256, true);
                    break;

                case 2: // disable secure app
                    isSecureAppEnabled = false;
                    updateFeatures(256, false);
                    break;

                case 3: // enable insecure wifi protection
                    isProtectInsecureWifi = true;
                    updateFeatures(1, true);
                    break;

                case 4: // disable insecure wifi protection
                    isProtectInsecureWifi = false;
                    updateFeatures(1, false);
                    break;

                case 5: // enable data compression
                    isDataCompression = true;
                    updateFeatures(2, true);
                    break;

                case 6: // disable data compression
                    isDataCompression = false;
                    updateFeatures(2, false);
                    break;
                case 7: // enable ad block
                    isAdBlock = true;
                    updateFeatures(16, true);
                    break;
                case 8: // disable ad block
                    isAdBlock = false;
                    updateFeatures(16, false);
                    break;
                case 9: // add or remove a predefined secure app
                    // enable defaults to true. For example, with a map entry from key k to package
                    // p, enable=true adds p only when pkgList lacks it, so repeated commands do
                    // not create duplicates; enable=false removes p only when it is present.
                    String key = intent.getStringExtra("pkgKey");
                    boolean enable = intent.getBooleanExtra("enable", true);


                    if (!enable && pkgList.contains(predefineMap.get(key))) {
                        pkgList.remove(predefineMap.get(key));
                        break;
                    } else if (enable && !pkgList.contains(predefineMap.get(key))) {
                        pkgList.add(predefineMap.get(key));
                        break;
                    }
                    break;

                case 10: // enable keep VPN on
                    isKeepVPNOn = true;
                    updateFeatures(512, true);
                    break;

                case 11: // disable keep VPN on
                    isKeepVPNOn = false;
                    updateFeatures(512, false);
                    break;

                case 12: // enable wifi white list
                    isWifiWhiteList = true;
                    if (intent.hasExtra("EXTRA_WIFI_WHITELIST")) {
                        wifiWhiteList = intent.getParcelableArrayListExtra("EXTRA_WIFI_WHITELIST");
                    }
                    updateFeatures(128, true);
                    break;

                case 13: // disable wifi white list
                    isWifiWhiteList = false;
                    updateFeatures(128, false);
                    break;

                case 14: // set wifi white list
                    // Unlike command 12, this assigns even when the extra is absent, which leaves
                    // the list null; isFitVPNEnvironment then treats every SSID as not
                    // whitelisted.
                    wifiWhiteList = intent.getParcelableArrayListExtra("EXTRA_WIFI_WHITELIST");
                    break;


                case 15: // set secure app list
                    // If the extra is missing, pkgList becomes null. The secure-app test in
                    // isFitVPNEnvironment checks for null before using the list.
                    pkgList = intent.getStringArrayListExtra("EXTRA_PROTECTED_APP_LIST");
                    break;

                // Command 16 is accepted and does nothing, whereas unknown codes log a warning.
                case 16:
                    break;
                case 17: // set ad block app list
                    pkgAdBlockList = intent.getStringArrayListExtra("EXTRA_PROTECTED_ADBLOCK_APP_LIST");
                    break;

                case 18: // enable WTP
                    isWTP = true;
                    updateFeatures(64, true);
                    break;

                case 19: // disable WTP
                    isWTP = false;
                    updateFeatures(64, false);
                    break;

                // Clears every flag and the persisted mask. The polling loop keeps running, so the
                // next check can stop a VPN that nothing else requires.
                case 100: // app exit
                    disableAllFeatures();
                    break;

                default:
                    Log.w(TAG, "[onStartCommand] unhandle command: " + appCommand);
                    break;
            }
        }

        // The first start command creates the AppChecking thread. Handling START sets
        // isServiceStarted and schedules the first CONTINUE three seconds later.
        if (!isServiceStarted) {
            HandlerThread ht = new HandlerThread("AppChecking");
            ht.start();
            handler = new MyHandler(ht.getLooper());
            handler.sendEmptyMessage(START);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writing a mask of 0 means a later getFeaturesSet, after a restart, also finds every feature
     * off.
     */
    private void disableAllFeatures() {
        isSecureAppEnabled = false;
        isProtectInsecureWifi = false;
        isWifiWhiteList = false;
        isDataCompression = false;
        isAdBlock = false;
        isLocalCompatibleFeatureOn = false;
        isKeepVPNOn = false;
        isWTP = false;
        fph.setAllFeatures(0);
    }

    /**
     * Asks YamatoVPN for the connection status, then binds a TmVpnCommService. If no package is
     * chosen or the bind fails, it starts and binds this app's own copy instead.
     */
    private void checkNBindTmService() {

        YamatoVPN.getStatus(getApplicationContext(), new YamatoVPN.VPNCallback() {
            // These field initialisers run when the callback object is built, before getStatus is
            // called, so the owner and the in-use flag are snapshots taken at that moment.
            private boolean result = false;
            VpnSqliteAdapter vsa = VpnSqliteAdapter.getInstance(getApplicationContext());
            final VpnSqliteAdapter.ProductInfo pinfo = vsa.getVPNOwner();
            final boolean isAnyProductOn = vsa.isAnyProductInUse();

            @Override
            public void result(boolean isVPNConnected, boolean isKfFixSSL) {
                if (isVPNConnected && isAnyProductOn &&
                        pinfo != null) {
                    String tarPkgName = pinfo.productName;

                    // For an owner that is not in cloud mode, the bind target is this app's own
                    // package; for a cloud-mode owner, the target is the owner's product name.
                    if (!pinfo.isCloudMode) {
                        tarPkgName = getApplicationContext().getPackageName();
                        Log.e(TAG, "bind new cloud vpn pkgname: " + tarPkgName);
                    } else {
                        Log.e(TAG, "bind existing vpn pkgname: " + pinfo.productName);
                    }
                    result = bindCommonService(tarPkgName);
                }

                // Also reached when the VPN is not connected, no product is in use, no owner is
                // recorded, or bindCommonService returned false.
                if (!result) {
                    Log.e(TAG, "no vpn host or switch new version ");
                    Intent intent = new Intent(getApplicationContext(), TmVpnCommService.class);
                    intent.setPackage(getApplicationContext().getPackageName());
                    startService(intent);

                    String tarPkgName = getApplicationContext().getPackageName();
                    bindCommonService(tarPkgName);
                }
            }
        });
    }

    protected boolean mIsBound;

    /**
     * Binds TmVpnCommService in the given package and returns whether a binding now exists.
     * Example: bound to package a, a call with b unbinds a, binds b and records b; a second call
     * with b returns true without binding again.
     */
    final boolean bindCommonService(String pkgName) {
        Log.d(TAG, "bindCommonService pkgName: " + pkgName + " bound: " + mIsBound);
        boolean ret = false;
        if (mIsBound && !pkgName.equals(mBoundPkgName)) {
            Log.d(TAG, "bindCommonService auto unbind previous one: " + mBoundPkgName);
            unbindCommonService();
        }

        if (!mIsBound) {
            // The action name is derived from the package, but the explicit component decides
            // which service is reached.
            final Intent i = new Intent(pkgName + ".SHARE_COMMON_SERVICE");
            i.setComponent(new ComponentName(pkgName, TmVpnCommService.class.getName()));

            ret = getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            if (ret) {
                mIsBound = true;
                mBoundPkgName = pkgName;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * The package of the current binding. bindCommonService compares against it, and
     * unbindCommonService resets it.
     */
    private String mBoundPkgName = "";

    /**
     * The null check matters because the disconnect callback of mConnection clears mConnection
     * itself.
     */
    private void unbindCommonService() {
        Log.d(TAG, "unbindCommonService bound: " + mIsBound + " boundPkg: " + mBoundPkgName);
        if (mConnection != null && mIsBound) {
            getApplicationContext().unbindService(mConnection);
            mIsBound = false;
            mBoundPkgName = "";
        }
    }


    /**
     * Static handle to the remote service. getFeatures returns false while this is null.
     */
    protected static IRemoteTmVPNService mRemoteVpnService = null;

    protected ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteVpnService = IRemoteTmVPNService$Stub.asInterface(service);
            if (mRemoteVpnService != null) {
                if (isNeedToUpdate) {
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // After this, unbindCommonService skips unbinding because of its null check on
            // mConnection.
            mConnection = null;
        }
    };

    /**
     * Broadcasts a compression ratio to the UI in the ratio extra of ACTION_IMAGE_COMPRESS_RESULT.
     */
    private final void updateRatio2UI(float ratio) {
        Log.e(TAG, "updateRatio2UI with ratio : " + ratio);
        Intent intent = new Intent();
        intent.setAction("ACTION_IMAGE_COMPRESS_RESULT");
        intent.putExtra("ratio", ratio);
        sendBroadcast(intent);
    }

    /**
     * Runs on the AppChecking thread. START only arms the loop; CONTINUE calls checkApps, and its
     * doCheck posts the next CONTINUE, which yields a check about every three seconds.
     */
    class MyHandler extends Handler {

        public MyHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    isServiceStarted = true;
                    // The first check happens three seconds after the thread starts.
                    sendEmptyMessageDelayed(CONTINUE, 3000);
                    break;
                case CONTINUE:
                    Log.e(TAG, "AppChecking Continue");
                    checkApps();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles two app broadcasts. ACTION_VPN_CONNECT chooses and broadcasts an alert type;
     * ACTION_QUERY_SECURE_APP reports whether two predefined entries are in pkgList.
     */
    class CheckCommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive");
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    Log.e(TAG, "Action:" + action);
                    if (action.equals("ACTION_VPN_CONNECT")) {
                        Log.e(TAG, "==== VPN connect and broadcast====");

                        // Branches are tried in priority order. Example: compression off, the
                        // foreground app in pkgList and network type 3 give
                        // TYPE_ALERT_INSECURE_WIFI (0), not TYPE_ALERT_SECURE_APP.
                        if (isDataCompression) {
                            Log.e(TAG, "data comp");
                            type = TYPE_ALERT_MOBILE;
                        } else if (pkgList.contains(currentPkg) && YamatoWifiManager.getCurrentNetworkType(false) == 3) {
                            Log.e(TAG, "insecure wifi");
                            type = TYPE_ALERT_INSECURE_WIFI;
                        } else if (pkgList.contains(currentPkg)) {
                            Log.e(TAG, "secure app");
                            type = TYPE_ALERT_SECURE_APP;
                        } else if (YamatoWifiManager.getCurrentNetworkType(false) == 3) {
                            Log.e(TAG, "insecure wifi");
                            type = TYPE_ALERT_INSECURE_WIFI;
                        }
                        sendAlertType(type);
                    } else if (action.equals("ACTION_QUERY_SECURE_APP")) {
                        Log.e(TAG, "receive action:ACTION_QUERY_SECURE_APP");
                        // Both results come from membership of the mapped values in pkgList; a key
                        // missing from predefineMap looks up null.
                        boolean googleEnable = pkgList.contains(predefineMap.get("google"));
                        boolean bankEnable = pkgList.contains(predefineMap.get("bank")) ? true : false;

                        Intent secureAppFilterResultIntent = new Intent();
                        secureAppFilterResultIntent.setAction("ACTION_SECURE_APP_RESULT");
                        secureAppFilterResultIntent.putExtra("google", googleEnable);
                        secureAppFilterResultIntent.putExtra("bank", bankEnable);
                        sendBroadcast(secureAppFilterResultIntent);
                    }
                }

            }
        }
    }

    /**
     * Called on every connectivity change to refresh the server-side feature settings.
     */
    final void checkFeatureAPIRequest() {
        FeatureCommandUtils.updateServerFeatures(getApplicationContext());
    }


    /**
     * Runs on the polling thread and samples the foreground app immediately before each
     * evaluation.
     */
    final void checkApps() {
        currentPkg = ActivityStatus
                .getCurrentForegroundApp(getApplicationContext());
        doCheck();
    }

    /**
     * Asks the remote service about one feature key, and any value above 0 counts as enabled. A
     * RemoteException leaves the value at 0, so the result is false, and it is also false while
     * mRemoteVpnService is null.
     */
    private boolean getFeatures(int featureKey) {
        Log.i(TAG, "getFeatures (" + featureKey + ")");
        boolean enable = false;
        if (mRemoteVpnService != null) {
            int enableValue = 0;
            try {
                enableValue = mRemoteVpnService.getIsFeatureEnable(featureKey);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            if (enableValue > 0) {
                return true;
            }
        }
        return enable;
    }

    /**
     * Decodes the persisted mask into the flags, using the same bits that onStartCommand writes.
     * Example: a mask of 0x102 (258) turns on secure app and data compression and turns off the
     * other five; isLocalCompatibleFeatureOn is not read here, and an exception leaves the flags
     * unchanged.
     */
    private void getFeaturesSet() {
        try {
            // each feature is one bit of the policy mask
            int currReglist = fph.getAllFeatures();
            Log.d(TAG, "total Features:" + currReglist);
            isSecureAppEnabled = ((currReglist & 0x100) != 0);
            isProtectInsecureWifi = ((currReglist & 1) != 0);
            isWifiWhiteList = ((currReglist & 0x80) != 0);
            isDataCompression = ((currReglist & 2) != 0);
            isAdBlock = ((currReglist & 0x10) != 0);
            isKeepVPNOn = ((currReglist & 0x200) != 0);
            isWTP = ((currReglist & 0x40) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the VPN should run for the given foreground package. It first updates
     * isLocalCompatibleFeatureOn, then returns true if any single condition in the final test
     * holds.
     */
    private boolean isFitVPNEnvironment(String currPkg) {
        int currReglist = fph.getAllFeatures();
        boolean isTmmsOn = false;
        // Looks for an enabled product whose name contains the substring; the scan stops at the
        // first match.
        for (Object item : vsa.getProductList()) {
            VpnSqliteAdapter.ProductInfo pinfo = (VpnSqliteAdapter.ProductInfo) item;
            if (pinfo.productName.contains("tmms") && pinfo.isEnable) {
                isTmmsOn = true;
                break;
            }
        }
        // The flag turns on only when bit 4 is set and a matching product is enabled. It turns off
        // only on a cloud-mode host when both are absent, so other states keep the previous value.
        if (!isLocalCompatibleFeatureOn) {
            if ((currReglist & 4) > 0 && isTmmsOn) {
                Log.d(TAG, " set isKeep on");
                isLocalCompatibleFeatureOn = true;
            } else {
                Log.d(TAG, " isTmmsOn:" + isTmmsOn + ", feature:" + (currReglist & 4));
            }
        } else if (fph.isCloudModeHost()) {
            if ((currReglist & 4) < 1 && !isTmmsOn) {
                // local compatibility is on, but the feature is off and no enabled TMMS product
                Log.d(TAG, " set isKeep off");
                isLocalCompatibleFeatureOn = false;
            }
        }
        Log.d(TAG, " isTmmsOn:" + isTmmsOn + ", feature:" + (currReglist & 4));

        // Network type code 3 feeds the insecure-wifi test and code 4 the compression test.
        int currentNetType = YamatoWifiManager.getCurrentNetworkType(false);
        boolean result = pkgList.contains(currPkg);
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e(TAG, "result:" + result + " currPkg:"
                + currPkg);
        Log.e(TAG, ">>>>> isKeepVPNOn:" + isKeepVPNOn);
        Log.e(TAG, ">>>>> isSecureAppEnabled:" + isSecureAppEnabled);
        Log.e(TAG, ">>>>> isProtectInsecureWifi:" + isProtectInsecureWifi);
        Log.e(TAG, ">>>>> isWifiWhiteList:" + isWifiWhiteList);
        Log.e(TAG, ">>>>> isAdBlock:" + isAdBlock);
        Log.e(TAG, ">>>>> isDataCompression:" + isDataCompression);
        Log.e(TAG, ">>>>> isWTP:" + isWTP);
        Log.e(TAG, ">>>>> isLocalCompatibleFeature:" + isLocalCompatibleFeatureOn);
        Log.e(TAG, ">>>>> mCurrentNetworkType:" + currentNetType);
        // The local-compatibility, keep-on and WTP flags apply alone; the other features also need
        // a matching package, network or SSID. Example: whitelist on and SSID x not in
        // wifiWhiteList gives true; the alert activity in the foreground also gives true.
        if (isLocalCompatibleFeatureOn || isKeepVPNOn || (isAdBlock && pkgAdBlockList != null && pkgAdBlockList.contains(currPkg)) || (isSecureAppEnabled && pkgList != null && pkgList.contains(currPkg)) || (isProtectInsecureWifi && currentNetType == 3) || (isWifiWhiteList && currentWifiSsid != null && (wifiWhiteList == null ||
                !wifiWhiteList.contains(new SimpleWifiInfo(currentWifiSsid, null)))) || isPopupAlert() || isWTP || (isDataCompression && (currentNetType == 4 || PreferenceUtils.getCompress(this)))) {
            Log.d(TAG, "[isFitVPNEnvironment] return true (foreground pkg: "
                    + currPkg + ", mCurrentNetworkType: " + currentNetType + ")");
            return true;
        } else {
            Log.d(TAG, "[isFitVPNEnvironment] return false"
                    + " (foreground pkg: " + currPkg + ", mCurrentNetworkType: "
                    + currentNetType + ")");
            return false;
        }
    }

    /**
     * Only network type code 1 counts as unavailable; every other code returns true.
     */
    private boolean isNetworkAvailable() {
        boolean flag = true;
        if (1 == YamatoWifiManager.getCurrentNetworkType(false)) {
            flag = false;
        }
        Log.d(TAG, "Network is available:" + flag);
        return flag;
    }

    /**
     * True while the alert activity is in the foreground, which keeps a running VPN from being
     * stopped while the alert is shown.
     */
    private boolean isPopupAlert() {
        String currentActivity = ActivityStatus.getCurrentForegroundActivity(getApplicationContext());
        if (currentActivity != null && currentActivity.equals("com.pelsavio.vpn.demo.AlertActivity")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats this app as host when no owner is recorded or the owner's product name equals this
     * package. An exception leaves the result false.
     */
    private boolean isVpnHost() {
        boolean isHost = false;
        VpnSqliteAdapter.ProductInfo pi = null;
        try {
            pi = VpnSqliteAdapter.getInstance(getApplicationContext())
                    .getVPNOwner();
            if (pi == null || pi.productName.equals(getApplicationContext().getPackageName())) {
                isHost = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pi == null) {
            Log.d(TAG, "isVpnHost:" + isHost
                    + " (host doesn't exist, should host by itself.)");
        } else {
            Log.d(TAG, "isVpnHost:" + isHost
                    + " host pkg :" + pi.productName
                    + ", appmonitor pkg:"
                    + getApplication().getPackageName());
        }
        return isHost;
    }


    /**
     * One poll step: it starts or stops the VPN from the current state, then schedules the next
     * step.
     */
    private void doCheck() {
        if (mService == null) {
            // initial try, VPNService is not ready yet
            Log.e(TAG, "mService is null");
            handler.sendEmptyMessageDelayed(CONTINUE, 3000); // try again after
            // 3 sec. delay
        } else {
            VpnStateService.State currState = mService.getState();
            Log.d(TAG, "getState: " + currState);

            // In DISABLED it starts the VPN when both tests pass, and in DISCONNECTING it waits.
            // In every other state it stops the VPN when either test fails.
            if (VpnStateService.State.DISABLED == currState) {
                if (isFitVPNEnvironment(currentPkg) && isNetworkAvailable()) {
                    wakeUpVPN();
                } else {
                    Log.d(TAG, "network type:" + YamatoWifiManager.getCurrentNetworkType(false) + " , isDataSaving:" + isDataCompression + " , isWTP:" + isWTP);
                    Log.d(TAG,
                            "(avoid start VPN) not meet criteria");
                }
            } else if (VpnStateService.State.DISCONNECTING == currState) {
                Log.d(TAG, "Unknown status");
            } else {
                if (!isFitVPNEnvironment(currentPkg) || !isNetworkAvailable()) {
                    sleepVPN();
                } else {
                    Log.d(TAG,
                            "(avoid stop VPN) not meet criteria, Network is available");
                }
            }

            // The next check is scheduled whatever the outcome, which keeps the three-second loop
            // going.
            handler.sendEmptyMessageDelayed(CONTINUE, 3000);
        }
    }


    /**
     * Sends command 2 with the stored gateway. The command is sent only when at least one feature
     * flag is on, so an alert in the foreground alone does not start the VPN.
     */
    private void wakeUpVPN() {
        Log.d(TAG, "wakeup");
        Intent bootIntent = new Intent(getApplicationContext(),
                TmVpnCommService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VPN_COMMAND", 2);
        bundle.putString("KEY_VPN_GATEWAY",
                PreferenceUtils.getCurrentVPNGateway(getApplicationContext()));
        bootIntent.putExtras(bundle);
        if (isLocalCompatibleFeatureOn || isKeepVPNOn || isSecureAppEnabled || isProtectInsecureWifi || isWifiWhiteList || isAdBlock || isDataCompression || isWTP) {
            Log.e(TAG, "start VPN service.....");
            getApplicationContext().startService(bootIntent);
        }
    }

    /**
     * Sends command 3 with mode 0. Unlike wakeUpVPN, it checks no flags before sending.
     */
    private void sleepVPN() {
        Log.d(TAG, "sleep");
        Intent stopIntent = new Intent(getApplicationContext(),
                TmVpnCommService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VPN_COMMAND", 3);
        bundle.putInt("KEY_DYYAMATO_START_VPN_MODE", 0);
        stopIntent.putExtras(bundle);
        getApplicationContext().startService(stopIntent);
    }

    /**
     * The type can be -1 when no alert branch has matched yet.
     */
    final void sendAlertType(int type) {
        Log.e(TAG, "sendAlertMsgType: " + type);
        Intent i = new Intent();
        i.setAction("ACTION_YAMATO_VPN_RESTART_ALERT");
        i.putExtra("TYPE", type);
        sendBroadcast(i);
    }

    /**
     * Persists a single feature bit. Callers set the matching static flag themselves, so the flag
     * and the stored mask change together only when both are updated.
     */
    private void updateFeatures(int featureKey, boolean enabled) {
        Log.i(TAG, "updateFeatures (" + featureKey + "," + enabled + ")");
        FeaturePolicyHelper.getInstance(getApplicationContext())
                .setFeatures(featureKey, enabled);
    }
}
