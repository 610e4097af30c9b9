/*
 * Decides whether the VPN can be started without user interaction and, if so, starts
 * TmVpnCommService. isAbleToEnableVpn requires the certificates checked by YamatoCertManager and a
 * VpnService that is already prepared. startVpnInBackground then branches on the stored VPN mode.
 * Mode 1 sends command 1. Any other mode sends command 2 with the gateway, certificate password
 * and VPN name, but only when one of four cloud feature bits is set.
 */
package com.pelsavio.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.service.TmVpnCommService;

public class YamatoVpnUtils {
	private static final String TAG = YamatoVpnUtils.class.getSimpleName();
	
	public static boolean isAbleToEnableVpn(Context context) {
		if (!YamatoCertManager.isAllCertsExistByPkgName(context)) {
			Log.d(TAG, "[isAbleToEnableVpn] Certificate not found. Can't auto restart vpn!");
			return false;
		}
		
		// VpnService.prepare returns a non-null Intent while user consent is still needed, and
		// that consent cannot be given from the background.
		if (VpnService.prepare(context) != null) {
			Log.d(TAG, "[isAbleToEnableVpn] VPN not yet prepared. Can't auto restart vpn!");
			return false;
		}
		
		Log.d(TAG, "[isAbleToEnableVpn] return true");
		return true;
	}
	
	public static boolean startVpnInBackground(Context applicationContext) {

		Log.d(TAG, "[startVpnInBackground] startVpnInBackground");
		
		if (isAbleToEnableVpn(applicationContext)) {
			// Only the value 1 takes the local branch; every other stored mode is treated as
			// cloud.
			int app_mode = PreferenceUtils.getVpnMode(applicationContext);
			//local mode
			if (app_mode == 1) {
				Log.d(TAG, "[startVpnInBackground] local mode");
				Intent main = new Intent(applicationContext, TmVpnCommService.class);
				main.putExtra("VPN_COMMAND", 1);
				applicationContext.startService(main);
			} else {// cloud mode
				Log.d(TAG, "[startVpnInBackground] cloud mode, vpn name: "
						+ PreferenceUtils.getVpnName(applicationContext));
				int cloudFeatures = VpnSqliteAdapter.getInstance(applicationContext).getCloudFeaures();
				Log.d(TAG, "[startVpnInBackground] cloudFeatures:"
						+ cloudFeatures);
				// True if any of the bits 0x01, 0x02, 0x20 or 0x40 is set. For example, 0x21 gives
				// true and 0x04 gives false.
				boolean isNeed2AutoRestart = ((cloudFeatures & 1) > 0)
						|| ((cloudFeatures & 0x20) > 0)
						|| ((cloudFeatures & 2) > 0)
						|| ((cloudFeatures & 0x40) > 0);
				Log.d(TAG, "isNeed2AutoRestart while reboot:"
						+ isNeed2AutoRestart);
				// When none of those bits is set, no service is started, yet the method still
				// returns true.
				if (isNeed2AutoRestart) {
					Intent main = new Intent(applicationContext,
							TmVpnCommService.class);
					main.putExtra("VPN_COMMAND", 2);
					main.putExtra("KEY_VPN_GATEWAY",
							PreferenceUtils
									.getCurrentVPNGateway(applicationContext));
					main.putExtra("KEY_VPN_CERT_P12_PWD",
							PreferenceUtils.getCertPwd(applicationContext));
					main.putExtra("KEY_VPN_NAME", PreferenceUtils
							.getVpnName(applicationContext));
					applicationContext.startService(main);
				}
			}
			// true means only that the preconditions passed, not that a service was started or the
			// VPN connected.
			return true;
		}else {
			Log.w(TAG, "[startVpnInBackground] vpn not yet prepared, or certificated not found. start vpn failed!"); 
		}
		
		return false;
	}
}
