/*
 * A started (not bound) service that, while running, listens for ACTION_PACKAGE_POLICY broadcasts
 * carrying a package name, a policy type and a uid. When the policy type is 2, it builds a single
 * global block policy for that package and uid and hands it to CharonVpnService.updatePolicy;
 * every other type is ignored. The receiver is registered in onCreate and removed in onDestroy, so
 * policies are applied only during the service's lifetime. Per-package quota and type values are
 * read from the private "DATA" preferences.
 */
package com.pelsavio.vpn.demo.datausage;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.providers.policy.PolicyParser;

import java.util.ArrayList;

import org.strongswan.android.logic.CharonVpnService;

public class PackagePolicyService extends Service {
	Handler mHandler = null;
	private SharedPreferences settings;
    private final static String data = "DATA";
    private PackagePolicyReceiver policyReceiver;
    
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("MAPPER","start PackagePolicyService");
		super.onCreate();
		policyReceiver = new PackagePolicyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PackageDataUsageInfo.ACTION_PACKAGE_POLICY);
		// Registered dynamically, so this receiver hears broadcasts only while the service exists;
		// onDestroy must unregister this same instance.
		registerReceiver(policyReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(policyReceiver);
	}

	/**
	 * The quota is stored under the bare package name, and 0 is returned when none has been saved.
	 */
	public long readQuota(String pkg) {
        settings = getSharedPreferences(data, MODE_PRIVATE);
        return settings.getLong(pkg, 0);
    }
	
	public int readType(String pkg) {
        settings = getSharedPreferences(data, MODE_PRIVATE);
        // The type lives under the package name plus "_type", so it never collides with that
        // package's quota key.
        return settings.getInt(pkg + "_type", 0);
    }
	
	static final int START = 0;
	static final int LOOPER = 1;
	
	class PackagePolicyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(PackageDataUsageInfo.ACTION_PACKAGE_POLICY)) {
				Log.d("MAPPER","recv");
				String pkgName = intent.getStringExtra(PackageDataUsageInfo.KEY_TRAFFIC_PACKAGE);
				// -1 marks a missing extra; the policy check below treats it as no request.
				int policy = intent.getIntExtra(PackageDataUsageInfo.KEY_PACKAGE_POLICY_TYPE, -1);
				int uid = intent.getIntExtra(PackageDataUsageInfo.KEY_TRAFFIC_PKG_UID, -1);
				Log.d("MAPPER","PackagePolicyReceiver recv pkg:"+pkgName+" policy:"+policy);
				if (policy != -1) {
					// Only policy type 2 leads to action, by turning it into a block rule.
					if (policy == 2) {
						ArrayList<PolicyItem> items = new ArrayList<PolicyItem>();
						// The rule is scoped "Global" and carries the block action's ordinal; the
						// uid may be -1 if the broadcast did not include it.
						PolicyItem item = new PolicyItem(PolicyItem.TYPE_E.AppPolicy.toString(),
		                		"Global", PolicyParser.ENUM_POLICY.block.ordinal(), pkgName, uid);
						items.add(item);
						CharonVpnService.updatePolicy(items);
					}
				}
			}
		}

	}
}
