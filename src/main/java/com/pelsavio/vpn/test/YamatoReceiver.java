/*
 * Turns VPN-related broadcasts into an AlertActivity launch. Each recognised action maps to a TYPE
 * string that becomes the alert's title. The alert starts only when the broadcast's
 * KEY_PRODUCT_PKG equals this app's own package, so broadcasts meant for other products are logged
 * and dropped.
 */
package com.pelsavio.vpn.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class YamatoReceiver extends BroadcastReceiver {
	private static final String TAG= "YamatoRecv";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A null intent or a null action ends handling without launching anything.
		if(intent == null)
			return;
		
		String action;
		
		action = intent.getAction();
		
		if (action == null)
			return;
		
		Intent i = new Intent(context,AlertActivity.class);
		// NEW_TASK is required because the activity is started from a receiver context rather than
		// from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		
		// When the extra is absent, pkg is null and the package check below fails, so no alert is
		// shown.
		String pkg = intent.getStringExtra("KEY_PRODUCT_PKG");
		Log.d(TAG, "receive action:"+action);
		if (action.equals("com.pelsavio.vpn.PROXY_USED")) {
			Log.e(TAG,"pkg: (" +pkg+") need to BROADCAST_PROXY_USED");
			bundle.putString("TYPE", "PROXY");
		} else if (action.equals("com.pelsavio.vpn.HOTSPOT_USED")) {
			Log.e(TAG,"pkg: (" +pkg+") need to BROADCAST_HOTSPOT_USED");
			bundle.putString("TYPE", "HOTSPOT");
		} else if (action.equals("com.pelsavio.vpn.ui.VPN_DISCONNECTED")) {
			// The defaults apply when extras are missing: true and 3, which satisfies the
			// condition below and shows the alert. Example: flag false gives DISCONNECT whatever
			// the type; flag true with type 1 returns silently.
			boolean isSecureWifi = intent.getBooleanExtra("KEY_IS_PROTECT_INSECURE_WIFI_ENABLED", true);
			int networkType = intent.getIntExtra("KEY_NETWORK_TYPE", 3);
			
			if (!isSecureWifi || networkType == 3) {
				Log.e(TAG,"pkg: (" +pkg+") manual BROADCAST_UI_VPN_DISCONNECTED");
				bundle.putString("TYPE", "DISCONNECT");
			} else {
				Log.d(TAG,"it's not insecure wifi, don't need popup reconnect dialog");
				return;
			}
		} else if (action.equals("com.pelsavio.vpn.ui.REBOOT")) {
			Log.e(TAG,"pkg: (" +pkg+") need to BROADCAST_UI_VPN_REBOOT");
			bundle.putString("TYPE", "REBOOT");
		}
		
		// An action that matches no branch still reaches this point with an empty bundle. With a
		// matching package, the alert launches without any TYPE.
		if (context.getApplicationContext().getPackageName().equals(pkg)) {
			i.putExtras(bundle);
			context.startActivity(i);
		}
	}
}
