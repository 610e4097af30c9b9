/*
 * Handles broadcast actions for the shared VPN service, but only when PackageChecker reports the
 * VPN components present. The init action refreshes the blocked device list, and the stop action
 * sends a command to CharonVpnService. At boot the code either hands off to a background start or,
 * if the VPN is down, checks on a worker thread whether this app owns the VPN and sends a reboot
 * disconnect notice for the owner or for a pending ask-later record. Proxy and crash notices get
 * an answer only when their package extra names this app. Crash notices and owner reboot notices
 * are each limited to one per 3000 ms through static timestamps.
 */
package com.pelsavio.vpn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelsavio.vpn.common.data.AskReboot;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.YamatoGlobal;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;
import com.pelsavio.vpn.utils.YamatoVpnUtils;

import java.util.ArrayList;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;

public class TmCommBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "TmVpnBroadCast";
	/**
	 * This is static so the last send time outlives a single receiver object between broadcasts;
	 * zero means nothing has been sent yet.
	 */
	static long rebootLastTime = 0;
	private static long crashLastTime = 0;
	/**
	 * This is set at the start of each onReceive, and the helper methods and the boot worker
	 * thread read it afterwards.
	 */
	Context mContext;
	
	/**
	 * Logs each stored product with its enabled flag between marker lines, and logs nothing when
	 * the product list is null.
	 */
	final void printDebug() {
		VpnSqliteAdapter sql = VpnSqliteAdapter.getInstance(mContext);

		ArrayList<VpnSqliteAdapter.ProductInfo> products = sql.getProductList();
		if (products != null) {
			Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			for (VpnSqliteAdapter.ProductInfo pinfo : products) {
				Log.e(TAG, "product:" + pinfo.productName + " enabled:" + pinfo.isEnable);
			}

			Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		}
	}

	/**
	 * Sends at most one crash disconnect notice per 3000 ms. For example, a notice at 10000 is
	 * sent, one at 12000 is dropped because 2000 is not over 3000, and one at 13500 is sent.
	 * crashLastTime moves only when a notice is actually sent.
	 */
	private void sendLaterNotify(Context context, String pkgName, long currentTime) {
		boolean canNotify = false;

		if (crashLastTime == 0) {
			canNotify = true;
		} else {
			if (currentTime - crashLastTime > 3000) {
				canNotify = true;
			}
		}

		if (canNotify) {
			// While a proxy or hotspot is in use no notice is sent and the timestamp stays
			// unchanged; the PROXY_ENABLED branch reports that case instead.
			if (ProxyUtils.isProxyOrHotsportUsed(context) == false) {
				Log.e(TAG, "[sendLaterNotify] pkgName:" + pkgName + ", currentCrashTime:" + currentTime + " crashLastTime:"
						+ crashLastTime);
				crashLastTime = currentTime;
				Intent intent = new Intent();
				intent.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
				intent.putExtra("KEY_PRODUCT_PKG", pkgName);
				intent.putExtra("KEY_VPN_DISCONNECTED_TYPE", "CRASH");
				context.sendBroadcast(intent);
			}
			else {
				Log.d(TAG, "proxy or hotspot used, using the Proxy/Hotspot broadcast");
			}
		}
	}
	
	
	/**
	 * Uses the same disconnect action as the crash notice and only varies the type extra; it
	 * relies on mContext, which onReceive sets.
	 */
	final void sendRebootBroadcast(String pkgName, String type) {
		Log.d(TAG, "[sendRebootBroadcast]");
		Intent intent = new Intent();
		intent.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
		intent.putExtra("KEY_PRODUCT_PKG", pkgName);
		intent.putExtra("KEY_VPN_DISCONNECTED_TYPE", type);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Puts the profile from getVpnProfile into extras, adds the fixed command, mode and NEW_VPN
	 * values, and starts CharonVpnService with them.
	 */
	public void changeVPNService(){
		Log.d(TAG, "[changeVPNService]");
		
		Intent intent = new Intent(mContext,CharonVpnService.class);
		Bundle data = getBundleVpnProfile(getVpnProfile());
		data.putInt("CHARON_VPN_COMMAND", 3);
		data.putInt("KEY_DYYAMATO_START_VPN_MODE", 1);
		data.putBoolean("NEW_VPN", true);
		intent.putExtras(data);
		mContext.startService(intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Every action is ignored unless the VPN components check passes.
		if (PackageChecker.isVPNComponentsExist(context) == true) {
			String currPkgName = context.getApplicationContext().getPackageName();
			String recvPkgName = intent.getPackage();
	
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					Log.d(TAG, "onReceive currPkgName[" + currPkgName + "], recvPkgName[" + recvPkgName + "], action : "
							+ action);
	
					if (action.equals("com.pelsavio.vpn.YAMATO_INIT")) {
	
						YamatoGlobal.updateBlockDeviceList(mContext);
						
					} else if( action.equals("com.pelsavio.vpn.comm.STOP") ) {
						
						 changeVPNService();
						
					} else if (action.equals("com.pelsavio.vpn.comm.RESTART")) {
						
					} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
						// When the background start takes over, nothing more is done; otherwise
						// the VPN status is queried and only a VPN that is not running leads to
						// the reboot check.
						final boolean handleByTmCharm = YamatoVpnUtils.startVpnInBackground(context);
						if (!handleByTmCharm) {
							YamatoVPN.getStatus(context, new YamatoVPN.VPNCallback() {
	
								@Override
								public void result(final boolean vpn, final boolean product) {
									Log.d(TAG, "after boot, vpn:" + vpn + " , product:" + product);
									
									if (vpn == false) {
										// The database checks run on a separate thread that starts
										// after a 500 ms pause rather than inside the status
										// callback.
										Thread reboot = new Thread(new Runnable() {
	
											@Override
											public void run() {
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
	
												try {
													DBStateManager db = new DBStateManager(mContext);
													VpnSqliteAdapter sql = VpnSqliteAdapter.getInstance(mContext);
													VpnSqliteAdapter.ProductInfo vpnOwner = sql.getVPNOwner();
													printDebug();
										
													long currentTime = System.currentTimeMillis();
													boolean canSendBroadcast = false;
	
													// The owner path needs a stored owner that is
													// enabled and whose product name equals this app's
													// package; any other case falls through to the
													// ask-later path.
													if ((vpnOwner != null) && (vpnOwner.productName != null) && (vpnOwner.isEnable==true) && (vpnOwner.productName.equals(context.getApplicationContext().getPackageName()) == true)) {
														Log.d(TAG, "vpnOwner:" + vpnOwner.productName);
														
														
														// This uses the same 3000 ms rule as
														// sendLaterNotify, so two boot checks 2000 ms apart
														// send only one reboot notice.
														if (rebootLastTime == 0) {
															canSendBroadcast = true;
														} else {
															if (currentTime - rebootLastTime > 3000) {
																canSendBroadcast = true;
															}
														}
	
														if (canSendBroadcast == true) {
															Log.e(TAG, "owner:" + vpnOwner.productName + " isEnabled:" + vpnOwner.isEnable);
															// The notice is sent only if the owner package is
															// still installed, and rebootLastTime is updated
															// only when it is sent.
															boolean isPkgExists = db.isPackageInstalled(vpnOwner.productName);
															if (isPkgExists == true) {
																sendRebootBroadcast(vpnOwner
																								.productName, "REBOOT");
																Log.e(TAG, "send broadcast reboot pkg:" + vpnOwner.productName);
																rebootLastTime = currentTime;
															}
														}
													}
													else {
														Log.e(TAG, " No Owner or owner not enabled");
														
														// A stored ask-later record with a package name
														// triggers one reboot notice and is then overwritten
														// with isPopup false, so a later boot does not
														// repeat the notice.
														AskReboot ask = PreferenceUtils.isAskLaterAtReboot(context);
														Log.d(TAG,"askReboot popup:"+ask.isPopup);
														if (ask.isPopup == true && ask.pkgName != null) {
															Log.d(TAG,"askReboot pkgName:"+ask.pkgName);
															
															sendRebootBroadcast(ask.pkgName,"REBOOT");
															AskReboot clear = new AskReboot();
															clear.isPopup = false;
															PreferenceUtils.setAskLaterAtReboot(context, clear);
														}
	
													}
													
												} catch (Exception e) {
													// Any failure in the database work is only logged,
													// and the thread ends.
													Log.e(TAG, e.toString());
													e.printStackTrace();
												}
											}
										});
	
										reboot.start();
	
	
									}
								}
	
							});
						}
												
					} 
					else if (action.equals("com.pelsavio.vpn.watchdog.PROXY_ENABLED")) {
	
						String selfPkgName = context.getApplicationContext().getPackageName();
						String recvedPkgName = intent.getStringExtra("KEY_PRODUCT_PKG");
						// Only a notice naming this app's own package gets an answer; an enabled
						// Wi-Fi access point is reported as hotspot use, and otherwise as proxy
						// use.
						if (selfPkgName.equals(recvedPkgName)) {
							Intent broadcast = new Intent();
							boolean isWifiProxy = ProxyUtils.isWifiAPEnable(context.getApplicationContext());
							if(isWifiProxy == true) {
								Log.d(TAG, "send broadcast hotspot is used, pkg:" + selfPkgName);
								broadcast.setAction("com.pelsavio.vpn.HOTSPOT_USED");
							}
							else {
								Log.d(TAG, "send broadcast proxy is used, pkg:" + selfPkgName);
								broadcast.setAction("com.pelsavio.vpn.PROXY_USED");
							}

							broadcast.putExtra("KEY_PRODUCT_PKG", selfPkgName);
							context.sendBroadcast(broadcast);
							
						}
	
					} else if (action.equals("com.pelsavio.vpn.watchdog.CRASH")) {
	
						// With KEY_ASK_LATER set the database check is skipped; without it a
						// notice is sent only when the adapter exists and some product is in use.
						// Both paths send for this app's own package and go through the
						// sendLaterNotify time limit.
						boolean isLater = intent.getBooleanExtra("KEY_ASK_LATER", false);
						String recevedPkgName = intent.getStringExtra("KEY_PRODUCT_PKG");
						Log.e(TAG, "crash action recevedPkgName : " + recevedPkgName + " isLater : " + isLater);
						if (isLater == true) {
							Log.e(TAG, "crash action by later");
							String selfPkgName = context.getApplicationContext().getPackageName();
							if (selfPkgName.equals(recevedPkgName)) {
								
	
								Log.e(TAG, "[later] send broadcast disconnected pkg:" + selfPkgName);
								sendLaterNotify(context,selfPkgName, System.currentTimeMillis());
								 
							}
						} else {
							Log.e(TAG, "crash action need to check DB");
							VpnSqliteAdapter sql = VpnSqliteAdapter.getInstance(mContext);
	
							if (sql == null || sql.isAnyProductInUse() == false) {
								Log.e(TAG, "crash action db is null !! Should not be here");
	
							} else {
								
								String selfPkgName = context.getApplicationContext().getPackageName();
								if (selfPkgName.equals(recevedPkgName)) {
									
									Log.e(TAG, "[crash] send broadcast disconnected pkg:" + selfPkgName);
									sendLaterNotify(context,selfPkgName, System.currentTimeMillis());
									
								}
							}
						}
					}
	
				}
			}
		}
	}
	
	/**
	 * Subclasses can override this to supply the profile that changeVPNService sends.
	 */
	public VpnProfile getVpnProfile() {
		return null;
	};
	
	/**
	 * Copies the profile's id, username, password and name into a new Bundle, and changeVPNService
	 * then adds its command extras to that same bundle.
	 */
	public Bundle getBundleVpnProfile(VpnProfile profile) {

		Bundle data = new Bundle();
		data.putLong("_id", profile.getId());
		data.putString("username", profile.getUsername());
		data.putString("password", profile.getPassword());
		data.putString("org.strongswan.android.MainActivity.PROFILE_NAME", profile.getName());

		return data;
	}
}
