/*
 * Records per-app traffic reports that arrive as broadcasts. For each report it reads the package,
 * byte count and uid extras and checks the device's current connection with the service's network
 * classifier. It then adds the bytes to the shared Wi-Fi or mobile tallies.
 */
package com.pelsavio.vpn.demo.datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class DataUsageReceiver extends BroadcastReceiver {
	final DataUsageService service;

	DataUsageReceiver(DataUsageService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			// Only Wi-Fi and 3G-class connections are tallied; reports that arrive on 2G, on a
			// proxied mobile link or with no connection are logged and dropped.
			int network_type = DataUsageService.getNetWorkType(context);

			if (action.equals("action_data_traffic")) {
				String pkg = intent.getStringExtra("traffic_package");
				int bytes = intent.getIntExtra("traffic_used", 0);
				int type = intent.getIntExtra("traffic_type", 0);
				int uid = intent.getIntExtra("traffic_pkg_uid", 0);

				Log.d("POC_UI", "Recv PKG:" + pkg + " used:" + bytes + " network type:" + network_type);

				if (network_type == DataUsageService.NETWORKTYPE_WIFI) {
					TrafficHelper.getInstance(context).updateWifi(uid, pkg, bytes);
				} else if (network_type == DataUsageService.NETWORKTYPE_3G) {
					TrafficHelper.getInstance(context).updateMobile(uid, pkg, bytes);
				}
			}
		}
	}
}
