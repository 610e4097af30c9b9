/*
 * Per-app traffic record: uid, total and VPN data usage, app name and application info.
 */
package com.pelsavio.vpn.dryamato.data;

import android.content.pm.ApplicationInfo;

public class AppTrafficInfo {
	   public long uid;
	   public long dataUsage;
	   public long vpnDataUsage;
	   public String appName;
	   public ApplicationInfo appInfo;
}
