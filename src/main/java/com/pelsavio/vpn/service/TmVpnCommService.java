/*
 * Android service that coordinates one VPN shared by several products. It starts an nginx proxy
 * through NginxService and then drives CharonVpnService in local or cloud mode by sending it
 * intents that carry a CHARON_VPN_COMMAND code. Work arrives through three paths: onStartCommand
 * codes, broadcasts handled by CommandBroadcastRecevier, and the IRemoteTmVPNService binder, which
 * records product enablement, features and ownership through VpnSqliteAdapter. When a client
 * reports the VPN as connected through setVpnConnect, HandlerThreads poll proxy or hotspot use,
 * root CA trust, storage permission and database state, and can stop the VPN. State changes go out
 * through notifyVPNStateCallbacks; the isVPNConnected flag, gateway and password fields are shared
 * by the binder, the pollers and the start routines.
 */
package com.pelsavio.vpn.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.proxy.nginx.NginxConfigureTask;
import com.pelsavio.proxy.nginx.NginxEventListener;
import com.pelsavio.proxy.nginx.NginxService;
import com.pelsavio.tmmssuite.gpblocker.PlugTmmsJni;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.IRemoteTmVPNService$Stub;
import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.common.TmVPNVersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.common.data.PolicyItem.TYPE_E;
import com.pelsavio.vpn.demo.AppMonitorService;
import com.pelsavio.vpn.demo.datausage.PackagePolicyService;
import com.pelsavio.vpn.dryamato.helper.FeatureAPIHelper;
import com.pelsavio.vpn.dryamato.helper.FeatureGatherer;
import com.pelsavio.vpn.dryamato.helper.FeaturePolicyHelper;
import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.dryamato.service.TrafficDataService;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.mup.MUPAccount;
import com.pelsavio.vpn.providers.ProviderManager;
import com.pelsavio.vpn.providers.policy.PolicyParser;
import com.pelsavio.vpn.providers.policy.PolicyProvider;
import com.pelsavio.vpn.utils.FeedbackUtils;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;
import com.pelsavio.vpn.utils.TMHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.strongswan.android.logic.CharonVpnService;

/**
 *
 * - manage current vpn mode, local & cloud & switch between these process
 * 
 * 
 */
public class TmVpnCommService extends Service {
	
	private static final String TAG = "TmVpnCommService";

	public static final String	PKG_NAME 			= "PKG_NAME";
	public static final String	VPN_VERSION_NO 		= "VPN_VERSION_NO";
	
    /**
     * Message codes for the proxy/hotspot loop in checkVpnConnectivity. The three groups below
     * reuse the same values 0, 1 and 3 for their own HandlerThreads, so a code only has meaning on
     * the Handler it is sent to.
     */
    static final int        CONTINUE_CHECK 			= 1;
    static final int        START 					= 0;
    static final int        STOP					= 3;

	static final int		START_CA				= 0;
    static final int        CONTINUE_CHECK_CA 		= 1;
    static final int        STOP_CA					= 3;

	static final int		START_PERMISSION		= 0;
    static final int        CONTINUE_CHECK_PERMISSION 		= 1;
    static final int        STOP_PERMISSION					= 3;

	static final int		START_DBRESET	= 0;
    static final int        CONTINUE_CHECK_DBRESET 	= 1;
    static final int        STOP_DBRESET	= 3;

	/**
	 * Static, so the owner package set through setVpnServiceOwner outlives any single service
	 * instance in the process; getCurrentVpnServiceOwner returns it as stored, null until first
	 * set.
	 */
	static 	   String 		vpnServOwner					= null;
    /**
     * Static, unsynchronized map from product package to TmVPNServiceCallback, written by register
     * and trimmed by switchVpnService. It is separate from mListeners, which holds the state
     * callbacks that notifyVPNStateCallbacks calls.
     */
    static	   HashMap<String, TmVPNServiceCallback> listenerMap		= new HashMap(); // PKG=>callback
    /* this map holds references to TmVPNStateCallback listeners */
    final Map<String, Object> mListeners =  Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Starts as CLOUD; onStartCommand sets LOCAL for command 1 and CLOUD for command 2.
	 * startNginx, stopCharonVPNService and the trusted-cert loop all branch on this field.
	 */
	VPN_MODE vpnMode = VPN_MODE.CLOUD;

    /**
     * Gateway and PKCS#12 password are cached here and mirrored in PreferenceUtils; while null
     * they are reloaded lazily by getGateway, getP12CertPwd and updateTwoWayRequiredParams.
     */
    String			vpnCertP12Pwd 		= null;
    String			vpnGateway 			= null;
	private String 	vpnName 			= null;
    /**
     * These are private and no method of this class assigns them, so startCharonCloudVPNService
     * sends them with their initial null value.
     */
    private String 	token   			= null;
    private String 	maxQuota 			= null;
    NginxService 	mNginxServce 		= null;
	VpnSqliteAdapter adapter 			= null;
	/**
	 * vpnProductCode keeps the last product code given to requestFeatureAPI;
	 * appMonitorFeaturesCode keeps the last mask given to enableProductVPNFeatures.
	 */
	int	vpnProductCode = 0;
	int	appMonitorFeaturesCode 			= 0;

    private CommandBroadcastRecevier	recv 								= null;
    /**
     * Set only by setVpnConnect. Every polling loop reads it on each tick to decide whether to
     * check anything, so a disconnect report quiets the loops before their STOP messages arrive.
     */
    public boolean						isVPNConnected 						= false;
	/**
	 * Each of the four checkers owns one HandlerThread and a Handler bound to its looper. The
	 * start method quits any earlier thread before creating a new one, and the STOP message quits
	 * the thread from inside its own handler.
	 */
	HandlerThread						checkVpnConnectivityHandlerThread 	= null;
	Handler								checkVpnConnectivityHandler 		= null;
	HandlerThread						checkPermissionHandlerThread 		= null;
	private Handler						checkPermissionHandler 				= null;
	HandlerThread						checkTrustedCertHandlerThread 		= null;		// check trusted cert for local vpn, to see if being deleted
	private Handler 					checkTrustedCertHandler 			= null;
	HandlerThread						checkDBStateHandlerThread 			= null;
	private Handler 					checkDBStateHandler 				= null;

    /**
     * Edge detection for proxy or hotspot use: currentProxyEnable is the latest reading,
     * isProxyEnable is the last state acted on, and isProxyNotifySent is cleared whenever the two
     * differ, so each change is handled once. With notifySent true and both flags false at start,
     * nothing fires until a proxy first appears.
     */
    boolean isProxyEnable = false;
    boolean isProxyNotifySent = true;
    boolean currentProxyEnable = false;

    /**
     * Same three-flag scheme as the proxy flags, applied to whether the nginx root CA is missing
     * from the trusted store.
     */
    boolean isCertMissing = false;
    boolean isCertMissingNotifySent = true;
    boolean currentCertMissing = false;

    /**
     * isPermssionGranted holds the last reading. isStoppedByPermssionDeny makes the permission
     * loop stop the VPN and send state 8 only on the first denial; no method in this class sets it
     * back to false.
     */
    boolean isPermssionGranted = true;
    boolean isStoppedByPermssionDeny = false;

    /**
     * CLOUD is stored as 0 and LOCAL as 1, both in PreferenceUtils.setVpnMode and in the mode
     * extra that stopCharonVPNService sends.
     */
    public enum VPN_MODE {
        CLOUD,
		LOCAL
    }

    /**
     * Chooses the branch in reqeustAPI; only FEATURE leads to a server request.
     */
    public enum YAMATO_REQUEST_TYPE {
        FEATURE,
        STAT
    }

    // broadcrast command
	final class CommandBroadcastRecevier extends BroadcastReceiver {
		
		CommandBroadcastRecevier() {
			super();
		}
		
