/*
 * Runs an Android service that bound clients drive through a remote binder stub, and that controls
 * a separate CharonVpnService through start intents. Clients register TmVPNStateCallback listeners
 * under string keys and report VPN state through setVpnConnect. That state is sent out both as a
 * broadcast and as callback notifications, and error states also halt the background check
 * threads. The binder also pushes per-app block or default policies to CharonVpnService and starts
 * feature updates on worker threads. onStartCommand handles two integer commands: one stores
 * connection settings and starts a cloud VPN, the other stops the VPN. The gateway and certificate
 * password are cached in fields and loaded from preferences whenever they are still null.
 */
package com.pelsavio.vpn.cloud.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.proxy.nginx.NginxEventListener;
import com.pelsavio.proxy.nginx.NginxService;
import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.common.data.PolicyItem.TYPE_E;
import com.pelsavio.vpn.demo.datausage.PackagePolicyService;
import com.pelsavio.vpn.dryamato.helper.FeatureAPIHelper;
import com.pelsavio.vpn.dryamato.helper.FeatureGatherer;
import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.providers.ProviderManager;
import com.pelsavio.vpn.providers.policy.PolicyParser.ENUM_POLICY;
import com.pelsavio.vpn.providers.policy.PolicyProvider;
import com.pelsavio.vpn.utils.FeedbackUtils;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.TMHttpClient;
import com.pelsavio.vpn.utils.TMHttpClient.ResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService.State;

public class YamatoCloudVpnService extends Service {

    private static final String TAG = "YamatoCloudVpnService";

    public static final String PKG_NAME = "PKG_NAME";
    public static final String VPN_VERSION_NO = "VPN_VERSION_NO";

    /**
     * Message codes for a reset check. 0xF & 3 evaluates to 3, so each STOP code in these groups
     * stays distinct from the start code 0 and the continue code 1.
     */
    static final int START_DBRESET = 0;
    static final int CONTINUE_CHECK_DBRESET = 1;
    static final int STOP_DBRESET = 0xF & 3;

    /**
     * Message codes handled by the handler that checkPermission builds; that handler runs on
     * checkPermissionHandlerThread.
     */
    static final int START_PERMISSION = 0;
    static final int CONTINUE_CHECK_PERMISSION = 1;
    static final int STOP_PERMISSION = 0xF & 3;
    private HandlerThread checkPermissionHandlerThread;

    /**
     * Message codes for the trusted-certificate check. cleanHandlerInHandlerThreads removes
     * CONTINUE_CHECK_CA and then sends STOP_CA.
     */
    static final int START_CA = 0;
    static final int CONTINUE_CHECK_CA = 1;
    static final int STOP_CA = 0xF & 3;
    private HandlerThread checkTrustedCertHandlerThread;

    /**
     * Message codes for the connectivity check. cleanHandlerInHandlerThreads sends STOP here only
     * when isProxyEnable is false.
     */
    static final int START = 0;
    static final int CONTINUE_CHECK = 1;
    static final int STOP = 0xF & 3;
    private HandlerThread checkVpnConnectivityHandlerThread;

    /**
     * Must be non-null before startNginx or startCharonLocalVPNService runs, because both call it
     * without a null check.
     */
    NginxService mNginxServce;
    /**
     * Maps each client key to its TmVPNStateCallback. The map uses raw types, so values are cast
     * when read. Register, unregister and snapshot each lock the map itself, so remove-then-put
     * and size-then-toArray happen as single steps.
     */
    final Map mListeners = Collections.synchronizedMap(new HashMap());
    /**
     * The name, device id, token and quota are forwarded unchanged, null included, as extras by
     * startCharonCloudVPNService. Command 2 of onStartCommand sets the name and device id.
     */
    private String vpnName;
    private String vpnDeviceId;
    private String token;
    private String maxQuota;

