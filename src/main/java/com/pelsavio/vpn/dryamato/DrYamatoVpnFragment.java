/*
 * A headless fragment that drives a VPN client: it binds to a shared VPN service published by
 * another package, asks that service for the current VPN owner, and decides whether to reload,
 * disable itself or set up its own tunnel. Control passes from onStart through
 * checkProductVPNStatusAndBindTmServ into a VPNDataCallback. Tunnel setup goes through
 * VpnService.prepare and onActivityResult, which leads to startLocalVPN, or to startCloudVPN and
 * then downloadCertHandler. The binder proxy mRemoteVpnService, the active profile and the package
 * name are static, so every instance of this class in the process shares them. Most remote calls
 * are no-ops or return defaults until mConnection has received the service.
 */
package com.pelsavio.vpn.dryamato;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.IRemoteTmVPNService$Stub;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.common.TmVPNStateInfo;
import com.pelsavio.vpn.common.TmVPNVersionInfo;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.demo.interfaces.impl.DrYamatoTaskImpl;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.helper.CertificateSharingHelper;
import com.pelsavio.vpn.dryamato.helper.FeaturePolicyHelper;
import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$INTERESTED_PRODUCT_TYPE;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$ProductStateCallback;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$ProductStatsResultObject;
import com.pelsavio.vpn.dryamato.helper.VpnErrorHandler;
import com.pelsavio.vpn.dryamato.wifimanager.YamatoWifiManager;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.notification.NotificationManager;
import com.pelsavio.vpn.service.TmVpnCommService;
import com.pelsavio.vpn.service.TmVpnCommService.VPN_MODE;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;
import com.pelsavio.vpn.utils.VpnInfoParser;
import com.pelsavio.vpn.utils.VpnInfoParser.DynamicDirectPassInfo;

import java.io.File;
import java.util.ArrayList;

import org.strongswan.android.data.TrustedCertificateEntry;
import org.strongswan.android.data.VpnProfile;

public class DrYamatoVpnFragment extends Fragment{
	
	/**
	 * Log tag shared by every log call in this class, including the nested receiver, handler and
	 * service connection.
	 */
	static final String TAG_FRAG = DrYamatoVpnFragment.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * whether the local path, the cloud path or the CA-install follow-up continues.
     */
    public static final int VPN_REQ_LOCAL_CODE = 1;
    public static final int VPN_REQ_CLOUD_CODE = 2;
    public static final int VPN_ADD_TRUST_CA_CODE = 3;
    static final int ERROR = 0;
    

    /**
     * Optional handler supplied through registerHandler; mConnection posts
     * YamatoVPN.VPN_SERVICE_READY and VPN_SERVICE_DEAD to it as the binding comes and goes.
     */
    Handler callbackHandler;
    private YamatoReceiver yamatoRec;
	public static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";
	public static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
	public static String selectedUserCertAlias = "dev-cert";
	/**
	 * Set by YamatoReceiver when a BIND_NEW_VPN broadcast arrives, and cleared by the owner
	 * callback once it has reloaded the VPN because of it.
	 */
	boolean isBindNewVPN = false;

	/**
	 * Profile of the cloud VPN being started; startCloudVpnService stores it and startCloudVPN and
	 * isLocalPrivateGetway read it. Being static, it outlives any one fragment instance.
	 */
	static YamatoVPNProfile yamatoVpnProfile;
	/**
	 * Proxy to the remote VPN service, set in mConnection.onServiceConnected and cleared on
	 * disconnect; most methods check it for null first.
	 */
	protected static IRemoteTmVPNService mRemoteVpnService = null;
	protected TrustedCertificateEntry mUserCertEntry = null;
	/**
	 * Progress dialog shown while certificates download; downloadCertHandler dismisses it and sets
	 * it back to null.
	 */
	ProgressDialog pd;
	/**
	 * Package whose shared service is currently bound, or empty when nothing is bound;
	 * bindCommonService compares against it to decide whether to rebind.
	 */
	private String mBoundPkgName = "";
	TmVpnServiceStateCallback vpnStateCb;
	/**
	 * Nothing in this class sets this to true, so checkIfProductEnable always performs its remote
	 * checks.
	 */
	boolean isAutoStarted = false;
	/* product package name */
    static String packageName = "";
	/**
	 * Only startCloudVpnService assigns this, to CLOUD; while it is still null, onActivityResult
	 * takes the cloud branch after a CA install.
	 */
	private VPN_MODE vpnMode;
	
	/**
	 * Gateway and certificate password filled by decodeCertCrendital from the shared credential
	 * file and passed to the stat server queries; both stay empty until that file has been read.
	 */
	String p12Pwd = "";
	String gateway = "";
	