		/**
		 * Runs for the actions registered in onCreate. registerReceiver was given no Handler, so
		 * this runs on the main thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

            Log.e(TAG, ">>> onReceive <<<");

			String action = null;

			// A null intent or action is ignored. Registered actions that match no branch below,
			// such as the watchdog and state actions, also fall through with no effect.
			if (null == intent)
				return;
			
			action = intent.getAction();
			
			if(null == action)
				return;
			
			if (action.equals("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED")) {

                // The mode extra defaults to 0 and check2StopService only logs it; that method
                // decides from the database whether any product still uses the VPN.
                int mode = intent.getIntExtra("KEY_DYYAMATO_START_VPN_MODE", 0);
                Log.e(TAG, "check if needs to disconnect");
                check2StopService(mode);

            } else if (action.equals("com.pelsavio.vpn.nginx.RELOAD")) {

                String pkgName = intent.getStringExtra("KEY_PRODUCT_PKG");

                Log.e(TAG, "nginx reload [products:" + pkgName + " is removed or replaced]!!");
                // nginx is reloaded before the owner check, so the reload happens even when the
                // adapter reports no owner.
                reloadNginx();

                VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getApplicationContext());
                VpnSqliteAdapter.ProductInfo owner = adapter.getVPNOwner();

                if (owner == null) {

                    Log.w(TAG, "owner is null");

                } else {

                    Log.d(TAG, "replace pkg :" + pkgName + " owner pkg :" + owner.productName);

                    String highestInstalledPkg = null;
                    // Both conditions must hold. A replaced package that is not the owner gets
                    // only the reload. An owner replacement with no enabled product left sends
                    // nothing. Otherwise the CRASH broadcast names the highest-version enabled
                    // product found by get1stEnabledProduct.
                    if ((null != (highestInstalledPkg = get1stEnabledProduct())) &&
                            owner.productName.equals(pkgName)) {

                        Log.d(TAG, "replaced APK and other products are still on, popup UI ");
                        Intent it = new Intent();
                        it.setAction("com.pelsavio.vpn.watchdog.CRASH");
                        it.putExtra("KEY_PRODUCT_PKG", highestInstalledPkg);
                        sendBroadcast(it);
                    }
                }

            } else if (action.equals("com.trendmciro.vpn.SILENCE_START_VPN")) {

                Log.d(TAG, "silence start");
                // Silent start always takes the cloud path. No gateway or name is read from this
                // intent, so startNginx uses the cached fields as they are.
                startNginx(true);

                // silence stop

            } else if (action.equals("com.pelsavio.vpn.SILENCE_STOP_VPN")) {

                Log.d(TAG, "silence stop");
                stopCharonVPNService();

                // yamato feature request
            } else if (action.equals("com.trendmciro.vpn.yamato.network.request.FEATURE_API")) {
                Log.d(TAG, "action network change request API");
                // Bit 2 is switched within the stored cloud mask. With mask 6, enabling sends 6|2
                // = 6 and disabling sends 6^2 = 4. With mask 4, disabling sends 4 unchanged. XOR
                // is applied only after the bit is known to be set, so here it always clears the
                // bit.
                int currFeatures = VpnSqliteAdapter.getInstance(getApplicationContext()).getCloudFeaures();
                if (intent.getBooleanExtra("KEY_YAMATO_NETOWRK_CHANGE_ENABLED_COMPRESS", false)) {
                    reqeustAPI(currFeatures | 2, 0, YAMATO_REQUEST_TYPE.FEATURE);
                } else {
                    // disable it in feature
                    if ((currFeatures & 2) > 0) {
                        reqeustAPI(currFeatures ^ 2, 0, YAMATO_REQUEST_TYPE.FEATURE);
                    } else {
                        reqeustAPI(currFeatures, 0, YAMATO_REQUEST_TYPE.FEATURE);
                    }
                }
            }
        }

	}

    /**
     * Binder returned by onBind. For calls from other processes these methods run on binder
     * threads, concurrently with the handler threads and the receiver, and they share the same
     * service fields.
     */
    private final IRemoteTmVPNService$Stub mVpnServiceBinder = new IRemoteTmVPNService$Stub() {
        // Holds the number set by updateVersion and returned by getLatestVersion. It lives in this
        // binder instance only and is 0 again after each service creation.
        public int GLOBAL_VAR = 0;

        @Override
        public float getDeviceStat(int productCode, int statType) throws RemoteException {

            // Zero codes are only logged; the method returns 0.0f for every input.
            if(productCode == 0 || statType == 0) {
                Log.e(TAG, "product type or stat type cannnot be zero !!");
            }

            return 0.0f;
        }

        @Override
        public void register(String product, TmVPNServiceCallback callback) {
            // A repeated product key replaces the earlier callback. The map is static and
            // unsynchronized, unlike mListeners.
            listenerMap.put(product, callback);

            Log.e("CommonVpn", "register (key size:" + listenerMap.size() + ")");
            Log.e("CommonVpn", "register (listener : " + callback + ")");
        }

        @Override
        public void unregisterCallback(String product) throws RemoteException {
            // Removes only the state callback in mListeners; an entry added by register stays in
            // listenerMap.
            synchronized (mListeners) {
                Log.i(TAG, "unregisterCallback: " + product);
                mListeners.remove(product);
            }
        }

        @Override
        public void registerCallback(String product, TmVPNStateCallback callback) {
            // Locking mListeners keeps the remove and put together against the snapshot taken in
            // notifyVPNStateCallbacks. Each product keeps at most one state callback, and
            // registering again replaces it.
            synchronized (mListeners) {
                Log.i(TAG, "registerCallback: " + product);
                mListeners.remove(product);
                mListeners.put(product, callback);
            }
        }

        @Override
        public void reloadNGX() {
            Log.i(TAG, "[IRemoteTmVPNService] reloadNGX");
            reloadNginx();
        }

        @Override
        public void startYamatoLocalVPN() {
            // Unlike command 1 in onStartCommand, this sets neither vpnMode nor the mode
            // preference, so startNginx still chooses its follow-up services from whatever vpnMode
            // already holds.
            startNginx(false);
        }

        @Override
        public void setVpnConnect(boolean value, boolean notifyNewVpn, int errorCode) throws RemoteException {
            Log.d(TAG, "setVpnConnect : " + value + " current VPN status : " + isVPNConnected + " errorCode : " + errorCode);
            // When value is true, all four polling loops are restarted and this package is
            // recorded as VPN owner: a row is inserted when the vpn_host table is empty and
            // updated otherwise. When value is false, the connectivity, cert and DB loops are told
            // to stop.
            VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getApplicationContext());

            if (value) {
                // vpn enable start to check network statu
                checkifNeedToStopVpnDurningTheConnection();
                checkDBState();

                if(isOwnerIsEmpty()) {
                    adapter.insertProduct2ServivcOwner(getApplicationContext().getPackageName());
                } else {
                    adapter.updateCurrentVPNOwner(getApplicationContext().getPackageName());
                }
                printDebugLog();
            } else {
                // vpn disable to unsubscribe and stop
                cleanHandlerInHandlerThreads();
            }

            // A real transition notifies 0 (connected) or 2 (disconnected), and errorCode is
            // ignored. When the flag is unchanged, errorCode picks the state: 8 gives 6 on Android
            // 5.0 and 4 otherwise, 1 sends nothing, 2 and unknown codes send 4, 3 sends 5, and 4
            // to 7 send 7. Example: value=true while already connected with errorCode 3 notifies
            // 5.
            if (isVPNConnected != value) {
                isVPNConnected = value;
                if(isVPNConnected) {
                    notifyVPNStateCallbacks(0);
                } else {
                    notifyVPNStateCallbacks(2);
                }
            } else {
                switch (errorCode) {
                    case 8:
                        // LOLLIPOP is API 21 exactly, so Android 5.1 and later take the
                        // generic-error branch.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            Log.d(TAG, "[setVpnConnect] Workaround android 5.0 issue, don't add into local block list. callback with state: ERROR_5_0_KNOWN_ISSUE");
                            notifyVPNStateCallbacks(6);
                        } else {
                            Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_GENERIC_ERROR");
                            notifyVPNStateCallbacks(4);
                        }
                        break;
                    case 1:
                        break;

                    case 2:
                        Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_UNKNOW_STATUS");
                        notifyVPNStateCallbacks(4);
                        break;

                    case 3:
                        Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_DEVICE_NOT_SUPPORT");
                        notifyVPNStateCallbacks(5);
                        break;

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        Log.e(TAG, "[setVpnConnect] connect VPN error, CODE_ESTABLISHE_VPN_ERROR_CODE_UNREACHABLE_ERROR");
                        notifyVPNStateCallbacks(7);
                        break;
                    default:
                        Log.e(TAG, "[setVpnConnect] unhandled errorCode: " + errorCode);
                        notifyVPNStateCallbacks(4);
                        break;
                }
            }

