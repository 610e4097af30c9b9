/*
 * Builds a list of app bypass policy items for two fixed packages, looking up each package's uid
 * through the package manager, and hands out one shared instance. getInstance stores the caller's
 * context in a static field on every call, and getDefaultPolicyList reads that field, so
 * getInstance must run before any list is built.
 */
package com.pelsavio.vpn.providers.policy.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.providers.policy.PolicyParser.ENUM_POLICY;

import java.util.ArrayList;

public class PolicyHelper {
	/**
	 * Static and overwritten by every getInstance call, so package lookups use whichever context
	 * was passed most recently.
	 */
	private static Context ctx;
	private static final String TAG = "PolicyYamato";
	private static PolicyHelper helper = null;
	
	/**
	 * Both lookups share one try block. If the first package is not installed, the second is never
	 * tried and an empty list is returned. If only the second fails, the list holds just the first
	 * item.
	 */
	private ArrayList getDefaultPolicyList() {
		ArrayList policyList = new ArrayList();
		PackageManager packagemanager = ctx.getApplicationContext().getPackageManager();
		try {
			ApplicationInfo info;
			info = packagemanager.getApplicationInfo("com.whatsapp", 0);
			Log.d(TAG, "whatsapp uid:"+info.uid);
			policyList.add(new PolicyItem(PolicyItem.TYPE_E.AppPolicy.toString(), "DirectPass", ENUM_POLICY.bypass.ordinal(), "com.whatsapp", info.uid));
			
			info = packagemanager.getApplicationInfo("com.linkedin.android", 0);
			Log.d(TAG, "linkedin uid:"+info.uid);
			policyList.add(new PolicyItem(PolicyItem.TYPE_E.AppPolicy.toString(), "DirectPass", ENUM_POLICY.bypass.ordinal(), "com.linkedin.android", info.uid));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "whatsapp: "+e.toString());
		}
		return policyList;
	}
	
	/**
	 * The context is replaced even when the instance already exists. The instance itself is
	 * created only on the first call.
	 */
	public static PolicyHelper getInstance(Context context) {
		ctx = context;
		
		if(helper == null) {
			helper = new PolicyHelper();
		}
		return helper;
	}

	public void updateDefalut() {
	}
}