    /**
     * Gateway and certificate password are loaded from preferences when null, by the binder
     * getters and by updateTwoWayRequiredParams. Command 2 overwrites both.
     */
    String vpnGateway;
    String vpnCertP12Pwd;

    /**
     * Chooses the branch taken in reqeustAPI; only FEATURE leads to featuresUpdate.
     */
    public enum YAMATO_REQUEST_TYPE {
        FEATURE,
        STAT
    }

    public enum VPN_MODE {
        CLOUD,
        LOCAL
    }

    /**
     * Command 2 sets this to CLOUD. stopCharonVPNService reads it and sends 1 for LOCAL and 0 for
     * any other mode.
     */
    private VPN_MODE vpnMode = VPN_MODE.CLOUD;
    public void exchangeVPNMode(int vpnMode){
        Log.d(TAG,"exchangeVPNMode: " + vpnMode);
    }
    /**
     * Written by setVpnConnect from the connect flag alone, whatever state arrives, and returned
     * by the binder's isVpnConnected.
     */
    public boolean isVPNConnected = false;

    /**
     * The same stub instance is returned by every onBind. Calls from other processes arrive on
     * binder threads, which is why listener access is synchronized.
     */
    private final YamatoCloudVPNRemoteService$Stub mVpnServiceBinder = new YamatoCloudVPNRemoteService$Stub() {
        @Override
        public void startVpn(final String vpnName) throws RemoteException {

        }

        @Override
        public void stopVpn() throws RemoteException {
        }


        @Override
        public void switchVpnService(String vpnName) throws RemoteException {

        }

        // Returns 0 for every input; a zero product code or stat type is logged as an error first.
        @Override
        public float getDeviceStat(int productCode, int statType) throws RemoteException {
            if (productCode == 0 || statType == 0){
                Log.e(TAG, "product type or stat type cannnot be zero !!");
                return 0f;
            }
            return 0f;
        }

        @Override
        public boolean isVpnConnected(){
            return isVPNConnected;
        }

        @Override
        public void register(String clientId, TmVPNServiceCallback cb)
                throws RemoteException {
        }

        // Removing before putting means a key maps to at most one callback, and a new registration
        // under the same key replaces the earlier one.
        @Override
        public void registerCallback(final String key, TmVPNStateCallback cb)
                throws RemoteException {
            // Holding the map lock keeps a concurrent notifyVPNStateCallbacks snapshot from seeing
            // the key half-updated.
            synchronized (mListeners) {
                Log.i(TAG, "registerCallback: " + key);
                mListeners.remove(key);
                mListeners.put(key, cb);
            }
        }

        @Override
        public void unregisterCallback(final String key)
                throws RemoteException {
            synchronized (mListeners) {
                Log.i(TAG, "unregisterCallback: " + key);
                mListeners.remove(key);
            }
        }

        // The password is cached after the first successful load. If preferences return null, the
        // lookup is repeated on the next call.
        @Override
        public String getP12CertPwd(){
            if (vpnCertP12Pwd == null){
                vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
            }
            return vpnCertP12Pwd;
        }

        @Override
        public String getGateway(){
            if (vpnGateway == null){
                vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
            }
            return vpnGateway;
        }

        // errorCode is not a connection error code; it is turned into a VpnStateService State, and
        // that State picks the outcome. For example, connect=false with a code mapping to
        // STATE_AUTH_ERROR stops the check handlers and broadcasts (18, 2), and no callbacks are
        // notified.
        @Override
        public void setVpnConnect(boolean connect, int errorCode){
            State currentState = State.getVpnStateFromInt(errorCode);
            Log.d(TAG, "setVpnConnect : " + connect + ", current VPN status : " + isVPNConnected + ", errorCode : " + errorCode + ", state:" + currentState);

            if (connect) {
                isVPNConnected = true;

                // Restarts all three check threads on every connect report, even when the state
                // turns out not to be CONNECTED.
                checkifNeedToStopVpnDurningTheConnection();

                if (currentState == State.CONNECTED){
                    Log.d(TAG, "VPN CONNECTED");
                    // Normal transitions broadcast detail code 1 and also notify registered
                    // callbacks: 17 for CONNECTED, 18 for DISABLED, 19 for DISCONNECTING.
                    broadcastVpnState(17, 1);
                    notifyVPNStateCallbacks(17);
                }else{
                    Log.d(TAG, "Wrong State");
                }
            }else{
                isVPNConnected = false;
                if (currentState == State.DISABLED){
                    Log.d(TAG, "VPN DISCONNECTED");
                    broadcastVpnState(18, 1);
                    notifyVPNStateCallbacks(18);
                }else if(currentState == State.DISCONNECTING){
                    broadcastVpnState(19, 1);
                    notifyVPNStateCallbacks(19);
                }else{
                    // Error states stop any pending certificate check, and the connectivity check
                    // too unless isProxyEnable is set. These branches only broadcast state 18 with
                    // a per-error detail code; listeners get no callback.
                    cleanHandlerInHandlerThreads();

                    switch(currentState){
                        case STATE_GENERIC_ERROR: {
                            if (android.os.Build.VERSION.SDK_INT == 21) { // android 5.0 platform issue, don't update local block list here
                                Log.d(TAG, "[setVpnConnect] Workaround android 5.0 issue, don't add into local block list. callback with state: ERROR_5_0_KNOWN_ISSUE");
                                broadcastVpnState(18, 8);
                            } else {
                                Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_GENERIC_ERROR");
                                broadcastVpnState(18, 6);
                            }

                            break;
                        }
                        case STATE_PEER_AUTH_ERROR: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, VPN_SERVER_PEER_AUTH_ERROR");
                            broadcastVpnState(18, 4);
                            break;
                        }
                        case STATE_AUTH_ERROR: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, VPN_SERVER_AUTH_ERROR");
                            broadcastVpnState(18, 2);
                            break;
                        }
                        case STATE_LOOKUP_ERROR: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, VPN_SERVER_LOOKUP_ERROR");
                            broadcastVpnState(18, 3);
                            break;
                        }
                        case STATE_UNREACHABLE_ERROR: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, VPN_SERVER_UNREACHABLE_ERROR");
                            broadcastVpnState(18, 5);
                            break;
                        }
                        case STATE_DEVICE_NOT_SUPPORT_ERROR: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_DEVICE_NOT_SUPPORT");
                            broadcastVpnState(18, 5);
                            break;
                        }
                        case STATE_UNKNOWN: {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_UNKNOW_STATUS");
                            broadcastVpnState(18, 4);
                            break;
                        }
                        default:{
                            Log.e(TAG, "[setVpnConnect] unhandled errorCode: " + errorCode);
                            broadcastVpnState(18, 4);
                            break;
                        }
                    }
                }
            }

        }


        // Resolves the package's uid and sends CharonVpnService a one-item policy list with the
        // block ordinal and scope "Global". A package with uid 0 is skipped. An unknown package
        // makes getApplicationInfo throw; the exception is printed and swallowed, so the caller
        // sees no error.
        @Override
        public void blockApp(String pkgName) throws RemoteException {

            PackageManager pkgMgr = getApplicationContext().getPackageManager();
            try {
                ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pkgName, 0);
                if (appInfo.uid > 0) {
                    int action = ENUM_POLICY.block.ordinal();
                    Log.d("MAPPER", "update " + pkgName+ " policy:" + action);
                    ArrayList<PolicyItem> policies = new ArrayList<PolicyItem>();
                    policies.add(new PolicyItem(TYPE_E.AppPolicy.toString(), "Global", action, pkgName, appInfo.uid));
                    CharonVpnService.updatePolicy(policies);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Mirrors blockApp, but sends the default_policy ordinal for the same uid, so the app's
        // entry goes back to default instead of being removed.
        @Override
        public void unblockApp(final String pkgName) throws RemoteException {
            PackageManager pkgMgr = getApplicationContext().getPackageManager();
            try {
                ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pkgName, 0);
                if (appInfo.uid > 0) {
                    int action = ENUM_POLICY.default_policy.ordinal();
                    ArrayList<PolicyItem> policies = new ArrayList<PolicyItem>();
                    policies.add(new PolicyItem(TYPE_E.AppPolicy.toString(), "Global", action, pkgName, appInfo.uid));
                    CharonVpnService.updatePolicy(policies);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void enableWhiteList(boolean enable) {

        }

        // Passes productCode as reqeustAPI's featureCode and productVersion as its productCode.
        // featuresUpdate then receives the second value as version.
        @Override
        public void requestFeatureAPI(final int productCode, final int productVersion) throws RemoteException {
            Log.d(TAG, "requestFeatureAPI featureCode:" + productCode + ", productCode:" + productVersion);
            reqeustAPI(productCode, productVersion, YAMATO_REQUEST_TYPE.FEATURE);
        }
    };

    /**
     * Each handler is created by its check method and stays null until then;
     * cleanHandlerInHandlerThreads checks for null before using one.
     */
    private Handler checkPermissionHandler;
    private Handler checkTrustedCertHandler;
    private Handler checkVpnConnectivityHandler;

    /**
     * Sends an implicit broadcast with an action and two int extras, VPN_STATE and VPN_ERROR_CODE.
     * Any receiver registered for that action gets it.
     */
    final void broadcastVpnState(int state, int errorCode) {
        Log.d(TAG, "broadcastVpnState - stateCode : " + state);
        Intent vpnState = new Intent();
        vpnState.setAction("com.pelsavio.vpn.cloud.VPN_STATE_ACTION");
        vpnState.putExtra("VPN_STATE", state);
        vpnState.putExtra("VPN_ERROR_CODE", errorCode);
        sendBroadcast(vpnState);

    }

    /**
     * Quits any earlier thread before making a new one, so repeated connect reports do not pile up
     * loopers. HandlerThread.quit drops messages still queued there. The new handler is bound to
     * the new looper, and START_PERMISSION is posted last, once that looper exists.
     */
    private void checkPermission(){
        Log.d(TAG, "checkPermission");

        if (checkPermissionHandlerThread != null) {
            checkPermissionHandlerThread.quit();
            checkPermissionHandlerThread = null;
        }
        checkPermissionHandlerThread = new HandlerThread("CheckPermissionThread");
        checkPermissionHandlerThread.start();

        checkPermissionHandler = new Handler(checkPermissionHandlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case START_PERMISSION: {
                        break;
                    }
                    case CONTINUE_CHECK_PERMISSION: {

                        break;
                    }

                    case STOP_PERMISSION: {
                        break;
                    }
                }
            }
        };


        checkPermissionHandler.sendEmptyMessage(START_PERMISSION);
    }

    /**
     * Same restart pattern as checkPermission, on a thread named CheckTrustedCert, starting with
     * START_CA.
     */
    private void checkTrustedCert(){
        if (checkTrustedCertHandlerThread != null) {
            checkTrustedCertHandlerThread.quit();
            checkTrustedCertHandlerThread = null;
        }
        checkTrustedCertHandlerThread = new HandlerThread("CheckTrustedCert");
        checkTrustedCertHandlerThread.start();

        checkTrustedCertHandler = new Handler(checkTrustedCertHandlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case START_CA: {
                        break;
                    }
                    case CONTINUE_CHECK_CA: {

                        break;
                    }
                    case STOP_CA: {
                        break;
                    }
                }
            }
        };

        checkTrustedCertHandler.sendEmptyMessage(START_CA);
    }

    /**
     * Same restart pattern, on the CheckVpnConnectivity thread, starting with START.
     */
    private void checkVpnConnectivity(){
        if (checkVpnConnectivityHandlerThread != null) {
            checkVpnConnectivityHandlerThread.quit();
            checkVpnConnectivityHandlerThread = null;
        }
        checkVpnConnectivityHandlerThread = new HandlerThread("CheckVpnConnectivity");
        checkVpnConnectivityHandlerThread.start();

        checkVpnConnectivityHandler = new Handler(checkVpnConnectivityHandlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case START: {
                        break;
                    }
                    case CONTINUE_CHECK: {
                        break;
                    }
                    case STOP: {
                        break;
                    }
                }
            }
        };

        checkVpnConnectivityHandler.sendEmptyMessage(START);
    }

    /**
     * isProxyEnable is read by cleanHandlerInHandlerThreads: while it is true, the connectivity
     * check is not stopped on an error state.
     */
    boolean isProxyEnable = false;
    boolean isProxyNotifySent = true;

    boolean currentProxyEnable = false;

    boolean isCertMissing = false;
    boolean isCertMissingNotifySent = true;
    boolean currentCertMissing = false;

    boolean isPermssionGranted = true;
    boolean isStoppedByPermssionDeny = false;

    /**
     * Restarts the checks in a fixed order: connectivity, certificate, then permission. Each one
     * replaces its own thread and handler.
     */
    final void checkifNeedToStopVpnDurningTheConnection()
    {
        Log.d(TAG, "checkifNeedToStopVpnDurningTheConnection");

        checkVpnConnectivity();
        checkTrustedCert();
        checkPermission();
    }

    /**
     * Removing CONTINUE messages before queuing STOP keeps an already queued continue from running
     * after the stop. The permission check is not stopped here.
     */
    final void cleanHandlerInHandlerThreads(){
        Log.d(TAG, "cleanHandlerInHandlerThreads");
        if (checkVpnConnectivityHandler != null && !isProxyEnable){
            checkVpnConnectivityHandler.removeMessages(CONTINUE_CHECK);
            checkVpnConnectivityHandler.sendEmptyMessage(STOP);
        }
        if (checkTrustedCertHandler != null){

            checkTrustedCertHandler.removeMessages(CONTINUE_CHECK_CA);
            checkTrustedCertHandler.sendEmptyMessage(STOP_CA);
        }
    }

    /**
     * Each call starts a new thread, so gathering features and products and the helper's update
     * stay off the calling binder thread. The guard returns early only when both p12 and gateway
     * are null; if just one is null, it is passed through.
     */
    private void featuresUpdate(final int featureCode, final int version, final String p12, final String gateway){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "featureUpdate !!! => gateway:"+gateway);
                if (p12 == null && gateway == null){
                    Log.e(TAG, "p12 and gateway cannot be null!!");
                    return;
                }
                HashMap serverFeatures = FeatureGatherer.composeServerFeatures(getApplicationContext(), featureCode);
                ProductsGatherer productsGatherer = new ProductsGatherer(getApplicationContext());
                ArrayList<Integer> products = productsGatherer.getProductCodeList();
                FeatureAPIHelper apiHelper = new FeatureAPIHelper(getApplicationContext());
                apiHelper.updateFeatures(products, serverFeatures, p12, gateway);
            }
        }).start();
    }

    /**
     * Creates a new FeedbackUtils on the application context for each report; pid is passed
     * through unchanged.
     */
    final void feedbackByPassDomain(String host, String appName, String appVersion, final int pid) {
        new FeedbackUtils(getApplicationContext()).feedbackByPassDomain(host, appName, appVersion, pid);
    }

	
	/**
	 * Fetches the URL with an empty parameter map and a 30 * 1000 = 30000 ms timeout. It returns
	 * null when the request throws or the body is null or empty. It blocks the calling thread;
	 * here that is the nginx listener's onRequestCAIssuer.
	 */
	final byte[] getCAIssuer(String url){
        Log.d(TAG, "getCAIssuer");
        byte[] caIssuerBytes = null;
        // get ca issuer cert.
        try {
            HashMap<String, String> post_data = new HashMap<String, String>();
            ResponseData resp = TMHttpClient.httpGetBytes(url, post_data, 30 * 1000);
            if (resp.bytes != null && resp.bytes.length > 0) {
                caIssuerBytes = resp.bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return caIssuerBytes;
    }

    /**
     * Copies the entries under the lock and then calls each callback outside it, so slow remote
     * calls never hold the map. A callback may also register or unregister without deadlocking.
     */
    final void notifyVPNStateCallbacks(int stateCode) {
        Log.d(TAG, "notifyVPNStateCallbacks - code : " + stateCode);
        Entry[] items = null;
        synchronized (mListeners) {
            if (mListeners.size() > 0) {
                items = new Entry[mListeners.size()];
                items = (Entry[]) mListeners.entrySet().toArray(items);
            }
        }

        // items stays null only when the map was empty at snapshot time; then the method logs and
        // returns.
        if(items == null) {
            Log.e(TAG, "listener is empty");
            return;
        }

        for (int i = 0; i < items.length; i++) {
            final Entry item = items[i];

            Log.d(TAG, "notifyVPNStateCallbacks - key : " + item.getKey());
            TmVPNStateCallback cb = (TmVPNStateCallback) item.getValue();
            try {
                if (cb != null) {
                    cb.notifyChange(stateCode);
                }
                else
                    Log.d(TAG, "cb is null");
            } catch (DeadObjectException e) {
                Log.e(TAG, "got DeadObjectException, remove listener");
                mListeners.remove(item.getKey());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "notifyVPNStateCallback end");
    }

    /**
     * updateTwoWayRequiredParams must run first, so that featuresUpdate gets the gateway and
     * password from preferences when the fields are still null.
     */
    final void reqeustAPI(int featureCode, int productCode, YAMATO_REQUEST_TYPE requestType){
        updateTwoWayRequiredParams();
        if (requestType == YAMATO_REQUEST_TYPE.FEATURE){
            featuresUpdate(featureCode, productCode, vpnCertP12Pwd, vpnGateway);
        }else if (requestType == YAMATO_REQUEST_TYPE.STAT){

        }
    }


    /**
     * Starts PackagePolicyService with an explicit intent on the application context.
     */
    private void startAppPolicyService(){
        Log.d("MAPPER", "startAppPolicyService");
        Intent appPolicyService = new Intent(getApplicationContext(), PackagePolicyService.class);
        startService(appPolicyService);
    }

    /**
     * Command 17 tells CharonVpnService to start in cloud mode. The gateway, name, device id,
     * token and quota go in as extras exactly as the fields hold them, including null.
     */
    final void startCharonCloudVPNService(){
        Log.d(TAG, "[startCharonCloudVPNService] policy version: " + PreferenceUtils.getPolicyVersion(this));
        Intent vpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle extras = new Bundle();
        extras.putInt("CHARON_VPN_SERVICE_COMMAND", 17);
        extras.putString("KEY_VPN_GATEWAY", vpnGateway);
        extras.putString("KEY_VPN_NAME", vpnName);
        extras.putString("KEY_VPN_DEVICE_ID", vpnDeviceId);
        extras.putString("KEY_VPN_DEVICE_TOKEN", token);
        extras.putString("KEY_VPN_MAX_QUOTA", maxQuota);
        vpnServiceIntent.putExtras(extras);
        startService(vpnServiceIntent);
    }

    /**
     * Command 18 starts CharonVpnService in local mode and passes the ports reported by the nginx
     * service.
     */
    final void startCharonLocalVPNService(){
        Log.d(TAG, "[startCharonLocalVPNService] policy version: " + PreferenceUtils.getPolicyVersion(this));
        Intent vpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle extras = new Bundle();
        extras.putInt("CHARON_VPN_SERVICE_COMMAND", 18);
        extras.putString("CHARON_VPN_PROXY_PORTS", mNginxServce.getProxyPorts());
        vpnServiceIntent.putExtras(extras);
        startService(vpnServiceIntent);
    }

    /**
     * Registers a new PolicyProvider each time, initialises the manager, then fetches the provider
     * by class and runs update. An update failure is only logged, and so is an empty provider
     * list.
     */
    final void updatePolicy() {
        Log.d(TAG, "updatePolicy triggered...");
        final ProviderManager pm = ProviderManager.getInstance();
        pm.addProvider(new PolicyProvider());
        pm.init(getApplicationContext());
        if (pm.getProviders().size() > 0) {
            Log.d(TAG, "updatePolicy after nginx start / reload ..." + pm.getProviders().size());
            PolicyProvider provider = (PolicyProvider)pm.getProvider(PolicyProvider.class);

            try {
                provider.update();
            }catch(Exception e){
                Log.d(TAG, "updatePolicy failed : " + e.toString());
            }
        } else {
            Log.d(TAG, "updatePolicy failed : provders not init yet");
        }
    }


    /**
     * Fills only the fields that are null, so values set by command 2 take priority over stored
     * preferences.
     */
    private void updateTwoWayRequiredParams(){

        if (vpnGateway == null){
            vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
        }

        if (vpnCertP12Pwd == null){
            vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
        }
    }

    /**
     * Gives in-process access to the service itself; onBind returns the remote stub, not an
     * instance of this class.
     */
    public class LocalBinder extends Binder {
        public YamatoCloudVpnService getService() {
            // Return this service instance so clients can call public methods
            return YamatoCloudVpnService.this;
        }
    }


    /**
     * Every bind returns the same mVpnServiceBinder, so all clients share its listener map and
     * state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mVpnServiceBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "TmVpnCommService onDestory !!");


        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "onRebind");
        super.onRebind(intent);
    }

    /**
     * Reads the command from an int extra, where -1 means the extra is absent. Codes other than 2
     * and 3 do nothing. Every path returns START_STICKY, and a null intent, as delivered on a
     * sticky restart, is only logged.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        Log.d(TAG, "Service live in : " + getApplicationContext().getPackageName());

        if (intent != null){
            int cmdCode = intent.getIntExtra("com.pelsavio.cloud.vpn.command.INTENT", -1);
            if (cmdCode != -1){
                Log.d(TAG, "command code : " + cmdCode);
                if (cmdCode == 2)
                {
                    String inName = intent.getStringExtra("KEY_VPN_NAME");
                    String inGateway = intent.getStringExtra("KEY_VPN_GATEWAY");
                    String inRawPwd = intent.getStringExtra("KEY_VPN_CERT_P12_PWD");
                    String inDeviceId = intent.getStringExtra("KEY_VPN_DEVICE_ID");


                    // Each setting follows the same rule: a supplied value is stored and
                    // persisted, otherwise the persisted one is loaded. For example, an intent
                    // carrying only a gateway persists that gateway and reloads the name, device
                    // id and password from preferences.
                    if (inName != null ){
                        vpnName = inName;
                        PreferenceUtils.setVpnName(getApplicationContext(), vpnName);
                    }else{
                        vpnName = PreferenceUtils.getVpnName(getApplicationContext());
                    }

                    if (inDeviceId != null){
                        vpnDeviceId = inDeviceId;
                        PreferenceUtils.setCurrentDeviceId(getApplicationContext(), vpnDeviceId);
                    }else{
                        vpnDeviceId = PreferenceUtils.getCurrentDeviceId(getApplicationContext());
                    }

                    if (inGateway != null){
                        vpnGateway = inGateway;
                        PreferenceUtils.setCurrentVPNGateway(getApplicationContext(), vpnGateway);
                    }else{
                        vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
                    }

                    if (inRawPwd != null){
                        vpnCertP12Pwd = inRawPwd;
                        PreferenceUtils.setCertPwd(getApplicationContext(), vpnCertP12Pwd);
                    }else{
                        vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
                    }

                    Log.d(TAG, "target gateway: " + vpnGateway);

                    // Saves the mode both in the field and in preferences as 0, so
                    // stopCharonVPNService later sends 0.
                    vpnMode = VPN_MODE.CLOUD;
                    PreferenceUtils.setVpnMode(getApplicationContext(), 0);

                    startCharonCloudVPNService();
                }else if (cmdCode == 3){
                    stopCharonVPNService();
                }
                return Service.START_STICKY;
            }
        }
        Log.d(TAG, "onStartCommand - intent is null");
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * If nginx is not alive, startup is asynchronous, and the Charon service starts only in
     * onSuccess. onFailed only logs, so then no VPN is started. If nginx is already alive, Charon
     * starts at once, but only when WRITE_EXTERNAL_STORAGE is granted. updatePolicy runs only
     * after a fresh nginx start.
     */
    public void startNginx(final boolean isCloud) {
        Log.d(TAG, "startNginx :" + isCloud);
        if (!mNginxServce.isNginxAlive()) {
            Log.d(TAG, "nginx is not alive, need to start nginx");

            mNginxServce.startNginx(new NginxEventListener(){
                @Override
                public void onFailed() {
                    Log.e(TAG, "can not start nginx !!");
                    Log.d(TAG, "cannot start nginx");
                }

                @Override
                public void onSuccess(){
                    Log.d(TAG, "start nginx successfully");
                    if (!isCloud) {
                        startCharonLocalVPNService();
                    }else {
                        Log.d(TAG, "start nginx successfully[startCharonCloudVPNService]");
                        startCharonCloudVPNService();
                    }

                    // Runs after the Charon start intent is sent, on whatever thread delivers
                    // onSuccess.
                    updatePolicy();
                }

                @Override
                public byte[] onRequestCAIssuer(final String url) {
                    return YamatoCloudVpnService.this.getCAIssuer(url);
                }

                // Regenerates the nginx configuration with the flag false when nginx asks for it.
                @Override
                public void onRequestConfig() {
                    Log.d(TAG, "request config");
                    mNginxServce.generateNginxConfig(false);
                }


                // Passes domain, clientId, appName and appId, in that order, into
                // feedbackByPassDomain's host, appName, appVersion and pid.
                @Override
                public void onUnsupportedSite(String domain, String clientId, String appName,
                                              int appId) {
                    Log.d(TAG, "unsupported site");
                    feedbackByPassDomain(domain, clientId, appName, appId);
                }

            });
        } else {
            if (!PermissionUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(TAG, "permission is denied!");
                return;
            } else {
                Log.d(TAG, "nginx is alive, no need to start nginx");

                if (!isCloud) {
                    startCharonLocalVPNService();
                } else {
                    Log.d(TAG, "Nginx is aleive, just startCharonCloudVPNService!!");
                    startCharonCloudVPNService();
                }
            }
        }


        if (vpnMode == VPN_MODE.CLOUD){
        }
    }

    /**
     * The local int hides the field, so the field is read through YamatoCloudVpnService.this.
     * Command 19 is sent with mode 1 for LOCAL and 0 for anything else.
     */
    public void stopCharonVPNService() {
        Log.d(TAG, "stopCharonVPNService");
        int vpnMode = YamatoCloudVpnService.this.vpnMode == VPN_MODE.LOCAL ? 1 : 0;
        Intent vpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle extras = new Bundle();
        extras.putInt("CHARON_VPN_SERVICE_COMMAND", 19);
        extras.putInt("KEY_DYYAMATO_START_VPN_MODE", vpnMode); //0: cloud, 1: local
        vpnServiceIntent.putExtras(extras);
        startService(vpnServiceIntent);
    }

}