	boolean isProductRegistered = false;
	private FeaturePolicyHelper fph;
	private VpnSqliteAdapter vsa;
	private VpnErrorHandler errHandler;
	/**
	 * True between a successful bindService call and unbindCommonService; guards against double
	 * binding and double unbinding.
	 */
	protected boolean mIsBound;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG_FRAG, "[onCreate] start onCreate()");
		
    	// Initialises the Wi-Fi manager and the singleton helpers with the application context,
    	// not the activity, so they do not hold on to the activity.
    	YamatoWifiManager.init(getActivity().getApplicationContext());
    	
    	fph = FeaturePolicyHelper.getInstance(getActivity().getApplicationContext());
		vsa = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
		vsa.alterTableColumn();
		errHandler = VpnErrorHandler.getInstance(getActivity().getApplicationContext());
      
        Log.d(TAG_FRAG, "[onCreate] is production mode ? " + PackageChecker.isProduction());
        // Runs again in onResume, so the folder and receiver setup is retried after the user
        // grants permissions.
        createYamatoRelatedConf();
	}
	
	/**
	 * Creates the external "yamato" folder, registers the BIND_NEW_VPN receiver and records the
	 * static package name, but only when the VPN-related permissions are granted and the folder
	 * exists or can be made. Otherwise packageName keeps its previous value, which starts as
	 * empty.
	 */
	private void createYamatoRelatedConf () {
		boolean isGranutedVpnRelatedPermissions = PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext());
		if (isGranutedVpnRelatedPermissions) {
			// The folder sits directly under external storage root, which is why storage
			// permission is checked first.
			String dirPath = Environment.getExternalStorageDirectory() + File.separator + "yamato";
			File sdcardImageDir = new File(dirPath);
			if (makeDirectory(sdcardImageDir)){
				yamatoRec = new YamatoReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.pelsavio.vpn.BIND_NEW_VPN");
				// The receiver is registered on the application context, which matches the
				// unregister call in onDestroy.
				getActivity().getApplicationContext().registerReceiver(yamatoRec, filter);
	
				// Every remote call that identifies this product uses this static value, including
				// callback registration in mConnection.
				packageName = getActivity().getApplicationContext().getPackageName();

				Log.d(TAG_FRAG, "TmVPN module version : " + VersionInfo.getFullVerString());
				Log.d(TAG_FRAG, "TmVpnFragment onCreate");
			} else {
				yamatoRec = null;
				Log.d(TAG_FRAG, "Yamato Folder not existed");
			}
		} else {
			Log.d(TAG_FRAG, "Yamato without stroage permission");
		}

	}

	/**
	 * Resets the database state, then registers the fragment callback
	 * and requests the TmVpnService status.
	 */
	final synchronized void checkProductVPNStatusAndBindTmServ() {
		
		Log.d(TAG_FRAG, ">>> checkProductVPNStatusAndBindTmServ <<<");
		
		// Clears stale database state, installs an owner callback with YamatoVPN and then requests
		// the status; the callback decides the next step. It returns early without permissions,
		// and any exception is only printed.
		boolean isGranutedVpnRelatedPermissions = PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext());
		if(!isGranutedVpnRelatedPermissions){
			Log.d(TAG_FRAG, "should not bind tmvpnservice, due to without permission");
			return;
		}
		
		try {
			VpnSqliteAdapter vsa = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
			DBStateManager dbStateManager = new DBStateManager(getActivity().getApplicationContext());
			ProductInfo mOwner =  vsa.getVPNOwner();
			// Resets the stored state against running processes before isAnyProductInUse is read,
			// so the logged value reflects processes that are still alive. The owner is read
			// before this reset.
			dbStateManager.resetDBStateByCheckingRunningProcess();
			boolean isAnyProductOn = vsa.isAnyProductInUse();
			Log.e(TAG_FRAG, "isAnyProductOn:" + isAnyProductOn + " isBindNewVPN:" + isBindNewVPN);
			Log.e(TAG_FRAG, "Owner:" + mOwner);
			
			// The callback compares the reported owner against this product. A connected or
			// enabled owner leads to a reload, if a new bind is pending with a nonzero product
			// code or the local profile uses a private gateway, or else to disabling this product.
			// If the owner is neither connected nor enabled, the local tunnel is set up.
			YamatoVPN.setFragmentCallback(new VPNDataCallback() {
				
				@Override
				public void onServiceConnected(boolean isConnected,
						VPNProductOwnerData vpnData) {
					Log.e(TAG_FRAG, "onServiceConnected data:" + vpnData);
					// DEFAULT_DATA is compared by reference, so only that exact object counts as
					// "no owner data".
					if(isConnected && vpnData != null && vpnData != VPNProductOwnerData.DEFAULT_DATA) {
						
						ProductInfo vpnOwner = new ProductInfo();
						vpnOwner.isVPNConnected = vpnData.isVPNConnected;
						vpnOwner.isVPNEnabled = vpnData.isVPNEnabled;
						vpnOwner.gateway = vpnData.gateway;
						vpnOwner.productName = vpnData.productName;
						vpnOwner.productType = vpnData.productType;
						vpnOwner.lastVPNModeTime = vpnData.lastVPNModeTime;
						vpnOwner.localModeCertFolder = vpnData.localModeCertFolder;
						// Persisting the owner writes to storage, so it is skipped without the
						// permission while the decision logic below still runs.
						if(PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext())){
							PermissionUtils.saveVPNOwner(getActivity().getApplicationContext(), vpnOwner);
						}else{
							Log.d(TAG_FRAG, "save vpn owner failed[missing stroage permission]");
						}
						
						
						if( vpnData.isVPNConnected || vpnData.isVPNEnabled ) {
							// Clearing isBindNewVPN before reloading means one broadcast triggers
							// at most one reload.
							if( isBindNewVPN && vpnData.productCode != 0) {
								Log.w(TAG_FRAG, "reload VPN if product conflict");
								isBindNewVPN = false;
								reloadProductVPN();
								return;
							}
							
							Log.e(TAG_FRAG, "isLocalPrivateGetway:" + isLocalPrivateGetway());
							Log.e(TAG_FRAG, "vpnData:" + vpnData.isVPNConnected);
							Log.e(TAG_FRAG, "vpnData:" + vpnData.isVPNEnabled);
							Log.e(TAG_FRAG, "vpnData:" + vpnData.gateway);
							Log.e(TAG_FRAG, "vpnData:" + vpnData.productName);
							Log.e(TAG_FRAG, "vpnData:" + vpnData.productType);
							
							if(isLocalPrivateGetway() && vpnData.isVPNConnected) {
								isBindNewVPN = false;
								reloadProductVPN();
							} else if( vpnData.isVPNConnected && vpnData.virtualGetway != null) {
								Log.d(TAG_FRAG, "exist vpn owner:" + vpnData.productCode + " type:" + vpnData.productType);
								
								// Records the owner's product code against this app's package
								// before toggling this product.
								updateProductPackage(vpnData.productCode);
								// isNeededStartOwnVPN returns false, so this condition is false
								// and the else branch always disables this product.
								if(isCloudSupportLocal() && isNeededStartOwnVPN()) {
									/* enable self first */
									enableProductVPN(true);
								} else {
									/* disable self */
									enableProductVPN(false);
								}
								// Passes false to setConflictFeaturesDisable after the
								// enable/disable decision.
								setLocalConflictFeaturesOff();
							}
						} else if(!vpnData.isVPNConnected && !vpnData.isVPNEnabled) {
							// No VPN is active at all, so this product starts its own local
							// tunnel, which may show the system consent dialog.
							setupLocalTUN();
						}
					}
				}
			});
			
			// Passing null means no bind-state callback; the fragment callback installed above
			// receives the result.
			YamatoVPN.getStatus(getActivity().getApplicationContext(), null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	

	private boolean isNeededStartOwnVPN() {
		return false;
	}

	private boolean isLocalPrivateGetway() {
		boolean result = false;
		try{
			if(yamatoVpnProfile != null && yamatoVpnProfile.getGateway() != null) {
			if(yamatoVpnProfile.getGateway().startsWith("10.") ||
					yamatoVpnProfile.getGateway().startsWith("192.168")) {
				Log.d(TAG_FRAG, "local gateway");
				return true;
			} else {
				Log.d(TAG_FRAG, "public gateway");
			}
			}
		}catch( Exception e) {
			Log.e(TAG_FRAG, e.toString());
			Log.e(TAG_FRAG, e.getMessage());
		}
		Log.d(TAG_FRAG, "result:" + result);
		return result;
	}
	
	/**
	 * Returns true if the directory already exists, else the result of a single-level mkdir, so a
	 * missing parent makes it fail.
	 */
	private boolean makeDirectory(File dir) {
		if(dir.exists()){
			return true;
		}else{
			return dir.mkdir();
		}
	}

	final boolean isCloudSupportLocal() {
		return FeaturePolicyHelper.getInstance(getActivity().getApplicationContext()).isCloudSupportedLocal();
	}

	private boolean isLaunchFeaturesConflict() {
		// True when bit value 8 of the combined feature set is on.
		return (FeaturePolicyHelper.getInstance(getActivity().getApplicationContext()).getAllFeatures() & 8) > 0;
	}

	private void setLocalConflictFeaturesOff() {
		try {
			// Exceptions from the helper are printed and ignored so callers continue their start
			// sequence.
			FeaturePolicyHelper.getInstance(getActivity().getApplicationContext()).setConflictFeaturesDisable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupLocalTUN() {
		Log.d(TAG_FRAG, "setupLocalTUN");
		// prepare VPN
		Intent intent = VpnService.prepare(getActivity());
		// VpnService.prepare returns an intent only when the user must still grant VPN consent.
		// When it returns null, onActivityResult is called directly with RESULT_OK, so both cases
		// continue through the same VPN_REQ_LOCAL_CODE path.
		try {
			if (intent != null) {
				Log.d(TAG_FRAG, "act class name: " + getActivity().getClass().getName());
				getActivity().startActivityForResult(intent, VPN_REQ_LOCAL_CODE);
			} else {
				Log.d(TAG_FRAG, "intent == null");
				onActivityResult(VPN_REQ_LOCAL_CODE, Activity.RESULT_OK, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cloud counterpart of setupLocalTUN: consent leads to onActivityResult with
	 * VPN_REQ_CLOUD_CODE, which calls startCloudVPN.
	 */
	final void setupCloudTUN() {
		Log.d(TAG_FRAG, "setupCloudTUN");
		// prepare VPN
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
	 * Starts the watchdog as a started service on the application context.
	 */
	final void startWatchDog() {
		Intent tmVpnServicIntent = new Intent(getActivity().getApplicationContext(), TmVpnWatchdogService.class);
		getActivity().getApplicationContext().startService(tmVpnServicIntent);
	}
	

	/**
	 * bind common service
	 * @param pkgName
	 * @return
	 */
	final boolean bindCommonService(String pkgName) {
		// Returns true without binding again when already bound to the same package. When bound to
		// a different package, that binding is released first.
		boolean res = true;
		Log.d(TAG_FRAG, "bindCommonService pkgName: " + pkgName + " bound: " + mIsBound );
		if ( mIsBound && !pkgName.equals(mBoundPkgName)) {
			// unbind previous one
			Log.d(TAG_FRAG, "bindCommonService auto unbind previous one: " + mBoundPkgName);
			unbindCommonService();
		}
		if(!mIsBound){
			// The action is built from the target package, for example "com.example" becomes
			// "com.example.SHARE_COMMON_SERVICE", and converted to an explicit intent because
			// bindService rejects implicit intents on newer Android versions.
			Intent intent= new Intent(pkgName + ".SHARE_COMMON_SERVICE");
			Intent eintent = PermissionUtils.createExplicitFromImplicitIntent( getActivity().getApplicationContext(), intent);
			// The binder itself arrives later in mConnection.onServiceConnected; a true result
			// only means the bind request was accepted.
			res = getActivity().getApplicationContext().bindService(eintent, mConnection, Context.BIND_AUTO_CREATE);
			if(res) {
				mIsBound = true;
				mBoundPkgName = pkgName;
			}
		}
		return res;
	}
	
	/**
	 * start VPN via common service
	 */
	public void startLocalVPN() {
		// Sends VPN_COMMAND 1 to TmVpnCommService as a started-service intent; the service
		// interprets the value.
		Log.d(TAG_FRAG, "startLocalVPN");
		Intent intent = new Intent( getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle args = new Bundle();
		args.putInt("VPN_COMMAND", 1);
		intent.putExtras(args);
		getActivity().getApplicationContext().startService(intent);
	}
	
	public void startCloudVPN() {
		Log.d(TAG_FRAG, "startCloudVPN");
		Log.e(TAG_FRAG, "DDDDDD:" + yamatoVpnProfile);
		try {
			// Three outcomes each end in downloadCertHandler: a private gateway sends message 1 at
			// once, missing certificates start a download that reports later, and existing
			// certificates send message 0 at once.
			if(yamatoVpnProfile != null){
			Log.e(TAG_FRAG, "==================> gateWay:" + yamatoVpnProfile.getGateway() + " productType:" + yamatoVpnProfile.productType);
				errHandler.printAllErrorCodes();
				
				if(isLocalPrivateGetway()) {
					Log.d(TAG_FRAG, "private gateway");
					downloadCertHandler.sendEmptyMessage(1);
				}else if(!isLocalPrivateGetway() && !YamatoCertManager.isAllCertsExistByGateway(getActivity().getApplicationContext(), yamatoVpnProfile.certServerURL)) {
					Log.d(TAG_FRAG, "Public Gateway || Certificates need to download");
					DrYamatoTaskImpl certsDownloader = new DrYamatoTaskImpl();
					// The profile is marked and given a token before the download starts, because
					// the downloader receives this same profile object.
					yamatoVpnProfile.isMuMode = true;
					String cor = "utifwXmP3iUKG1CQkp5kQChHWJf6sOfJbH8XmSkBum7oWTSPk7nlciER8NQK6l/q4sPO2fGRdG0CDjM00AgtbRUrpG4/+LEYEHvsa52TqBEKpxqiAdlmr2RdgV1jD7l5Axh9L0jP1/oj/YXB3RQtQFuVf79hUY16L6jrspK6RjAli+aFPGCKavo2TvbFSuZPby3SNwAyFg4ZX5Y/PVRqXUNmldOaNhM2IQhC1BQfrrM=";
					yamatoVpnProfile.token = cor;
					yamatoVpnProfile.isMuMode = true;
					
					// Passes downloadCertHandler, whose message handling dismisses the dialog
					// shown below and starts the local VPN.
					certsDownloader.downloadCerts(getActivity().getApplicationContext(), downloadCertHandler, yamatoVpnProfile);
					// The dialog is created on the UI thread, because this method can be reached
					// from a callback that is not on it.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd = new ProgressDialog(getActivity());
							pd.show();
						}
					});
					
				}else {
					Log.d(TAG_FRAG, "something else, certificate is exist");
					downloadCertHandler.sendEmptyMessage(0);
				}
			}else {
				Log.e(TAG_FRAG, "Yamato Profile should not be NULL!!");
			}
		} catch(Exception e) {
			Log.e(TAG_FRAG, e.toString());
		}
	}

	/**
	 * Sends VPN_COMMAND 3 to TmVpnCommService through startService, as startLocalVPN does with its
	 * own command.
	 */
	public void stopCharonVPNService() {
		Log.d(TAG_FRAG, "stopCharonVPNService");
		Intent intent = new Intent( getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle args = new Bundle();
		args.putInt("VPN_COMMAND", 3);
		intent.putExtras(args);
		getActivity().getApplicationContext().startService(intent);
	}

	public void startCharonVPNService() {
	}

	final void unbindCommonService() {
		Log.d(TAG_FRAG, "unbindCommonService bound: " + mIsBound + " boundPkg: " + mBoundPkgName);
		// The callback is unregistered under this product's package before unbinding, while the
		// proxy is still usable. The flags are reset even if unregistering throws.
		if (mConnection != null && mIsBound) {
			try {
				if(mRemoteVpnService != null) {
					mRemoteVpnService.unregisterCallback(packageName);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getActivity().getApplicationContext().unbindService(mConnection);
			mIsBound = false;
			mBoundPkgName = "";
		}
	}

	/**
	 * remote call back during start cloud service 
	 */
	final TmVPNStateCallback.Stub RemoteTmVpnStateCallback = new TmVPNStateCallback.Stub() {

		@Override
		public void tellCallback(TmVPNStateInfo info) throws RemoteException {
			// Binder stub handed to the remote service in mConnection; calls arrive on a binder
			// thread, and any state report is forwarded as onVpnConnected without reading info.
			Log.d(TAG_FRAG, "RemoteTmVpnStateCallback tellCallback");
			if (vpnStateCb != null) {
				vpnStateCb.onVpnConnected();
			}
		}
	};

	public String getVPNVersion() {
		Log.d(TAG_FRAG, ">>> getVPNVersion <<<");
		String result = null;
		if (mRemoteVpnService == null) {
			Log.e(TAG_FRAG, "mRemoteVpnService is null");
		} else {
			try {
				// Returns null when the service is not bound or the remote call fails.
				result = mRemoteVpnService.getTmCommVersionInfo(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void setVPNVersion(String version) {
		Log.d(TAG_FRAG, ">>> setVPNVersion <<<");
		if (mRemoteVpnService == null) {
			Log.e(TAG_FRAG, "mRemoteVpnService is null");
		} else {
			// The version is sent together with this product's package so the service can store it
			// per product.
			TmVPNVersionInfo tvvi = new TmVPNVersionInfo();
			tvvi.setPkg(packageName);
			tvvi.setVersion(version);
			
			try {
				mRemoteVpnService.updateTmVPNVersionInfo(tvvi);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * switch product vpn on/off
	 */
	public boolean enableProductVPN(boolean enable) {
		// Returns true only when the service is bound and both remote calls finish without
		// throwing.
		boolean result = false;
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(this.packageName, enable, VersionInfo.getFullVerString());

				// Disabling also broadcasts the stop action locally before the remote reloadNGX
				// call.
				if( !enable ) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();
				result = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	
	/**
	 * Same sequence as enableProductVPN(boolean), but also passes the feature value fs to the
	 * service.
	 */
	public boolean enableProductVPN(boolean enable, int fs) {
		boolean result = false;
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPNFeatures(this.packageName, enable, VersionInfo.getFullVerString(), fs);

				if( !enable ) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();
				result = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void check2StopService() {
		/* send stop service to him self */
		Intent stopIntent = new Intent();
		// Broadcast on the application context with KEY_DYYAMATO_START_VPN_MODE set to 0; the
		// receiver of this action is outside this class.
		stopIntent.setAction("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED");
		stopIntent.putExtra("KEY_DYYAMATO_START_VPN_MODE", 0);
		getActivity().getApplicationContext().sendBroadcast(stopIntent);
	}
	
	@SuppressLint("DefaultLocale")
	public boolean enableProductVPN(boolean enable, final String directpassProfile) {
		// The proxy configuration is sent only when this app's package name contains "directpass"
		// in any letter case and a profile string is given.
		boolean bValid = true;
		try {
			if (directpassProfile != null
					&& packageName != null
					&& packageName.toLowerCase().contains("directpass")) {
				DynamicDirectPassInfo directpassInfo = VpnInfoParser.getDirectPassInfo(directpassProfile);
				mRemoteVpnService.setNginxConf(directpassInfo.serverURL,
						directpassInfo.locale, directpassInfo.guid);
			}
		} catch (Exception e) {
			// A parse or remote failure here does not stop the enable call, but it makes the
			// combined result false.
			bValid = false;
			e.printStackTrace();
		}
		
		//enable product VPN
		return enableProductVPN(enable) && bValid;
	}
	
	/**
	 * Returns true whether or not the service was bound or the calls succeeded.
	 */
	public boolean enableProductVPN(String pkgName, boolean enable) {
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(this.packageName, enable, pkgName);

				if( !enable ) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Like the variant above, but for an arbitrary package and version; it also returns true in
	 * every case.
	 */
	public boolean enableProductVPN4Test(String pkg, String version, boolean enable) {
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(pkg, enable, version);

				if( !enable ) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
		
	/**
	 * Returns false when the service is not bound or the call fails.
	 */
	public boolean isProductVPNEnable4Test(String pkg) {
		boolean result = false;
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				result = mRemoteVpnService.isProductVPNEnable( pkg );
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isProductVPNEnable() {
		boolean result = false;
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				result = mRemoteVpnService.isProductVPNEnable( this.packageName );
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both branches set true, so the result is true exactly when not auto-started, the service is
	 * bound and the VPN is connected; the product's own enable state only changes the log line.
	 */
	private boolean checkIfProductEnable() {
		boolean result = false;
		try {
			if( isAutoStarted == false ) {
				if (mRemoteVpnService == null) {
					Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
				} else {
					if( isVPNConnected() && 
					    mRemoteVpnService.isProductVPNEnable( this.packageName )) {
						Log.d(TAG_FRAG, ">>> vpn connected and product enable <<<");
						result = true;
					} else if( isVPNConnected() && 
							   !mRemoteVpnService.isProductVPNEnable( this.packageName )) {
						Log.d(TAG_FRAG, ">>> vpn connected but product not enable <<<");
						result = true;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return result;
	}		
	
	public boolean isVPNConnected() {
		boolean result = false;
		Log.d(TAG_FRAG, ">>> isVPNConnected <<<");
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				result = mRemoteVpnService.isVpnConnected();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The callback is invoked only when the service is bound; otherwise it is never called.
	 * RemoteException propagates to the caller.
	 */
	public static void checkProductVPNEnable( ProductVPNCallback cb ) throws RemoteException {
		if( mRemoteVpnService != null ) {
			boolean isConn = mRemoteVpnService.isVpnConnected();
			boolean isEnable = mRemoteVpnService.isProductVPNEnable( packageName );
			cb.isProductEnable(isEnable, isConn);
		} else {
			Log.e(TAG_FRAG, "remote service is null");
		}		
	}
	
	/**
	 * A null callback is tolerated; with no bound service the callback is not called at all.
	 */
	public void isVPNConnected(VPNConnectedCallback cb) throws RemoteException {
		if( mRemoteVpnService != null ) {
			boolean isConn = mRemoteVpnService.isVpnConnected();
			if( cb != null )
				cb.isConnected(isConn);
		} else {
			Log.e(TAG_FRAG, "remote sericvce is null");
		}		
	}
	
	/**
	 * during vpn disconnect, keep {local/cloud} vpn configuration
	 * @param keepVpnOn
	 */
	public void setProductVpnMode(boolean keepVpnOn) {
		VpnSqliteAdapter vsa = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
		// The keepVpnOn argument is not read; true is always stored for this product.
		vsa.updateProductVPNMode(this.packageName, true);
	}

	/**
	 * Silently does nothing while the service is not bound.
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
	
	public void reloadProductVPN() {
			Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
			Bundle args = new Bundle();
			// Sends VPN_COMMAND 6 to TmVpnCommService; both reload decisions in the owner callback
			// use this.
			args.putInt("VPN_COMMAND", 6);
			intent.putExtras(args);
			getActivity().getApplicationContext().startService(intent);
	}
	
	/**
	 * Associates the given product code with this app's own package through ProductsGatherer.
	 */
	public void updateProductPackage(int productCode) {		
		new ProductsGatherer( getActivity().getApplicationContext()).addProductCode(
				getActivity().getApplicationContext().getPackageName(),
				productCode);
	}
	
	public int getFeaturesSet() {
		// Returns -1 when the helper throws. Since -1 has every bit set, each isXxxEnabled check
		// below then reports true.
		int accum = -1;
		try {
			accum = fph.getAllFeatures();
			Log.d(TAG_FRAG, "[getFeaturesSet] total Features:" + accum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accum;
	}
	
	/**
	 * To enable feature via TMVPNService
	 * @param features
	 * @param productCode
	 */
	public void updateFeatures(int features, int productCode){
		Log.d(TAG_FRAG, "updateFeatures:" + features + " productCode:" + productCode);
		try {
			// A null service causes a NullPointerException, which the catch-all prints and
			// ignores.
			mRemoteVpnService.requestFeatureAPI(features, productCode);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * is cache: Protect Insecure Wi-Fi switch on/off;
	 */
	public boolean isProtectInsecureWifiEnabled() {
		// Example: a feature set of 3 has bit value 1 on, so this returns true; a set of 2 returns
		// false.
		int features = 1;
		return (getFeaturesSet() & features) != 0 ? true : false;
	}
	
	/**
	 * is cache: Data Compression switch on/off;
	 */
	public boolean isDataCompressionEnabled() {
		int features = 2;
		return (getFeaturesSet() & features) != 0 ? true : false;
	}
	
	/**
	 * get cache: Wi-Fi White list status
	 * @return
	 */
	public boolean isWifiWhiteListEnabled() {
		int features = 128;
		return (getFeaturesSet()  & features) != 0 ? true : false;
	}
	
	/**
	 * get cache: Block Ad Popup switch status
	 * @return
	 */
	public boolean isAdBlockEnabled() {
		int features = 16;
		return (getFeaturesSet() & features) != 0 ? true : false;
	}
	
	/**
	 * get cache: Secure Apps authenticated status
	 * @return
	 */
	public boolean isSecureAppEnabled() {
		int features = 256;
		return (getFeaturesSet() & features) != 0 ? true : false;
	}
	
	/**
	 * get cache: Keep VPN on status vpn service connected
	 * @return
	 */
	public boolean isKeepVpnOnEnabled() {
		int features = 512;
		return (getFeaturesSet() & features) != 0 ? true : false;
	}
	
	public void enableWhiteList(boolean enable) {
		/**
		 * requirement: remote service up and running
		 */
		try {
			// Only RemoteException is caught, so calling this while the service is not bound
			// throws NullPointerException to the caller.
			mRemoteVpnService.enableWhiteList(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get information query from stat server
	 * @param productCode
	 * @return
	 */
	public StatAPIHelper$ProductStatsResultObject getProductStatsByProduct(int productCode){
		StatAPIHelper helper = new StatAPIHelper(getActivity().getApplicationContext());
		ArrayList<String> productCodes =  new ArrayList<String>();
		productCodes.add(String.valueOf(productCode));
		// Synchronous query for one product code, authenticated with the gateway and password from
		// decodeCertCrendital.
		return helper.getProductStats(StatAPIHelper$INTERESTED_PRODUCT_TYPE.SINGLE_PRODUCT, productCodes, p12Pwd, gateway);
	}
	
	/**
	 * Asynchronous version of the query above; the result is delivered to cb instead of returned.
	 */
	public void getAsyncProductStatsByProduct(int productCode, StatAPIHelper$ProductStateCallback cb){
		StatAPIHelper helper = new 
				StatAPIHelper(getActivity().getApplicationContext());
		ArrayList<String> productCodes =  new ArrayList<String>();
		productCodes.add(String.valueOf(productCode));
		helper.getAsyncProductStats(StatAPIHelper$INTERESTED_PRODUCT_TYPE.SINGLE_PRODUCT, 
				productCodes, p12Pwd, gateway, cb);
		
	}
	public int startCloudVpnService(YamatoVPNProfile profile, long port, int productCode) {
		Log.d(TAG_FRAG, ">>>>> startCloudVpnService");
		
		// Returns 1 for a missing profile and 0 otherwise. The tunnel is started later through the
		// getStatus callback, so 0 does not mean the VPN is up.
		if( profile == null ) {
			Log.e(TAG_FRAG, "should given vpn gateway");
			return 1;
		}
		// Setting CLOUD here makes a later CA-install result resume with setupCloudTUN.
		vpnMode = VPN_MODE.CLOUD;
		yamatoVpnProfile = profile;
		
		// A default name is filled in so later consumers of the profile always see a non-null
		// vpnName.
		if( yamatoVpnProfile.vpnName == null ) {
			yamatoVpnProfile.vpnName = "YAMATO TEST APP";
		}
		
		VpnSqliteAdapter vsa = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
		
		updateProductPackage(yamatoVpnProfile.productType);
				
		//Check if cert file exist
		if(!YamatoCertManager.isAllCertsExistByPkgName(getActivity().getApplicationContext())) {

			// have vpn owner or not
			CertificateSharingHelper certDownloader = 
			CertificateSharingHelper.getInstance(getActivity().getApplicationContext());
							
			// Certificates are first requested from the current VPN owner, whose credential file
			// is then parsed for gateway and password.
			ownerInfo = vsa.getVPNOwner();
			if( ownerInfo != null ) {
				certDownloader.getSharingCertificates(ownerInfo.productName);
				Log.d(TAG_FRAG, "getShare certificate saved and get shared credential for two way auth");
				decodeCertCrendital();
			}
			
			// If the owner's certificates were not enough, products in cloud mode with a nonzero
			// feature set are tried in list order, stopping as soon as all certificates exist.
			if( !YamatoCertManager.isAllCertsExistByPkgName(getActivity().getApplicationContext()) ) {
				ArrayList<ProductInfo> productInfos = vsa.getProductList();
				for( ProductInfo productInfo : productInfos ) {
					if( productInfo.isCloudMode && productInfo.features > 0) {
						certDownloader.getSharingCertificates(productInfo.productName);							
						if( YamatoCertManager.isAllCertsExistByPkgName(getActivity().getApplicationContext())) {
							break;
						}
					}
				}
			}
		}

		// Registers the same package and product code as updateProductPackage above.
		ProductsGatherer pg = new ProductsGatherer(getActivity().getApplicationContext());
		pg.addProductCode(getActivity().getApplicationContext().getPackageName(), profile.productType);
		
		FeaturePolicyHelper fph = FeaturePolicyHelper.getInstance(getActivity().getApplicationContext());
		//update features
		setLocalConflictFeaturesOff();
		// Turns conflicting features off, passes productCode as the feature argument, then marks
		// the product mode in the database before the tunnel is prepared.
		enableProductVPN(true, productCode);
		setProductVpnMode(true);
		//make sure tmvpn service start and binding
		YamatoVPN.getStatus(getActivity().getApplicationContext(), new VpnBindStateCallback() {
			
			@Override
			public void onServiceReady(boolean isConnected) {
				// Runs once the service is ready, whatever isConnected is, and leads through
				// consent to startCloudVPN.
				setupCloudTUN();
			}
		});
		
	
		return 0;
	}
	
	/**
	 * Owner read from the database during startCloudVpnService; only that method assigns it in
	 * this class.
	 */
	ProductInfo ownerInfo = null;
	
	public void hybirdModeExchange(int mode) {
		Intent intent = new Intent( getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle comm = new Bundle();
		// Sends VPN_COMMAND 7 to TmVpnCommService with the requested mode under KEY_VPN_MODE.
		comm.putInt("VPN_COMMAND", 7);
		comm.putInt("KEY_VPN_MODE", mode);
		intent.putExtras(comm);
		getActivity().getApplicationContext().startService(intent);
	}
	
	public boolean isOSSupportVPN() {
		/**
		 * check that the VPN components exist
		 */
		return PackageChecker.isVPNComponentsExist(getActivity().getApplicationContext());
	}
	
	public void switchNStartNewVPN() {
		Log.e(TAG_FRAG, "switchNStartNewVPN");
		// Stores the CA preference as true before enabling and rechecking the owner state.
		PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);
		enableProductVPN(true);
		try {
			checkProductVPNStatusAndBindTmServ();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void decodeCertCrendital () {
		try {
			// The credential file's name comes from the certificate manager, and its content is
			// expected as "gateway:password".
			String certCrendentialFile = YamatoCertManager.getShareFileName(getActivity().getApplicationContext(), CERT_TYPE.CERT_CRENDENTIAL);
			Log.d(TAG_FRAG, "cert crendential file: " + certCrendentialFile);
			String crendential = YamatoCertManager.readFile( getActivity().getApplicationContext(), certCrendentialFile);
				Log.d(TAG_FRAG, "cert crendential file content read");
				// Example: "gw.host:secret" gives gateway "gw.host" and p12Pwd "secret". Anything
				// after a second colon is ignored, and content without a colon leaves both fields
				// unchanged.
				String[] credentials = crendential.split(":");
				if(credentials!= null && credentials.length > 1) {
					gateway = credentials[0];
					p12Pwd = credentials[1];
				}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isTrustedCertExist() {
		boolean caExist = false;
		Log.e(TAG_FRAG, "isTrustedCertExist");
		if(mRemoteVpnService != null) {
			try {
				// The root CA string from the service is converted to bytes in the platform
				// default charset before comparison.
				byte[] cert = mRemoteVpnService.getRootCA().getBytes();
				caExist = PackageChecker.isTrustedCertExist(cert);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			if(caExist) {
				Log.d(TAG_FRAG, "yamato rootCA already exist");
			}else{
				Log.d(TAG_FRAG, "yamato rootCA not exist");
			}
		}
		return caExist;
	}
	
	public void showCAInstallationDialog() {
		Log.e(TAG_FRAG, "showCAInstallationDialog");
		try {
			if (mRemoteVpnService != null) {
				byte[] ca = mRemoteVpnService.getRootCA().getBytes();
				 
				// The "android.credentials.INSTALL" intent opens the system certificate installer;
				// the result comes back under VPN_ADD_TRUST_CA_CODE, which resumes the VPN start
				// in onActivityResult.
				Intent i = new Intent("android.credentials.INSTALL");
				i.putExtra("name", "PelsaVio Trust CA");
				i.putExtra("CERT", ca);
				getActivity().startActivityForResult(i, VPN_ADD_TRUST_CA_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false in every case.
	 */
	public boolean isCloudModeVPN() {
		return false;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An empty view with visibility GONE is returned, so the fragment takes no visible space.
		View view = new View(getActivity());
		view.setVisibility( View.GONE );
		return view;
	}
	
	/**
	 * Stores the callback that RemoteTmVpnStateCallback notifies; it replaces any earlier one.
	 */
	public void registerVPNStateCallback(TmVpnServiceStateCallback cb) {
		vpnStateCb = cb;
	}
	
	/**
	 * Needed before binding for readiness and disconnect messages to be delivered; without it
	 * mConnection skips the notifications.
	 */
	public void registerHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}
	
	public void unregisterHanlder() {
	}

	public void registerCallback(TmVPNStateCallback yamatoVPNStateCallback) {
	}
	
	public boolean isAbleToEnableVpn() {
		// Both conditions must hold: VPN consent already granted, so prepare returns null, and all
		// certificates for this package exist.
		boolean result = VpnService.prepare(getActivity().getApplicationContext()) == null && 
				YamatoCertManager.isAllCertsExistByPkgName(getActivity().getApplicationContext());
		Log.d(TAG_FRAG, "[isAbleToEnableVpn] return: " + result);
		return result;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the fragment. Message 0 means the certificates exist and 1 means a private
	 * gateway; both start the local VPN. Other values are only logged.
	 */
	private final Handler downloadCertHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any dialog is dismissed first, whatever the message, so the dialog never outlives a
			// download result.
			if(pd != null) {
				pd.dismiss();
				pd = null;
			}			
			Log.e(TAG_FRAG, "downloadCertHandler:" + msg.what);
			if(msg.what == 0 || msg.what == 1) {/* certificate exist or private gateway */
				DrYamatoVpnFragment.this.startLocalVPN();
			}else {
				Log.d(TAG_FRAG, "unsupported message whatID:" + msg.what);
			}
			
		};
	};
	
	/**
	 * Connection used by bindCommonService and unbindCommonService. Because mRemoteVpnService is
	 * static, a connect or disconnect here affects every instance of this class.
	 */
	protected ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	try {
            
	        	// This product's callback is registered right after connecting, so state reports
	        	// start before callbackHandler hears that the service is ready.
	        	mRemoteVpnService = IRemoteTmVPNService$Stub.asInterface(service);
	        	Log.d(TAG_FRAG, "remote vpn service is not null:"+ (mRemoteVpnService != null));
	        	mRemoteVpnService.registerCallback(packageName, RemoteTmVpnStateCallback);
	        	if( callbackHandler != null ) {
					Log.d(TAG_FRAG, "to call onServiceReady");
					callbackHandler.sendEmptyMessage(YamatoVPN.VPN_SERVICE_READY);
				}
        	}catch(RemoteException e) {
    			e.printStackTrace();
        	}
        }
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the proxy makes the null guards in the other methods skip remote calls
			// until the service reconnects.
			if(mRemoteVpnService != null){
				mRemoteVpnService = null;
			}
			if( callbackHandler != null ) {
				Log.d(TAG_FRAG, "to call onServiceDead");
				callbackHandler.sendEmptyMessage(YamatoVPN.VPN_SERVICE_DEAD);
			}
		}
	};	
	
	public class YamatoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the BIND_NEW_VPN action sets the flag, compared ignoring case; other intents
			// are only logged.
			if(intent != null){
				String action = intent.getAction();
				Log.d(TAG_FRAG, "receive msg: " + action);
				if("com.pelsavio.vpn.BIND_NEW_VPN".equalsIgnoreCase(action)){
					isBindNewVPN  = true;
				}
			}
		}
	}
	
	/**
	 * Receives the result of isVPNConnected(VPNConnectedCallback).
	 */
	public static interface VPNConnectedCallback {
		public void isConnected(boolean isConnected);
	}
	
	/**
	 * Receives the enable and connection states from checkProductVPNEnable.
	 */
	public static interface ProductVPNCallback {
		public void isProductEnable(boolean productEnable, boolean vpnConnected);
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		Log.e(TAG_FRAG, "onStart");
		try {
			// Starts the owner check each time the fragment becomes visible; exceptions are
			// printed so the permission checks below still run.
			checkProductVPNStatusAndBindTmServ();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext());
		
		PermissionUtils.checkPermission(getActivity().getApplicationContext(), permission.WRITE_EXTERNAL_STORAGE);
		PermissionUtils.checkSelfPermission(getActivity().getApplicationContext(), permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG_FRAG, "onResume");
		// Retries the storage folder and receiver setup on every resume.
		createYamatoRelatedConf();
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
		// Releases the binding on stop, because onStart asks for the status again when the
		// fragment returns.
		unbindCommonService();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG_FRAG, "onDestroy");
		// yamatoRec is null when setup failed for a missing folder, so no unregister is attempted
		// then.
		if(yamatoRec != null) {
			getActivity().getApplicationContext().unregisterReceiver(yamatoRec);
		}
	}


	@Override
	public void onActivityResult(int req, int result, Intent data) {
		Log.i(TAG_FRAG, ">>> onActivityResult request[" + req + "] result[" + result + "] <<<");
		// Results other than RESULT_OK, such as the user declining consent, end the flow with no
		// further action.
		if (result == Activity.RESULT_OK) {
			if (req == VPN_ADD_TRUST_CA_CODE) { // added
				PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);
				// After the CA is added, the flow resumes in the mode recorded in vpnMode.
				if(vpnMode == VPN_MODE.LOCAL) {
					startLocalVpnService();
					Log.d (TAG_FRAG, "onActivityResult [onActivityResult [setupCloudTUN]");
				}else {
					Log.d (TAG_FRAG, "onActivityResult [setupCloudTUN]");
					setupCloudTUN();
				}
				
					
			} else if (req == VPN_REQ_CLOUD_CODE) {
				// Consent for the cloud tunnel has been granted, or was not needed, so certificate
				// handling starts.
				startCloudVPN();
			} else if (req == VPN_REQ_LOCAL_CODE) {
				Log.d (TAG_FRAG, "VPN_REQ_LOCAL_CODE");
				startLocalVPN();
			}
		}
	}

	/**
	 * Returns 0 when setup proceeds, 1 when the OS lacks VPN components, 2 when a proxy or hotspot
	 * is active (a notification is sent), and 3 when checkIfProductEnable reports a connected VPN.
	 */
	public int startLocalVpnService() {
		Log.d(TAG_FRAG, ">>> startLocalVpnService <<<");
		boolean isOsSupport = isOSSupportVPN();
		int result = 0;
		if(!isOsSupport) {
			result = 1;
		}else{
			//check if proxy or hotspot is used
			if(ProxyUtils.isProxyOrHotsportUsed(getActivity().getApplicationContext())) {
				// A proxy or hotspot blocks the start; the hotspot check only chooses the log
				// message.
				Log.d(TAG_FRAG, "DISABLE VPN due to proxy enabled");
				NotificationManager.sendProxyEnabledNotification(getActivity().getApplicationContext());
				if( ProxyUtils.isWifiAPEnable(getActivity().getApplicationContext())) {
					Log.d(TAG_FRAG, "unable to start vpn because hotspot is enable");
				} else {
					Log.d(TAG_FRAG,"unable to start vpn because proxy is enable");
				}
				result = 2;
			} else if ( checkIfProductEnable() ) {
					result = 3;
			} else {
				Log.d(TAG_FRAG, "start local vpn service");
				// Setup continues asynchronously through consent and onActivityResult, so 0 does
				// not mean the tunnel is up.
				setupLocalTUN();
			}
		}
		return result;
	}

	final void updateProductType(String name, String version, String productType) {
		Log.d(TAG_FRAG, "updateProductType!!");
		// update product type for adding to self detect enabler
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// The product type is normalised through Integer, so "007" becomes "7"; a
				// non-numeric value is kept as given.
				String productVersion = productType;
				try {
					productVersion = Integer.valueOf(productType).toString();
				}catch(Exception e) {
					
				}
				try {
					// The stat server lookup and database writes run on this background thread so
					// the caller is not blocked.
					VpnSqliteAdapter vsa = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
					StatAPIHelper helper = new StatAPIHelper(getActivity().getApplicationContext());
					ProductInfo pi = helper.getProductInfoByCode(productVersion);
					if(pi != null) {
						vsa.updateProductType(pi.productName, 
										pi.productFullname, 
										pi.productType, 
										pi.features, pi.gateway, 
										pi.isCloudMode );
					}
					// This package is marked in use even when the lookup returns no product
					// information.
					vsa.updateProductInUsedProperty(packageName, true);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		// The thread is started and not joined, so the database may still be unchanged when this
		// method returns.
		t1.start();
	}
	
	/**
	 * Receives the owner data from YamatoVPN.getStatus; checkProductVPNStatusAndBindTmServ
	 * installs the implementation.
	 */
	public static interface VPNDataCallback {
		public void onServiceConnected(boolean connected, VPNProductOwnerData vpnData);
	}
	
	public Bundle getBundleVpnProfile(VpnProfile vpnProfile) {
		// Copies the id, username, password and name of the profile into a Bundle, with the name
		// stored under the PROFILE_NAME key.
		Bundle profileInfo = new Bundle();
		profileInfo.putLong("_id", vpnProfile.getId());
		profileInfo.putString("username", vpnProfile.getUsername());
		profileInfo.putString("password", vpnProfile.getPassword());
		profileInfo.putString(PROFILE_NAME, vpnProfile.getName());
		return profileInfo;
	}

}
