/*
 * A headless fragment (onCreateView returns an empty, hidden View) links its host activity to a
 * VPN communication service through a bound remote interface. On every resume it checks
 * permissions, registers a broadcast receiver, then startTmVpnService asks YamatoVPN for the
 * status; its callback either binds to the service of an existing owning package or starts and
 * binds the local TmVpnCommService. The remote handle mRemoteVpnService and packageName are
 * static, so all instances share them, and most public methods forward to that handle and do
 * nothing when it is null. A local tunnel starts through startLocalVpnService, setupLocalTUN and
 * onActivityResult, which sends a command bundle to TmVpnCommService; onStop undoes the binding.
 */
package com.pelsavio.vpn.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.security.KeyChain;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.vpn.dryamato.helper.FeaturePolicyHelper;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.notification.NotificationManager;
import com.pelsavio.vpn.service.TmVpnCommService;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;
import com.pelsavio.vpn.utils.VpnInfoParser;

import java.io.File;

import org.strongswan.android.data.TrustedCertificateEntry;
import org.strongswan.android.data.VpnProfile;

public class TmVpnFragment extends Fragment {
	private static final String TAG_FRAG = "TmVPN_Frag";

	/**
	 * Holds the last callback given to registerVPNStateCallback; each call replaces the previous
	 * one.
	 */
	TmVpnServiceStateCallback vpnStateCb;

	static final int ERROR = 0;

	/**
	 * Request codes for startActivityForResult on the host activity, matched again in
	 * onActivityResult; the values must stay distinct or results get routed to the wrong branch.
	 */
	public static final int VPN_REQ_LOCAL_CODE = 1;
	public static final int VPN_REQ_CLOUD_CODE = 2;
	public static final int VPN_ADD_TRUST_CA_CODE = 3;

	/**
	 * Used as the key for the profile name in getBundleVpnProfile.
	 */
	public static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
	public static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";
	public static String selectedUserCertAlias = "";

	/**
	 * Created and registered in createYamatoRelatedConf, left null when the folder cannot be made;
	 * onDestroy unregisters it only when non-null.
	 */
	private TmVpnFragment$YamatoReceiver yamatoRec;

	boolean isBindNewVPN = false;

	/**
	 * Static, so every fragment instance and the static checkProductVPNEnable see the same handle.
	 */
	protected static IRemoteTmVPNService mRemoteVpnService = null;// bound service
	
	final TmVPNStateCallback.Stub RemoteTmVpnStateCallback = new TmVpnFragment$2(this);

	protected TrustedCertificateEntry mUserCertEntry = null;

	/**
	 * Set only when createYamatoRelatedConf gets past both its checks; until then it stays "", and
	 * every remote call keyed by packageName uses that empty value.
	 */
	static String packageName = "";

	/**
	 * When true, checkIfProductEnable returns false at once without asking the service.
	 */
	boolean isAutoStarted = false;

	/**
	 * mIsBound and mBoundPkgName change together: both are set only after bindService succeeds and
	 * both are cleared in unbindCommonService.
	 */
	protected boolean mIsBound;
	
	private String mBoundPkgName = "";
	
	/**
	 * Binds to the service reached by the action pkgName + ".SHARE_COMMON_SERVICE", converted to
	 * an explicit intent. If already bound to another package it unbinds first; if bound to the
	 * same package it returns true without binding again. Example: bound to "a", call with "b":
	 * unbind "a", then bind "b". A false result leaves both binding fields unchanged.
	 */
	final boolean bindCommonService(String pkgName) {
		Log.d(TAG_FRAG, "bindCommonService pkgName: " + pkgName + " bound: " + mIsBound);
		boolean bindSuccess = true;
		
		if (mIsBound) {
			if (!pkgName.equals(mBoundPkgName)) {
				Log.d(TAG_FRAG, "bindCommonService auto unbind previous one: " + mBoundPkgName);
				unbindCommonService();
			}
		}

		if (!mIsBound) {
			Intent i = new Intent(
					pkgName + ".SHARE_COMMON_SERVICE");
			Intent explicitIntent = PermissionUtils.createExplicitFromImplicitIntent(getActivity().getApplicationContext(), i);
			bindSuccess = getActivity().getApplicationContext().bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
			if (bindSuccess) {
				mIsBound = true;
				mBoundPkgName = pkgName;
			}
			
		}
		return bindSuccess;
	}