            Log.d(TAG, "setVpnConnect : notifyNewVPN " + notifyNewVpn);

            // A switch request announces this package on BIND_NEW_VPN and stops the service.
            // Otherwise a false value also stops it, while a report of connected without a switch
            // leaves the service running.
            if(notifyNewVpn) {
                // start switch
                Intent intent = new Intent();
                intent.setAction("com.pelsavio.vpn.BIND_NEW_VPN");
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
                intent.putExtras(bundle);
                sendBroadcast(intent);
                stopSelf();
            } else if (!value) {
                stopSelf();
            }

        }

        @Override
        public boolean isVpnConnected() throws RemoteException {
            Log.i(TAG, "isVPNConnected:" + isVPNConnected);
            return isVPNConnected;
        }

        @Override
        public int getLatestVersion() throws RemoteException {
            return GLOBAL_VAR;
        }

        @Override
        public void updateVersion (int version) {
            GLOBAL_VAR = version;
        }

        @Override
        public void switchVpnService (String pkg) throws RemoteException {
            // stopSelf returns at once, so the listenerMap removal still runs; a bound service is
            // destroyed only after its clients also unbind.
            stopSelf();
            listenerMap.remove(pkg);
            Log.e(TAG, "switchVpnService curr :" + pkg);
            Log.e(TAG, "listenerMap size: " + listenerMap.size());
        }

        @Override
        public int getIsFeatureEnable(int cmdCode) throws RemoteException {
            int cloudFeature = VpnSqliteAdapter.getInstance(getApplicationContext()).getCloudFeaures();
            // Returns 1 when any bit of cmdCode is set in the stored mask. Example: mask 12 with
            // cmdCode 4 gives 12&4 = 4, so 1; cmdCode 2 gives 0, so 0.
            return ((cloudFeature & cmdCode) > 0) ? 1 : 0;
        }

        @Override
        public boolean isProductVPNEnable(String packageName) {
            boolean isEnalbe = false;
            // Uses the adapter field set in onCreate. onBind always runs after onCreate, so the
            // field is set before any binder call.
            isEnalbe = adapter.getProductEnableFromDB(packageName);
            Log.i(TAG, "isProductVPNEnable:" + packageName + "==>" + String.valueOf(isEnalbe));
            return isEnalbe;
        }

        @Override
        public void updateProductVpnMode(String packageName, boolean vpnMdoeCloud) {
            // Persists the product's mode, then calls isSameModeProductFeaturesEneabled on the
            // helper; the two host checks only feed the log.
            VpnSqliteAdapter.getInstance(getApplicationContext()).updateProductVPNMode(packageName, vpnMdoeCloud);

            FeaturePolicyHelper helper = FeaturePolicyHelper.getInstance(getApplicationContext());
            Log.d(TAG, "isCloud:" + helper.isCloudVPNHost() + " , isLocal:" + helper.isLocalVPNHost());

            helper.isSameModeProductFeaturesEneabled();
        }

        @Override
        public int getCloudFeatures() throws RemoteException {
            int cloudfature = VpnSqliteAdapter.getInstance(getApplicationContext()).getCloudFeaures();
            return cloudfature;
        }

        @Override
        public void requestFeatureAPI(int feature, int productNameCode) throws RemoteException {
                Log.d(TAG, "requestFeatureAPI featureCode:" + feature + ", productCode:" + productNameCode);
                vpnProductCode = productNameCode;

                // reqeustAPI fills the gateway and password from preferences when needed, and the
                // server call runs on its own thread, so this method returns before the features
                // are updated.
                reqeustAPI(feature, productNameCode, YAMATO_REQUEST_TYPE.FEATURE);
        }

        @Override
        public void enableProductVPNFeatures(String name, boolean enable, String vpnType, int productfeatures) throws RemoteException {
            Log.d(TAG, "enableProductVPNFeatures");

            appMonitorFeaturesCode = productfeatures;

            // The mask is written to the database first. Only when enabling does it ask Charon to
            // change service, with NEW_VPN false, if isNeedSwitchOwner finds this product is the
            // top version and differs from the owner's version.
            VpnSqliteAdapter.getInstance(getApplicationContext()).setEnableProductFeatures2DB(name, enable, vpnType, productfeatures);

			if (enable) {
				if (isNeedSwitchOwner(name, vpnType)) {
                    changeVPNService(false);
                }
			}
        }

        @Override
        public void enableProductVPN(String product, boolean isEnable, String vpnType) throws RemoteException {

            Log.i("co-exist[TMVPN]", "enableProductVPN:" + product + ", isEnable:" + String.valueOf(isEnable));
            VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getApplicationContext());

            // The write happens before the list is read back, so the debug dump already shows the
            // new state.
            adapter.setEnableProduct2DB(product, isEnable, vpnType);
            ArrayList<VpnSqliteAdapter.ProductInfo> pinfolist = adapter.getProductList();
            if (pinfolist != null && pinfolist.size() > 0) {

                Log.d(TAG, "**********************************************************************************");
                for (VpnSqliteAdapter.ProductInfo proinfo : pinfolist) {
                    Log.d(TAG, "product: " + proinfo.productName + "    isEnabled:" + proinfo.isEnable + "   version:" + proinfo.version);
                }
                Log.d(TAG, "**********************************************************************************");
            } else {
                Log.e("co-exist[TMVPN]", "pinfolist is null or size <0");
            }

            // Names are matched case-insensitively by substring. A name containing tmms switches
            // cloud feature bit 4, and one containing directpass switches bit 8, through this
            // binder's setCloudFeature.
            if (product.toLowerCase().contains("tmms")) {
                setCloudFeature(4, isEnable);
            }

            if (product.toLowerCase().contains("directpass")) {
                setCloudFeature(8, isEnable);
            }

            FeaturePolicyHelper helper = FeaturePolicyHelper.getInstance(getApplicationContext());
            // A new VPN (NEW_VPN true) is requested only when enabling, and only if the owner must
            // switch or the helper reports a cloud-mode host that conflicts with this package.
            // Disabling never requests a change here.
            if((isEnable && isNeedSwitchOwner(product, vpnType))
                    || (isEnable && helper.isCloudModeHost() && helper.checkCurrentPkgConflict(getApplicationContext().getPackageName()))) {
                changeVPNService(true); // true means start new vpn
            }
        }


        @Override
        public void enableWhiteList(boolean isEnable) {
            Log.i(TAG, "enableWhiteList:" + isEnable);
            // Charon takes an int flag, so true is sent as 1 and false as 0.
            CharonVpnService.enableWhiteList(isEnable ? 1 : 0);
        }

        @Override
        public void blockApp(String packageName) {
            // Looks up the package uid. An unknown package throws NameNotFoundException, which is
            // caught and printed, so no policy is sent. Otherwise a one-item list with a Global
            // AppPolicy at the block ordinal goes to Charon.
            PackageManager pm = getApplicationContext().getPackageManager();
            int uid = 0;
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                uid = app.uid;

                // A uid of 0 is skipped as well, so only a positive uid produces a policy.
                if (uid > 0) {
                    PolicyItem item;
                    Log.d("MAPPER","update " + packageName + " policy:" +  PolicyParser.ENUM_POLICY.block.ordinal());
                    ArrayList policyList  = new ArrayList();
                    item = new PolicyItem(TYPE_E.AppPolicy.toString(), "Global", PolicyParser.ENUM_POLICY.block.ordinal(), packageName, uid);
                    policyList.add(item);
                    CharonVpnService.updatePolicy(policyList);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void unblockApp(String packageName) {
            PackageManager pm = getApplicationContext().getPackageManager();
            int uid = 0;
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                uid = app.uid;
                if (uid > 0) {
                    PolicyItem item;
                    ArrayList policyList  = new ArrayList();
                    // Same item as blockApp, but with the default_policy ordinal instead of block.
                    item = new PolicyItem(TYPE_E.AppPolicy.toString(), "Global", PolicyParser.ENUM_POLICY.default_policy.ordinal(), packageName, uid);
                    policyList.add(item);
                    CharonVpnService.updatePolicy(policyList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getRootCA() throws RemoteException {
            return mNginxServce.getRootCA();
        }

        @Override
        public String getTmCommVersionInfo (String productName) {
            Log.e(TAG, "getTmCommVersionInfo:" + productName);
            // Returns an empty string rather than null when the database has no version record for
            // the product.
            TmVPNVersionInfo verInfo = adapter.getVersionInfoFromDb(productName);
            Log.e(TAG, "db read version:" + verInfo);
            return (verInfo != null) ? verInfo.getVersion() : "";
        }

        @Override
        public void updateTmVPNVersionInfo(TmVPNVersionInfo info) throws RemoteException {
        }


        @Override
        public String getGateway() throws RemoteException {
            /* read vpn current gateway in order to load in case the vpn service is crashed */
            if(vpnGateway == null) {
                // The preference is read only while the field is null; the result is then cached
                // in the field.
                vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
            }
            return vpnGateway;
        }

        @Override
        public String getP12CertPwd() throws RemoteException {
            // Same lazy fallback as getGateway, using the stored certificate password.
            if (vpnCertP12Pwd == null) {
                vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
            }
            return vpnCertP12Pwd;
        }

        @Override
        public void stopVpn() {
            // Stops only this service and sends no stop command to CharonVpnService, unlike
            // stopCharonVPNService.
            stopSelf();
        }

        @Override
        public void setVPNMode(int mode) throws RemoteException {
        }

        @Override
        public void setVpnServiceOwner(String packages) throws RemoteException {

            // The check only skips rewriting an equal value; either way the static field ends up
            // equal to packages, including null.
            if(vpnServOwner == null || !vpnServOwner.equals(packages)) {
                vpnServOwner = packages;
            }
        }

        @Override
        public void setNginxConf (String dp, String locale, String device) {
		    // Writes process-wide static fields of NginxConfigureTask and MUPAccount, so every
		    // later reader in this process sees these values until the next call.
		    NginxConfigureTask.DP_SERVER = dp;
            MUPAccount.locale = locale;
            MUPAccount.deviceGUID = device;
        }

        @Override
        public String getCurrentVpnServiceOwner() throws RemoteException {
            return vpnServOwner;
        }

        @Override
        public int isNeedSwitchToLocal(String productPkg) {
            // Returns 1 only when the recorded owner is in cloud mode and the asking package name
            // contains directpass; it returns 0 otherwise.
            int isNeedSwitchToLocal = 0;
            VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getApplicationContext());
            VpnSqliteAdapter.ProductInfo info = adapter.getVPNOwner();

            if (info.isCloudMode && productPkg.contains("directpass")) {
                isNeedSwitchToLocal = 1;
            }

            Log.d(TAG, "[" + productPkg + "] isNeedSwitchToLocal :" + isNeedSwitchToLocal);
            return isNeedSwitchToLocal;
        }

        @Override
        public void setCloudFeature(int cmdCode, boolean action) throws RemoteException {
            Log.d(TAG, "setCloudFetures, cmdCode:" + cmdCode + ", enabled:" + action);
            // The bit change is delegated to FeaturePolicyHelper. enableProductVPN calls this with
            // codes 4 and 8.
            FeaturePolicyHelper.getInstance(getApplicationContext()).setFeatures(cmdCode, action);
        }
    };

    private void broadcastVpnStateChange(int flag) {
        // Called first in notifyVPNStateCallbacks, so every state reaches broadcast receivers even
        // when no remote callback is registered.
        Log.d(TAG, "[broadcastVpnStateChange] state: " + flag);
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.vpn.state.change");
        intent.putExtra("KEY_VPN_STATE", flag);
        intent.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Quitting any earlier DB-check thread keeps at most one loop running. The loop waits a
     * minute, then ticks once a minute. On a tick with the screen on and the VPN connected, it
     * lets DBStateManager reset the database from the running processes, and reloads nginx when a
     * reset is reported.
     */
    final void checkDBState() {
        if(checkDBStateHandlerThread != null) {
            checkDBStateHandlerThread.quit();
            checkDBStateHandlerThread = null;
        }

        checkDBStateHandlerThread = new HandlerThread("CheckDBState");
        checkDBStateHandlerThread.start();

        checkDBStateHandler = new Handler(checkDBStateHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case START_DBRESET:

                        sendEmptyMessageDelayed(CONTINUE_CHECK_DBRESET, 1000 * 60);

                        break;

                    case CONTINUE_CHECK_DBRESET:
                        // With the screen off, the check is skipped but the one-minute schedule
                        // continues.
                        if(!PackageChecker.isDeviceScreenOn(getApplicationContext())) {
                            sendEmptyMessageDelayed(CONTINUE_CHECK_DBRESET, 1000 * 60);
                            break;
                        }

                        if(isVPNConnected) {
                            Log.d(TAG, "[vpncommon] check db state");

                            DBStateManager dbstateMgr = new DBStateManager(getApplicationContext());
                            // Something is wrong with db, need to reset
                            if(dbstateMgr.resetDBStateByCheckingRunningProcess()) {
                                // Reset is OK, need to reload nginx
                                Log.d(TAG, "db state change, need to reload nginx");
                                reloadNginx();
                            }
                        }

                        sendEmptyMessageDelayed(CONTINUE_CHECK_DBRESET, 1000 * 60); // resched to recheck

                        break;

                    // STOP_CA and STOP_DBRESET are both 3, so this case receives the stop that
                    // cleanHandlerInHandlerThreads sends.
                    case STOP_CA:

                        // Quitting the looper drops the pending delayed tick, which ends the loop.
                        // The field is cleared so the next checkDBState starts a new thread.
                        checkDBStateHandlerThread.quit();
                        checkDBStateHandlerThread = null;
                        break;

                    default:
                        break;
                }
            }
        };
        checkDBStateHandler.sendEmptyMessage(START_DBRESET);
    }

	/**
	 * Once a minute while connected, checks that WRITE_EXTERNAL_STORAGE is granted. Unlike the
	 * other loops, it does not pause while the screen is off.
	 */
	private void checkPermission() {
        Log.d(TAG, "checkPermission");
		if(checkPermissionHandlerThread != null) {
			checkPermissionHandlerThread.quit();
			checkPermissionHandlerThread = null;
		}

		checkPermissionHandlerThread = new HandlerThread("CheckPermissionThread");
		checkPermissionHandlerThread.start();

		checkPermissionHandler = new Handler(checkPermissionHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case START_PERMISSION:
						// send check msg after 1 min
						sendEmptyMessageDelayed(CONTINUE_CHECK_PERMISSION, 1000 * 60);
						break;

					case CONTINUE_CHECK_PERMISSION:

						if (isVPNConnected) {
							isPermssionGranted = PermissionUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
							// On the first denial, Charon is stopped and state 8 is notified. The
							// latch keeps later ticks from repeating this, and a later grant does
							// not start the VPN again.
							if(isPermssionGranted == false && !isStoppedByPermssionDeny) {
								Log.d(TAG, "permision is denied stopped and notify not sent ");
								stopCharonVPNService();
								notifyVPNStateCallbacks(8);
								isStoppedByPermssionDeny = true;
							}
						}

						sendEmptyMessageDelayed(CONTINUE_CHECK_PERMISSION, 1000 * 60); // resched to recheck

						break;

					case STOP_PERMISSION:

                        Log.d(TAG, "[STOP_PERMISSION] ");
						checkPermissionHandlerThread.quit();
						checkPermissionHandlerThread = null;
						break;

					default:
						break;
				}
			}
		};
		checkPermissionHandler.sendEmptyMessage(START_PERMISSION);
	}

    /**
     * trusted cert for local vpn, to see if being deleted
     */
    private void checkTrustedCert(){

        // Once a minute, with the screen on and the VPN connected, checks that the nginx root CA
        // is still in the trusted store. A null CA string skips the check for that tick.
        if(checkTrustedCertHandlerThread != null) {
            checkTrustedCertHandlerThread.quit();
            checkTrustedCertHandlerThread = null;
        }

        checkTrustedCertHandlerThread = new HandlerThread("CheckTrustedCert");
        checkTrustedCertHandlerThread.start();

        checkTrustedCertHandler = new Handler(checkTrustedCertHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case START_CA:

                        // send check msg after 1 min
                        sendEmptyMessageDelayed(CONTINUE_CHECK_CA, 1000 * 60);
                        break;

                    case CONTINUE_CHECK_CA:

                        if(!PackageChecker.isDeviceScreenOn(getApplicationContext())) {
                            sendEmptyMessageDelayed(CONTINUE_CHECK_CA, 1000 * 60);
                            break;
                        }

                        if(isVPNConnected) {
                            Log.d(TAG, "[vpncommon] check root ca exist");

                            String caStr = mNginxServce.getRootCA();
                            if(caStr != null) {
                                // getBytes uses the platform default charset to turn the CA text
                                // into bytes for PackageChecker.
                                currentCertMissing = !PackageChecker.isTrustedCertExist(caStr.getBytes());
                                // A change from the last handled state clears the sent flag, so
                                // each change is handled once. In local mode, a missing cert stops
                                // Charon and is recorded; a restored cert only resets the flags.
                                if (currentCertMissing != isCertMissing) {
                                    isCertMissingNotifySent = false;
                                }
                                if(currentCertMissing && !isCertMissingNotifySent) {
                                    if (vpnMode == VPN_MODE.CLOUD) {
                                        // cloud mode: stop checking without rescheduling
                                        break;
                                    } else {
                                        Log.e(TAG, "the trusted cert is missing");
                                        // stop local vpn
                                        stopCharonVPNService();
                                        isCertMissing = true;
                                        isCertMissingNotifySent = true;
                                    }
                                } else if(!currentCertMissing && !isCertMissingNotifySent){
                                    isCertMissing = false;
                                    isCertMissingNotifySent = true;
                                }
                            }
                        }

                        sendEmptyMessageDelayed(CONTINUE_CHECK_CA, 1000 * 60); // resched to recheck

                        break;

                    case STOP_CA:

                        checkTrustedCertHandlerThread.quit();
                        checkTrustedCertHandlerThread = null;
                        break;

                    default:
                        break;
                }
            }
        };
        checkTrustedCertHandler.sendEmptyMessage(START_CA);
    }

    /**
     * check vpn connectivity to see if proxy or hot spot has been established
     */
    private void checkVpnConnectivity() {
        // Ticks every 10 seconds. While connected, it reacts to proxy or hotspot changes. After a
        // disconnect with a proxy still recorded, it keeps polling until the proxy is gone, then
        // starts TmVpnWatchdogService with command 2 and ends the loop.
        if (checkVpnConnectivityHandlerThread != null) {
            checkVpnConnectivityHandlerThread.quit();
            checkVpnConnectivityHandlerThread = null;

        }

        checkVpnConnectivityHandlerThread = new HandlerThread("CheckVpnConnectivity");
        checkVpnConnectivityHandlerThread.start();

        checkVpnConnectivityHandler = new Handler(checkVpnConnectivityHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case START:
                        sendEmptyMessageDelayed(CONTINUE_CHECK, 1000 * 10); // send check msg after 10 sec
                        break;

                    case CONTINUE_CHECK:
                        if(!PackageChecker.isDeviceScreenOn(getApplicationContext())) {
                            sendEmptyMessageDelayed(CONTINUE_CHECK, 1000 * 10);
                            break;
                        }

                        if(isVPNConnected) {
                            Log.d(TAG, "[vpncommon] check network proxy / hotspot status - when vpn is connected");
                            currentProxyEnable =  ProxyUtils.isProxyOrHotsportUsed(getApplicationContext());
                            if (currentProxyEnable != isProxyEnable) {
                                isProxyNotifySent = false;
                            }

                            // Proxy appeared: tell Charon 1, stop the VPN and record it. Proxy
                            // gone while still connected: record it and tell Charon 0. The sent
                            // flag stops either action from repeating on later ticks.
                            if (currentProxyEnable && !isProxyNotifySent){
                                CharonVpnService.notifyProxyEnable(1);
                                stopCharonVPNService();
                                isProxyEnable = true;
                                isProxyNotifySent = true;
                            } else if (!currentProxyEnable && !isProxyNotifySent){
                                isProxyEnable = false;
                                CharonVpnService.notifyProxyEnable(0);
                                isProxyNotifySent = true;
                            }

                        } else {
                            // tell us to set vpn status back in controller (UI)  && clear isProxyEnable status
                            if (isProxyEnable) {
                                Log.d(TAG, "[vpncommon] check network proxy / hotspot status - when vpn is disconnect");
                                // This path runs because cleanHandlerInHandlerThreads leaves this
                                // loop running while isProxyEnable is true.
                                currentProxyEnable =  ProxyUtils.isProxyOrHotsportUsed(getApplicationContext());
                                if (!currentProxyEnable) {
                                    Log.d(TAG, "the proxy / hotspot disable, need to notify product to setback");
                                    isProxyEnable = false;
                                    Intent watchdogService = new Intent(getApplicationContext(), TmVpnWatchdogService.class);
                                    watchdogService.putExtra("WATCHDOG_COMMAND", 2);
                                    watchdogService.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
                                    startService(watchdogService);

                                    // now we don't monitor hotspot and proxy any more
                                    checkVpnConnectivityHandler.removeMessages(CONTINUE_CHECK);
                                    // STOP is queued and the break skips the reschedule below, so
                                    // the thread quits when STOP is handled.
                                    checkVpnConnectivityHandler.sendEmptyMessage(STOP);
                                    break;
                                }
                            }
                        }

                        sendEmptyMessageDelayed(CONTINUE_CHECK, 1000 * 10); // resched to recheck (10s)
                        break;

                    case STOP:
                        Log.d(TAG, "[vpncommon] stop checking network proxy / hotspot status");
                        checkVpnConnectivityHandlerThread.quit();
                        checkVpnConnectivityHandlerThread = null;
                        break;
                    default:
                        break;
                }
            }
        };
        checkVpnConnectivityHandler.sendEmptyMessage(START);

    }

    /**
     * Restarts the three polling loops. Each one quits its earlier thread first, so repeated
     * connect reports do not stack timers.
     */
    final void checkifNeedToStopVpnDurningTheConnection(){
        Log.d(TAG, "checkifNeedToStopVpnDurningTheConnection");
        checkVpnConnectivity();
        checkTrustedCert();
        checkPermission();
    }

    /**
     * clean all handlers and remove msg in handler thread
     */
    final void cleanHandlerInHandlerThreads(){
        Log.d(TAG, "cleanHandlerInHandlerThreads");
        // The connectivity loop is left running while isProxyEnable is true, so it can see the
        // proxy go away after the VPN dropped. Only the connectivity, cert and DB loops are told
        // to stop here; the permission loop is not.
        if(checkVpnConnectivityHandler !=null && !isProxyEnable){
            checkVpnConnectivityHandler.removeMessages(CONTINUE_CHECK);
            checkVpnConnectivityHandler.sendEmptyMessage(STOP);
        }

        if(checkTrustedCertHandler !=null ){
            checkTrustedCertHandler.removeMessages(CONTINUE_CHECK_CA);
            checkTrustedCertHandler.sendEmptyMessage(STOP_CA);
        }

        if(checkDBStateHandler !=null ){
            // CONTINUE_CHECK_CA and STOP_CA have the same values, 1 and 3, as the DBRESET codes,
            // so these calls reach the DB loop's own messages.
            checkDBStateHandler.removeMessages(CONTINUE_CHECK_CA);
            checkDBStateHandler.sendEmptyMessage(STOP_CA);
        }
    }

    /*
      * notify all vpn listeners
      *
      */
    final void notifyVPNStateCallbacks(int stateFlag){
        Log.d(TAG, "notifyVPNStateCallbacks - code : " + stateFlag);

        broadcastVpnStateChange(stateFlag);

        Object[] objs = null;

        // Entries are copied under the lock and the remote calls are made outside it, so a slow
        // client cannot block registerCallback. A DeadObjectException removes that product's
        // entry; other RemoteExceptions leave it in place.
        synchronized (mListeners) {
            if (mListeners.size() > 0) {
                objs = new Object[mListeners.size()];
                objs =  mListeners.entrySet().toArray(objs);
            }
        }

        if (objs == null) {
            Log.e(TAG, "listener is empty");
        } else {
            Map.Entry entryVal = null;
            for (int i = 0 ; i < objs.length ; i++) {
                entryVal = (Map.Entry)objs[i];

                Log.d(TAG, "notifyVPNStateCallbacks - key : " + (String) entryVal.getKey());

                TmVPNStateCallback p = (TmVPNStateCallback)entryVal.getValue();
                if (null != p) {
                    try {
                        p.notifyChange(stateFlag);
                    } catch (DeadObjectException e) {
                        Log.e(TAG, "got DeadObjectException, remove listener");
                        mListeners.remove(entryVal.getKey());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG, "notifyVPNStateCallback end");
        }
    }


    /**
     * Fetches url with no extra headers and a 30000 ms timeout. Returns null when the body is
     * empty, or when any exception is thrown, including one caused by a null result.
     */
    final byte []getCAIssuer(String url) {

        Log.d(TAG, "getCAIssuer");
		byte[] caBuffer = null;
        try {
            TMHttpClient.ResponseData result = TMHttpClient.httpGetBytes(url, new HashMap<String, String>(), 30000 /* timeout */);
            if (null != result.bytes && result.bytes.length > 0) {
                caBuffer = result.bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return caBuffer;
    }

    /**
     * Returns true only when an owner and a top-version record exist, the VPN is connected, the
     * top package is pkg, and its version string differs from the owner's. Example: top is pkg at
     * 3.0 and the owner row says 2.5, so true; if the owner row already says 3.0, false. Versions
     * are compared for equality, not for order.
     */
    final boolean isNeedSwitchOwner(String pkg, String vpnMode) {

        boolean isNeedSwitch = false;
        Log.e(TAG,  "isNeedSwitchOwner >>>>> ");

        ProductInfo currVpnOwner = adapter.getVPNOwner();
        TmVPNVersionInfo tmVerTopInfo = adapter.getTopVersionProduct();

        if(currVpnOwner == null) {
            Log.e(TAG,  " currVpnOwner is null >>> return");
        } else if(!isVPNConnected) {
            Log.e(TAG,  "user disconnected >>> return");
        } else if (tmVerTopInfo == null) {
           Log.e(TAG,  " tmVerTopInfo is null");
        } else {
            Log.e(TAG, "tmVerTopInfo[" + tmVerTopInfo.getPkg() + " input[" + pkg + "] currOwner[" + currVpnOwner.productName + "]  ");
            // debug log
            Log.d(TAG,  "###################################################################################");
            Log.d(TAG, "TOP Product:" + tmVerTopInfo.getPkg()+", version:" + tmVerTopInfo.getVersion());
            Log.d(TAG, "Product Owner:" + currVpnOwner.productName + ", version:" + currVpnOwner.version);
            Log.d(TAG, "Current:" + currVpnOwner.productName  + ", version:" + currVpnOwner.version);
            Log.d(TAG,  "###################################################################################");

            if (tmVerTopInfo.getPkg().equals(pkg) && !tmVerTopInfo.getVersion().equals(currVpnOwner.version) && isVPNConnected) {
                isNeedSwitch = true;
                Log.d(TAG, " owner change, send boardcast to disconnect ()");
            }
        }
        return isNeedSwitch;
    }

    /**
     * Sends CHARON_VPN_COMMAND 3, the same code stopCharonVPNService uses, but with a NEW_VPN flag
     * instead of a mode extra. It is started through the application context.
     */
    public void changeVPNService(boolean isNewVpn){

        Log.e(TAG, "changeVPNService :" + isNewVpn);
        Log.e(TAG, "========================");

        Intent charonVpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle charonBundle = new Bundle();
        charonBundle.putInt("CHARON_VPN_COMMAND", 3);
        charonBundle.putBoolean("NEW_VPN", isNewVpn);
        charonVpnServiceIntent.putExtras(charonBundle);
        getApplicationContext().startService(charonVpnServiceIntent);

    }

    /**
     * Both nginx listeners send onUnsupportedSite here, and it is passed on to FeedbackUtils.
     */
    final void feedbackByPassDomain(String domain, String issuer, String serverCert, int reason) {
		
		FeedbackUtils utils = new FeedbackUtils(getApplicationContext());
		utils.feedbackByPassDomain(domain, issuer, serverCert, reason);
	}

    // load features from server
    private void featuresUpdate(final int featureCode, final int productCode, final String p12, final String gateway) {
        // Each call starts a new thread, so overlapping requests can run at the same time. The
        // work is skipped only when both p12 and gateway are null; one of them may still be null
        // when it runs.
        Thread featureUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The password is masked in the log; the gateway is logged as is.
                Log.d(TAG, "featureUpdate !!! => pwd:" + (p12 == null ? "null" : "****") + ", gateway:" + gateway);

                if(p12 == null && gateway == null) {
                    Log.e(TAG, "p12 and gateway cannot be null!!");
                } else {
                    HashMap<String, String> features = FeatureGatherer.composeServerFeatures(getApplicationContext(), featureCode);

                    ProductsGatherer gatherer = new ProductsGatherer(getApplicationContext());
                    // The list of products to query comes from ProductsGatherer, not from the
                    // caller.
                    ArrayList<String> productsToQuery = gatherer.getProductCodeList();

                    FeatureAPIHelper helper = new FeatureAPIHelper(getApplicationContext());
                    helper.updateFeatures(productsToQuery, features, p12, gateway);
                }
            }
        });
        featureUpdateThread.start();
    }
	
    /**
     * start_mode appears only in the log. If no product is in use, Charon is stopped and then this
     * service; otherwise nginx is reloaded. Exceptions from the database calls are logged and
     * dropped.
     */
    public void check2StopService(int start_mode) {
        Log.d(TAG, "[check2StopService] vpnMode:" + start_mode);
        VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getApplicationContext());
        ProductInfo host = adapter.getVPNOwner();
        Log.d("TAG", "HOST:" + host.productName);
        try {
            boolean isUsed = adapter.isAnyProductInUse();
            if(!isUsed) {
                stopCharonVPNService();
                stopSelf(); // stop service
            } else {
                // need to reload nginx
                reloadNginx();

            }
        } catch(Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public void exchangeVPNMode(int vpnMode) {
        // Only logs the target mode; command 7 in onStartCommand ends here and changes no state.
        Log.d(TAG, "exchangeVPNMode: " + vpnMode);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Every client gets the same binder instance.
        return mVpnServiceBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        super.onCreate();

        // Set before anything else, because binder methods and helpers such as isNeedSwitchOwner
        // use this field directly.
        adapter = VpnSqliteAdapter.getInstance(getApplicationContext());

        recv = new CommandBroadcastRecevier();
        // NginxService works from the app's files directory. Every nginx start, reload and root CA
        // read goes through this one instance.
        mNginxServce = new NginxService(getFilesDir().getAbsolutePath(), getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.vpn.BROADCAST_COMMANDS");
        filter.addAction("com.pelsavio.vpn.nginx.RELOAD");
        filter.addAction("com.pelsavio.vpn.watchdog.ack_alive");
        filter.addAction("com.pelsavio.vpn.state.CONNECTED");
        filter.addAction("com.pelsavio.vpn.state.CONNECTING");
        filter.addAction("com.pelsavio.vpn.state.DISABLE");
        filter.addAction("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED");
        filter.addAction("com.trendmciro.vpn.SILENCE_START_VPN");
        filter.addAction("com.pelsavio.vpn.SILENCE_STOP_VPN");
        filter.addAction("com.trendmciro.vpn.yamato.network.request.FEATURE_API");
        // Registered here and unregistered in onDestroy, so it receives broadcasts for exactly the
        // service's lifetime.
        this.registerReceiver(recv, filter);

        startNetworkStateService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TmVpnCommService onDestory !!");
        this.unregisterReceiver(recv);
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "onRebind");
        super.onRebind(intent);
    }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        Log.d(TAG, "Service live in : " + getApplicationContext().getPackageName());

        int cmdCode = -1;

		// START_STICKY is returned on every path, so the system may restart the service with a
		// null intent, which is handled here.
		if (intent == null) {
            Log.d(TAG, "onStartCommand - intent is null");
            return START_STICKY;
        }

        // Commands: 1 starts local mode; 2 starts cloud mode with name, gateway and password; 3
        // stops Charon; 6 reloads nginx; 7 passes a mode to exchangeVPNMode. A missing extra (-1)
        // or any other code does nothing.
        cmdCode = intent.getIntExtra("VPN_COMMAND", -1);

        if (cmdCode == -1) {
            Log.d(TAG, "onStartCommand - intent is null");
            return START_STICKY;
        } else {
            Log.d(TAG, "command code : " + cmdCode);
        }

		if (cmdCode == 1) {
            // vpnMode is set before startNginx because startNginx reads the field, not its
            // argument, to decide on the traffic and app policy services.
            vpnMode = VPN_MODE.LOCAL;
            PreferenceUtils.setVpnMode(getApplicationContext(), 1);
            startNginx(false);
		} else if(cmdCode == 2) {

			String name = intent.getStringExtra("KEY_VPN_NAME");
			String gateway = intent.getStringExtra("KEY_VPN_GATEWAY");
			String certP12pwd = intent.getStringExtra("KEY_VPN_CERT_P12_PWD");

			// Each extra that is present overwrites both the field and its preference. A missing
			// extra falls back to the stored preference, so a command 2 without extras reuses the
			// last values.
			if(name != null) {
                vpnName = name;
				PreferenceUtils.setVpnName(getApplicationContext(), vpnName);
			} else {
                vpnName = PreferenceUtils.getVpnName(getApplicationContext());
			}

			if (gateway != null) {
                vpnGateway = gateway;
				PreferenceUtils.setCurrentVPNGateway(getApplicationContext(),vpnGateway);
			} else {
                vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
			}

			if (certP12pwd != null){
                vpnCertP12Pwd = certP12pwd;
				PreferenceUtils.setCertPwd(getApplicationContext(), vpnCertP12Pwd);
			} else {
                vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
			}

            Log.d(TAG, "target gateway: " + vpnGateway + "@" + (vpnCertP12Pwd == null ? "null" : "****"));
		    vpnMode = VPN_MODE.CLOUD;
            PreferenceUtils.setVpnMode(getApplicationContext(), 0);
			startNginx(true);
        } else if(cmdCode == 3) {
            stopCharonVPNService();
		} else if(cmdCode == 6) {
			Log.d(TAG, "[onStartCommand] CODE_UPDATE_CONFIG");
            reloadNginx();
		} else if (cmdCode == 7) {
            int vpnModeTarget = intent.getIntExtra("KEY_VPN_MODE", 1);
            exchangeVPNMode(vpnModeTarget);
        } else {
			Log.d(TAG, "onStartCommand - not vpn command");
		}
		
		return START_STICKY;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /*
     * nginx start process
     *
     */
    public void startNginx(final boolean isCloud){
        // When nginx is down, it is started asynchronously, and the Charon start and policy update
        // happen in onSuccess. When it is up, storage permission is checked first. After either
        // branch, cloud mode starts the traffic and app policy services without waiting for nginx.
        Log.d(TAG, "startNginx :" + isCloud);
        if(!mNginxServce.isNginxAlive()) {
            Log.d(TAG, "nginx is not alive, need to start nginx");
            mNginxServce.startNginx(new NginxEventListener() {
                @Override
                public void onFailed() {
                    Log.e(TAG, "can not start nginx !!");
                    Log.d(TAG, "cannot start nginx");
                }

                @Override
                public void onUnsupportedSite(String jiraId, String certIssuer, String certInfoShow, int reason) {
                    Log.d(TAG, "unsupported site");
                    feedbackByPassDomain(jiraId, certIssuer, certInfoShow, reason);
                }

                @Override
                public void onRequestConfig() {
                    Log.d(TAG, "request config");
                    // The start path asks for config with false, while reloadNginx passes true.
                    mNginxServce.generateNginxConfig(false);
                }

                @Override
                public byte[] onRequestCAIssuer(String url) {
                    return TmVpnCommService.this.getCAIssuer(url);
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "start nginx successfully");
                    PlugTmmsJni.enablePlug(getApplicationContext());

                    // The Charon mode follows isCloud, while the services started below follow
                    // vpnMode. The two can differ, for example after startYamatoLocalVPN while
                    // vpnMode is still CLOUD.
                    if (!isCloud) {
                        startCharonLocalVPNService();
                    } else {
                        Log.d(TAG, "start nginx successfully[startCharonCloudVPNService]");
                        startCharonCloudVPNService();
                    }

                    // the nginx is not running before start, start to update the policy page
                    updatePolicy();
                }
            });
        } else {
            // check permission. sd card
            if (!PermissionUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Only this branch checks permission before starting. A denial sends state 8, and
                // the return also skips the traffic and app policy services.
                Log.d(TAG, "permission is denied!");
                notifyVPNStateCallbacks(8);
                return;
            }
            Log.d(TAG, "nginx is alive, no need to start nginx");

            if (!isCloud) {
                startCharonLocalVPNService();
            } else {
                Log.d(TAG, "Nginx is aleive, just startCharonCloudVPNService!!");
                startCharonCloudVPNService();
            }
        }

        if (vpnMode == VPN_MODE.CLOUD) {
            // start traffic monitor
            startTrafficMonitorService();
            // start app policy
            startAppPolicyService();
        }
    }

    /*
     * vpn cloud mode start
     *
     */
    final void startCharonCloudVPNService(){
        // Command 2 carries gateway, name, token, quota and the nginx proxy ports. The fields are
        // sent as they are, so null fields become null extras.
        Log.d(TAG, "[startCharonCloudVPNService] policy version: " + PreferenceUtils.getPolicyVersion(this));
        Intent charonVpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle charonBundle = new Bundle();
        charonBundle.putInt("CHARON_VPN_COMMAND", 2);
        charonBundle.putString("KEY_VPN_GATEWAY", vpnGateway);
        charonBundle.putString("KEY_VPN_NAME", vpnName);
        charonBundle.putString("KEY_VPN_DEVICE_TOKEN", token);
        charonBundle.putString("KEY_VPN_MAX_QUOTA", maxQuota);
        charonBundle.putString("CHARON_PROXY_PORTS",
            mNginxServce.getProxyPorts()
        );

        charonVpnServiceIntent.putExtras(charonBundle);
        startService(charonVpnServiceIntent);
    }

    /*
     * vpn local mode start
     *
     */
    final void startCharonLocalVPNService(){
        // Command 1 carries only the nginx proxy ports, with no gateway or credentials.
        Log.d(TAG, "[startCharonLocalVPNService] policy version: " + PreferenceUtils.getPolicyVersion(this));
        Intent charonVpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle charonBundle = new Bundle();
        charonBundle.putInt("CHARON_VPN_COMMAND", 1);
        charonBundle.putString("CHARON_PROXY_PORTS",
            mNginxServce.getProxyPorts()
        );
        charonVpnServiceIntent.putExtras(charonBundle);
        startService(charonVpnServiceIntent);
    }

    public void stopCharonVPNService(){
		
		Log.d(TAG, "stopCharonVPNService");
        // The local int shadows the field, so the field is read through this: LOCAL becomes 1 and
        // CLOUD becomes 0, under the same key the disconnected broadcast carries.
        int vpnMode = 0;
        vpnMode = (this.vpnMode == TmVpnCommService.VPN_MODE.LOCAL) ? 1 : 0;

		Intent charonVpnServiceIntent = new Intent(getApplicationContext(), CharonVpnService.class);
		Bundle charonBundle = new Bundle();
		charonBundle.putInt("CHARON_VPN_COMMAND", 3);
        charonBundle.putInt("KEY_DYYAMATO_START_VPN_MODE", vpnMode);
		charonVpnServiceIntent.putExtras(charonBundle);
		startService(charonVpnServiceIntent);

	}

    /*
     * start app monitor service
     *
     */
    private void startAppMonitor(int command) {

        // Starts AppMonitorService with the given value as its APP_COMMAND extra.
        Log.d(TAG, "startAppMonitor command:" + command);

        Intent monitorService =new Intent(getApplicationContext(), AppMonitorService.class);
        monitorService.putExtra("APP_COMMAND", command);
        startService(monitorService);
    }

    /*
     * start app policy service
     *
     */
    private void startAppPolicyService() {
        Log.d("MAPPER","startAppPolicyService");
        Intent monitorService =new Intent(getApplicationContext(), PackagePolicyService.class);
        startService(monitorService);
    }

    /*
     * start traffic monitor service
     *
     */
    private void startTrafficMonitorService() {

        // Command 1 with the current password and gateway fields, which stay null if neither
        // command 2 nor a lazy reload has filled them.
        Log.d(TAG, "startTrafficMonitorService");

        Intent monitorService = new Intent(getApplicationContext(), TrafficDataService.class);
        monitorService.putExtra("KEY_YAMATO_TRAFFIC_SERV_COMMAND", 1);
        monitorService.putExtra("KEY_YAMATO_TRAFFIC_SERV_P12CRENDENTIAL", vpnCertP12Pwd);
        monitorService.putExtra("KEY_YAMATO_TRAFFIC_SERV_GATEWAY", vpnGateway);
        startService(monitorService);
    }

    /*
     * start network state monitoring
     *
     */
    private void startNetworkStateService() {

        Intent monitorService =new Intent(getApplicationContext(), TmNetworkStateService.class);
        getApplicationContext().startService(monitorService);
    }

    /*
     * reload nginx
     *
     */
    final void reloadNginx(){
        // Reload goes through the same NginxService. On success it notifies state 3 and refreshes
        // the policy; on failure it only logs.
        Log.d(TAG, "reload nginx =======");
        mNginxServce.reloadNginx(new NginxEventListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "NGX[reload] onFailed");
            }

            @Override
            public void onUnsupportedSite(String jiraId, String certIssuer, String certInfoShow, int errorCode) {
                Log.d(TAG, "unsupported site");
                feedbackByPassDomain(jiraId, certIssuer, certInfoShow, errorCode);
            }

            @Override
            public byte[] onRequestCAIssuer(String url) {
                return TmVpnCommService.this.getCAIssuer(url);
            }

            @Override
            public void onSuccess() {
                notifyVPNStateCallbacks(3);

                Log.d(TAG, "NGX onSuccess");
                Log.d(TAG, "reload nginx successfully, after enable / disable product vpn");

                updatePolicy();
            }
            @Override
            public void onRequestConfig() {
                Log.d(TAG, "[reload]request config");
                mNginxServce.generateNginxConfig(true);
            }
        });
    }

    final void reqeustAPI(int featureCode, int productCode, YAMATO_REQUEST_TYPE requestType) {
        // Fills the gateway and password from preferences first, so featuresUpdate gets stored
        // values even after the service is recreated without command 2.
        updateTwoWayRequiredParams();

        if (requestType == YAMATO_REQUEST_TYPE.FEATURE) {
            featuresUpdate(featureCode, productCode, vpnCertP12Pwd, vpnGateway);
        } else if(requestType == YAMATO_REQUEST_TYPE.STAT) {
            // stat requests are not handled
        }
    }

    private void updateTwoWayRequiredParams() {
        if(vpnGateway == null) {
            vpnGateway = PreferenceUtils.getCurrentVPNGateway(getApplicationContext());
        }

        if(vpnCertP12Pwd == null) {
            vpnCertP12Pwd = PreferenceUtils.getCertPwd(getApplicationContext());
        }
    }

    /**
     * update policy after ngx start
     */
    final void updatePolicy() {
        // Adds a new PolicyProvider to the ProviderManager instance and runs init on every call.
        // It then fetches the provider by class and calls update; any exception from the lookup,
        // cast or update is logged and dropped.
        Log.d(TAG, "updatePolicy triggered...");
        ProviderManager manager = ProviderManager.getInstance();
        manager.addProvider(new PolicyProvider());
        manager.init(getApplicationContext());


        // If the provider list is empty after init, no update is attempted.
        if (manager.getProviders().size() > 0) {

            Log.d(TAG, "updatePolicy after nginx start / reload ..." + manager.getProviders().size());

            try {
                PolicyProvider policyProvider = (PolicyProvider)manager.getProvider(PolicyProvider.class);
                policyProvider.update();
            } catch(Exception e) {
                Log.d(TAG, "updatePolicy failed : " + e.toString());
            }

        } else {
            Log.d(TAG, "updatePolicy failed : provders not init yet");
        }
    }

    /*
     * retrieve the enabled product with the highest version
     */
    final String get1stEnabledProduct(){

        // Scans the enabled products, keeps the first one as top, and replaces it when a later one
        // has a higher dotted version. Example: top 2.9 against 2.10 compares 2=2, then 10>9, so
        // 2.10 wins. 1.2 against 1.2.1 compares only two equal parts and keeps whichever came
        // first. Returns null when no product is enabled.
        String pkgName = null;
        String topPkgVer = null;

        ArrayList<ProductInfo> productList =  VpnSqliteAdapter.getInstance(getApplicationContext()).getProductList();

        for (ProductInfo product : productList) {

            String productVer = product.version;
            Log.d(TAG, "product ver:" + productVer);

            if (product.isEnable) {
                if (pkgName == null && topPkgVer == null) {
                    pkgName = product.productName;
                    topPkgVer = product.version;
                } else {
                    Log.d(TAG, "topPkgVer:" + topPkgVer);
                    Log.d(TAG, "productVer:" + productVer);
                    // Splits on literal dots. Each part must be a decimal integer, or
                    // Integer.parseInt throws NumberFormatException, which this method does not
                    // catch.
                    final String[] curVer = productVer.split("\\.");
                    final String[] topVer = topPkgVer.split("\\.");
                    // Only as many parts as the shorter version has are compared, so an extra
                    // trailing part never decides.
                    int compareSize = (topVer.length >= curVer.length) ? curVer.length : topVer.length;

                    // compare version parts from the most significant one
                    for (int j = 0; j < compareSize; j++){
                        Log.d(TAG, "curVer[" + j + "]=>" + curVer[j] + " topVer[" + j + "]=>" + topVer[j]);
                        int curPart = Integer.parseInt(curVer[j]);
                        int topPart = Integer.parseInt(topVer[j]);
                        // The first part that differs decides; equal parts move on to the next
                        // one.
                        if (curPart > topPart) {
                            // if top is older than the cur one, change top
                            pkgName = product.productName;
                            topPkgVer = productVer;
                            break;
                        }
                        if (curPart < topPart) {
                            break;
                        }
                    }
                }
            }

        }

        Log.d(TAG, "new top product:" + pkgName);
        return pkgName;
    }

    // list all data and for debug purpose
    final void printDebugLog() {

        // Logs only when both the owner and the top-version records exist.
        ProductInfo currVpnOwner = adapter.getVPNOwner();
        TmVPNVersionInfo tmVerTopInfo = adapter.getTopVersionProduct();

        if(currVpnOwner != null && tmVerTopInfo != null) {
            // debug log
            Log.d(TAG,  "###################################################################################");
            Log.d(TAG, "TOP Product:" + tmVerTopInfo.getPkg()+", version:" + tmVerTopInfo.getVersion());
            Log.d(TAG, "Product Owner:" + currVpnOwner.productName + ", version:" + currVpnOwner.version);
            Log.d(TAG,  "###################################################################################");
        }
    }

    // check if there is no owner before start service
    final boolean isOwnerIsEmpty() {
        // Whether the vpn_host table is empty decides in setVpnConnect whether the owner row is
        // inserted or updated.
        boolean isEmpty = false;
        isEmpty = adapter.checkTableEmpty("vpn_host");
        return  isEmpty;
    }

}