	/**
	 * Returns false when isAutoStarted is set, when the handle is null or when a remote call
	 * throws. Because the first two branches split the connected case on isProductVPNEnable, the
	 * result is true whenever isVPNConnected() is true.
	 */
	private boolean checkIfProductEnable() {
		boolean isVPNConnectedAndEnable = false;
		Log.d(TAG_FRAG, "checkIfProductEnable");
		try {
			if (isAutoStarted) {
				return isVPNConnectedAndEnable;
			}

			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
				return false;
			}

			// 1st check vpn connected and product enabled
			if (isVPNConnected() && mRemoteVpnService.isProductVPNEnable(packageName)) {
				Log.d(TAG_FRAG, ">>> vpn connected and product enable <<<");
				isVPNConnectedAndEnable = true;

				// 2nd check vpn connected but product not enabled
			} else if (isVPNConnected() && !mRemoteVpnService.isProductVPNEnable(packageName)) {
				Log.d(TAG_FRAG, ">>> vpn connected but product not enable <<<");
				isVPNConnectedAndEnable = true;

				// 3rd check cloud vpn connected without conflict for the current package
			} else if (isVPNConnected() && mRemoteVpnService.isNeedSwitchToLocal(getActivity().getApplicationContext(). getPackageName()) == 0) {
				Log.d(TAG_FRAG, "cloud vpn connect and current local pkg:[" + getActivity().getApplicationContext().getPackageName() + "] is not conflict");
				isVPNConnectedAndEnable = true;

			} else {
				isVPNConnectedAndEnable = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isVPNConnectedAndEnable;
	}

	/**
	 * Reports the product VPN state and the connection state through the callback.
	 * */
	public static void checkProductVPNEnable(ProductVPNCallback Cb) throws RemoteException {

		// With no bound service the callback is never invoked, so callers must not wait for it.
		if (mRemoteVpnService != null) {
			boolean isVPNConnected = mRemoteVpnService.isVpnConnected();
			Cb.isProductEnable(mRemoteVpnService.isProductVPNEnable(packageName), isVPNConnected);

		} else {
			Log.e(TAG_FRAG, "remote service is null");
		}
	}

	/**
	 * Runs from onCreate and again on each onResume. Only when the VPN permissions are granted and
	 * the folder under external storage exists or can be created does it register the receiver and
	 * set packageName; otherwise packageName keeps its previous value.
	 */
	private void createYamatoRelatedConf() {
		if (PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext())) {
			File roadToFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "yamato");
			if (makeDirectory(roadToFolder)) {
				yamatoRec = new TmVpnFragment$YamatoReceiver(this);

				IntentFilter filter = new IntentFilter();
				filter.addAction("com.pelsavio.vpn.BIND_NEW_VPN");

				getActivity().getApplicationContext().registerReceiver(yamatoRec, filter);
				packageName = getActivity().getApplicationContext().getPackageName();
				Log.d(TAG_FRAG, "TmVPN module version : " + VersionInfo.getFullVerString());
				Log.d(TAG_FRAG, "TmVpnFragment onCreate");
			} else {
				yamatoRec = null;
				Log.d(TAG_FRAG, "Yamato Folder not existed");
			}
		}else{

			Log.d(TAG_FRAG, "Yamato without stroage permission");
		}
	}

	/**
	 * True when the directory already exists; otherwise the result of mkdir, which creates only
	 * the last path segment and so fails when the parent is missing.
	 */
	private boolean makeDirectory(File dir) {
		return dir.exists() ? true : dir.mkdir();
	}

	private void setupLocalTUN() {
		Log.d(TAG_FRAG, "setupLocalTUN");
		// VpnService.prepare returns an Intent when the user must still consent and null when
		// consent was already given.
		Intent intent = VpnService.prepare(getActivity());
		try {
			if (intent != null) {
				Log.d(TAG_FRAG, "act class name: " + this.getActivity().getClass().getName());
				// Started on the activity, so the result arrives at the activity's
				// onActivityResult and reaches this fragment only if the activity passes it on.
				getActivity().startActivityForResult(intent, TmVpnFragment.VPN_REQ_LOCAL_CODE);

			} else {
				Log.d(TAG_FRAG, "intent == null");
				// Calling onActivityResult directly with RESULT_OK makes the already-consented
				// path end in startLocalVPN just like the consent path.
				onActivityResult(TmVpnFragment.VPN_REQ_LOCAL_CODE, Activity.RESULT_OK, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the fragment, so overlapping calls from onResume and switchNStartNewVPN run
	 * one after another. alterTableColumn runs before any query; the owner is read before
	 * resetDBStateByCheckingRunningProcess and isAnyProductInUse after it. The values are captured
	 * as finals for the callback, which must be registered before getStatus is called so the
	 * status result can reach it.
	 */
	final synchronized void startTmVpnService() {
		Log.d(TAG_FRAG, ">>> startTmVpnService <<<");
		if (!PermissionUtils.isGrantedVpnRelatedPermissions(getActivity().getApplicationContext())){
			Log.d(TAG_FRAG, "should not start TmVpnService/Nginx, due to without permission");
			return;
		}
		try {
			VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance(getActivity().getApplicationContext());
			
			adapter.alterTableColumn();//upgrade db-column

			DBStateManager dbMan = new DBStateManager(getActivity().getApplicationContext());

			final VpnSqliteAdapter.ProductInfo mVPNOwner = adapter.getVPNOwner();

			dbMan.resetDBStateByCheckingRunningProcess();

			final boolean isAnyProductOn = adapter.isAnyProductInUse();

			Log.e(TAG_FRAG, "isAnyProductOn:" + isAnyProductOn + " isBindNewVPN:" + isBindNewVPN);
			Log.e(TAG_FRAG, "Owner:" + mVPNOwner);
			
			final FeaturePolicyHelper fph = FeaturePolicyHelper.getInstance(getActivity().getApplicationContext());

			final int allFeatures = fph.getAllFeatures();
			YamatoVPN.setFragmentCallback(new YamatoVPN.VPNCallback() {

				@Override
				public void result(boolean isVPNEnable, boolean isProductEnable) {
					try {
						boolean needNewBindOrStart = true;
						Log.d(TAG_FRAG, "before enable/disable status --- callback product enable : " + isProductEnable + " , vpn : " + isVPNEnable);
						if (isVPNEnable) {
							// True when a product is in use, this host is not in cloud mode and an
							// owner row exists.
							boolean isNotDefaultVPNMode = isAnyProductOn && !fph.isCloudModeHost() && mVPNOwner != null;
							
							// Binds to the owner either in that case or when features are present,
							// the host is in cloud mode and the current package has no conflict.
							// Example: connected, a product in use, not cloud mode, owner "x":
							// binds "x"; if that bind returns false the code falls through to
							// start its own service.
							if (isNotDefaultVPNMode || (allFeatures > 0 && fph.isCloudModeHost()
									&& !fph.checkCurrentPkgConflict(getActivity().getApplicationContext().getPackageName()))) {
								String pkgName = mVPNOwner.productName;
								Log.e(TAG_FRAG, "bind existing vpn: " + mVPNOwner.productName);
								Log.e(TAG_FRAG, "owner pkgname:" + mVPNOwner.productName);
								needNewBindOrStart = !bindCommonService(pkgName);
							}
						} 

						// Reached when the VPN is not enabled, when neither bind condition holds,
						// or when binding the owner failed.
						if(needNewBindOrStart) {
							Log.e(TAG_FRAG, "no vpn host or switch new version ");
							Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);

							// Restricting the intent to the own package keeps the start inside
							// this app; binding the own package afterwards replaces any earlier
							// binding through bindCommonService.
							intent.setPackage(getActivity().getApplicationContext().getPackageName());
							getActivity().startService(intent);
							
							String pkgName = getActivity().getApplicationContext().getPackageName();
							bindCommonService(pkgName);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Triggers the status query whose result is delivered to the callback registered
			// above.
			YamatoVPN.getStatus(getActivity().getApplicationContext(), null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the watchdog service without binding; nothing here stops it.
	 */
	final void startWatchDog() {
		Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnWatchdogService.class);
		getActivity().getApplicationContext().startService(intent);
	}

	/**
	 * The same instance must be passed to bindService and unbindService, so it is kept in this
	 * field.
	 */
	protected ServiceConnection mConnection = new TmVpnFragment$3(this);

	final void unbindCommonService() {
		Log.d(TAG_FRAG, "unbindCommonService bound: " + mIsBound + " boundPkg: "+ mBoundPkgName);
		// Does nothing unless a binding is recorded.
		if (mConnection != null && mIsBound) {
			// de-register
			if (mRemoteVpnService != null) {
				try {
					mRemoteVpnService.unregisterCallback(packageName);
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
	 * Broadcasts the product-disconnected action with start mode 1; the receiver decides what
	 * follows.
	 */
	public void check2StopService() {
		Intent intent = new Intent();
		intent.setAction("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED");
		intent.putExtra("KEY_DYYAMATO_START_VPN_MODE", 1);
		getActivity().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Forwards the given version, broadcasts the stop request on disable, and calls reloadNGX in
	 * both cases. Returns true in every case, even when unbound or when a remote call throws.
	 */
	public boolean enableProductVPN(String version, boolean enabled) {
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(packageName, enabled, version);
				if (!enabled) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();// force reload

			} catch (RemoteException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Uses the version from VersionInfo and calls reloadNGX only when enabling. Returns true only
	 * when the remote calls finished without an exception; false when unbound.
	 */
	public boolean enableProductVPN(boolean enabled) {
		boolean invokeRet = false;
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(packageName, enabled, VersionInfo.getFullVerString());
				if (!enabled) {
					check2StopService();
				} else {
					mRemoteVpnService.reloadNGX(); // force reload
				}
				invokeRet = true;
			} catch (RemoteException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return invokeRet;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean enableProductVPN(boolean enabled, String strForJasonParser) {

		Log.d(TAG_FRAG, "[enableProductVPN] ( enable" + enabled + ", jsStr:" + strForJasonParser + ")");
		boolean invokeRet = true;
		VpnInfoParser.DynamicDirectPassInfo ret = null;

		// For a package whose lower-cased name contains "directpass", parses the JSON string and
		// passes serverURL, locale and guid to setNginxConf before enabling. A parse or remote
		// failure sets invokeRet to false, but enabling is still attempted.
		if (strForJasonParser != null) {
			try {

				if (packageName != null && packageName.toLowerCase().contains("directpass")) {
					ret = VpnInfoParser.getDirectPassInfo(strForJasonParser);
					mRemoteVpnService.setNginxConf(ret.serverURL, ret.locale, ret.guid);
				}
			} catch (Exception e) {
				e.printStackTrace();
				invokeRet = false;
			}
		}
		// enableProductVPN(enabled) is evaluated first, so it runs even when invokeRet is already
		// false; the result is true only if both succeeded.
		if (enableProductVPN(enabled) && invokeRet) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same as the version-taking enableProductVPN but for an explicit package; also returns true
	 * in every case.
	 */
	public boolean enableProductVPN4Test(String pkgName, String version, boolean enabled) {
		if (mRemoteVpnService != null) {
			try {
				mRemoteVpnService.enableProductVPN(pkgName, enabled, version);
				if (!enabled) {
					check2StopService();
				}
				mRemoteVpnService.reloadNGX();// force reload

			} catch (RemoteException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	public void enableWhiteList(boolean isEnable) {
		try {
			mRemoteVpnService.enableWhiteList(isEnable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies id, username, password and name from the profile into a Bundle under "_id",
	 * "username", "password" and PROFILE_NAME.
	 */
	public Bundle getBundleVpnProfile(VpnProfile profileInfo) {
		Bundle bundle = new Bundle();
		bundle.putLong("_id", profileInfo.getId());
		bundle.putString("username", profileInfo.getUsername());
		bundle.putString("password", profileInfo.getPassword());
		bundle.putString(PROFILE_NAME, profileInfo.getName());
		return bundle;
	}

	/**
	 * Returns null both when unbound and when the remote call fails.
	 */
	public String getVPNVersion() {
		Log.d(TAG_FRAG, ">>> getVPNVersion <<<");
		String verString = null;

		if (mRemoteVpnService == null) {
			Log.e(TAG_FRAG, "mRemoteVpnService is null");
		} else {
			try {
				verString = mRemoteVpnService.getTmCommVersionInfo(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return verString;
	}

	public boolean isOSSupportVPN() {
		return PackageChecker.isVPNComponentsExist(getActivity().getApplicationContext());
	}

	/**
	 * A false result does not tell a disabled product apart from an unbound or failing service.
	 */
	public boolean isProductVPNEnable() {
		boolean isVPNEnable = false;
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				isVPNEnable = mRemoteVpnService.isProductVPNEnable(packageName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVPNEnable;
	}

	/**
	 * Checks whether the product VPN is enabled for the given package.
	 * */
	public boolean isProductVPNEnable4Test(String pkgName) {
		boolean isVPNEnable = false;
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				isVPNEnable = mRemoteVpnService.isProductVPNEnable(pkgName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVPNEnable;
	}

	/**
	 * Fetches the root CA text from the service, encodes it with getBytes() (platform default
	 * charset) and lets PackageChecker look it up; false when unbound.
	 */
	public boolean isTrustedCertExist() {
		boolean isExist = false;
		if (mRemoteVpnService != null) {
			try {
				final String rootCA = mRemoteVpnService.getRootCA();
				final byte[] certByteArr = rootCA.getBytes();
				isExist = PackageChecker.isTrustedCertExist(certByteArr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (isExist) {
				Log.d(TAG_FRAG, "yamato rootCA already exist");
			} else {
				Log.d(TAG_FRAG, "yamato rootCA not exist");
			}
		}
		return isExist;
	}

	/**
	 *
	 *  return the engine state by callback
	 * */
	public void isVPNConnected(VPNConnectedCallback Cb) throws RemoteException {

		if (mRemoteVpnService != null) {
			boolean isVPNConnected = mRemoteVpnService.isVpnConnected();
			if (Cb != null) {
				Cb.isConnected(isVPNConnected);
			}
		} else {
			Log.e(TAG_FRAG, "remote sericvce is null");
		}
	}

	/**
	 *
	 * return the engine state directly
	 * */
	public boolean isVPNConnected() {
		boolean isBOUND = false;
		Log.d(TAG_FRAG, ">>> isVPNConnected <<<");
		try {
			if (mRemoteVpnService == null) {
				Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
			} else {
				isBOUND = mRemoteVpnService.isVpnConnected();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBOUND;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG_FRAG, ">>> onActivityResult request[" + requestCode + "] result[" + resultCode + "] <<<");

		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			// if request to add CA
			if (requestCode == VPN_ADD_TRUST_CA_CODE) {
				PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);
				startLocalVpnService();

			} else if (requestCode == VPN_REQ_CLOUD_CODE) {
				// nothing to do for cloud requests
			} else if (requestCode == VPN_REQ_LOCAL_CODE) {
				Log.d(TAG_FRAG, "VPN_REQ_LOCAL_CODE");
				startLocalVPN();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG_FRAG, "onCreate");

		Log.d(TAG_FRAG, "is production mode ? " + PackageChecker.isProduction());

		createYamatoRelatedConf();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG_FRAG, "onDestroy");
		if (yamatoRec != null) {
			getActivity().getApplicationContext().unregisterReceiver(yamatoRec);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG_FRAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG_FRAG, "onResume");

		createYamatoRelatedConf();
		try {
			startTmVpnService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG_FRAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG_FRAG, "onStop");
		unbindCommonService();
	}

	/**
	 * Intentionally does nothing.
	 */
	public void registerCallback(TmVPNStateCallback Cb) {

	}

	public void registerVPNStateCallback(TmVpnServiceStateCallback Cb) {
		this.vpnStateCb = Cb;
	}

	/**
	 * Sends VPN_COMMAND 6 to TmVpnCommService through an explicit intent.
	 */
	public void reloadProductVPN() {
		Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("VPN_COMMAND", 6);
		intent.putExtras(bundle);

		getActivity().getApplicationContext().startService(intent);

	}

	/**
	 * Sends the version together with packageName; nothing is sent when unbound.
	 */
	public void setVPNVersion(String version) {
		Log.d(TAG_FRAG, ">>> setVPNVersion <<<");
		if (mRemoteVpnService == null) {
			Log.e(TAG_FRAG, "mRemoteVpnService is null");
		} else {
			TmVPNVersionInfo info = new TmVPNVersionInfo();
			info.setPkg(packageName);
			info.setVersion(version);

			try {
				mRemoteVpnService.updateTmVPNVersionInfo(info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the system certificate-install screen only when checkIfProductEnable is false and a
	 * handle exists. The result comes back with VPN_ADD_TRUST_CA_CODE and, if the activity
	 * forwards it, leads to startLocalVpnService.
	 */
	public void showCAInstallationDialog() {
		Log.e(TAG_FRAG, "showCAInstallationDialog");
		boolean isBothEnable = checkIfProductEnable();
		if (!isBothEnable) {
			try {
				if (mRemoteVpnService != null) {
					final String rootCA = mRemoteVpnService.getRootCA();
					final byte[] certByteArr = rootCA.getBytes();
					Intent intent = KeyChain.createInstallIntent();
					intent.putExtra(KeyChain.EXTRA_NAME, "PelsaVio Trust CA");
					intent.putExtra(KeyChain.EXTRA_CERTIFICATE, certByteArr);
					getActivity().startActivityForResult(intent, VPN_ADD_TRUST_CA_CODE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends VPN_COMMAND 1 to TmVpnCommService; called from onActivityResult after VPN consent.
	 */
	public void startLocalVPN() {
		Log.d(TAG_FRAG, "startLocalVPN");
		Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("VPN_COMMAND", 1);
		intent.putExtras(bundle);

		getActivity().getApplicationContext().startService(intent);

	}

	/**
	 * Returns 1 when PackageChecker finds the VPN components missing, 2 when a proxy or hotspot is
	 * in use (after sending a notification), 3 when checkIfProductEnable is true, and 0 after
	 * setupLocalTUN starts. Example: proxy set: returns 2 and the checks below are skipped.
	 */
	public int startLocalVpnService() {

		int ret = 2;

		// step1. check vpn service
		Log.d(TAG_FRAG, ">>> startLocalVpnService <<<");
		boolean vpnEnabled = isOSSupportVPN();
		if (!vpnEnabled) {
			return 1;
		}

		// step2. check wifi proxy
		if (ProxyUtils.isProxyOrHotsportUsed(getActivity().getApplicationContext())) {
			Log.d(TAG_FRAG, "DISABLE VPN due to proxy enabled");
			NotificationManager.sendProxyEnabledNotification(getActivity().getApplicationContext());
			
			if(ProxyUtils.isWifiAPEnable(getActivity().getApplicationContext())){
				Log.d(TAG_FRAG, "unable to start vpn because hotspot is enable");
			} else {
				Log.d(TAG_FRAG, "unable to start vpn because proxy is enable");
			}
			return ret;
		}

		boolean isBothEnable = checkIfProductEnable();
		if (!isBothEnable) {
			Log.d(TAG_FRAG, "start local vpn service");
			setupLocalTUN();
			ret = 0;
		} else {
			ret = 3;
		}

		return ret;
	}

	/**
	 * Sends VPN_COMMAND 3 together with start mode 1 in the same bundle.
	 */
	public void stopCharonVPNService() {
		Log.d(TAG_FRAG, "stopCharonVPNService");
		Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("VPN_COMMAND", 3);
		bundle.putInt("KEY_DYYAMATO_START_VPN_MODE", 1);
		intent.putExtras(bundle);
		getActivity().getApplicationContext().startService(intent);
	}

	/**
	 * Saves the CA preference, enables the product VPN (which does nothing while unbound), then
	 * reruns startTmVpnService so the binding decision is made again.
	 */
	public void switchNStartNewVPN() {
		Log.e(TAG_FRAG, "switchNStartNewVPN");

		PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);

		enableProductVPN(true);

		try {
			startTmVpnService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** Receives the product's VPN switch and the VPN connection state. */
	public interface ProductVPNCallback {
		void isProductEnable(boolean isProductEnable, boolean isVPNConnected);
	}

	/** Receives the VPN connection state. */
	public interface VPNConnectedCallback {
		void isConnected(boolean isConnected);
	}
}
