/*
 * Reads the VPN owner record through VpnSqliteAdapter and compares its dotted version with a given
 * product version, logging both. One instance is shared, and each getInstance call replaces the
 * static Context that later database lookups use, so the adapter comes from the most recently
 * passed context.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;

/**
 * 
 * class for checking newest vpn version
 *
 */
public class VersionUtils {
	private static final String TAG = VersionUtils.class.getSimpleName();

	private static VersionUtils utils;
	private static Context ctx;
	public static VersionUtils getInstance(Context context){
		ctx = context;
		if(utils == null)
			utils = new VersionUtils();
		return utils;
	}
	/**
	 * check if vpn version in the mainApp is newer
	 * @param pkgName
	 * @param pProductVersion
	 * @return
	 */
	public boolean compareVpnOwner(String pkgName, String pProductVersion){
		VpnSqliteAdapter sqliteAdapter = VpnSqliteAdapter.getInstance(ctx);
		boolean result = false;
		VpnSqliteAdapter.ProductInfo vpnOwner = sqliteAdapter.getVPNOwner();
		String vpnOwnerVersion = vpnOwner.version;
		//compare versions							
		String oldVersions[] = vpnOwnerVersion.split("\\.");//version=0.1.2
		String currentVersions[] = pProductVersion.split("\\.");
		// Only the components both versions have are compared, so owner "1.2.5" against current
		// "1.2" ends with all compared parts equal and the result stays false.
		int checkCount = oldVersions.length>=currentVersions.length?currentVersions.length:oldVersions.length;
		// The first unequal pair decides: current "1.10" against owner "1.2.3" gives 10 > 2 and
		// true, while current "1.1" gives 1 < 2 and false. A part that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		for(int cnt =0; cnt< checkCount; cnt++){
			int current = Integer.parseInt(currentVersions[cnt]);
			int old = Integer.parseInt(oldVersions[cnt]);
			if( current > old){
				result = true;
				break;
			}
			if( current < old){
				break;
			}
		}
		
		Log.d(TAG, 
				"owner enabled: ["+vpnOwner.isEnable+"]"+
				" owner version:["+vpnOwnerVersion+
				"] owner pkg:["+vpnOwner.productName+
				"] curr pkg:["+pkgName+"]"+
				", currentProductVersion :"+pProductVersion+
				" isGreater:"+result);
		return result;
	}
	/**
	 * Reads the owner and the top-version product and logs the owner version beside
	 * currProductVersion; needExchange keeps the value it was set to above.
	 */
	public boolean isNeed2ExchangeOwner(String currProductVersion){
		boolean needExchange = false;
		VpnSqliteAdapter sqliteAdapter = VpnSqliteAdapter.getInstance(ctx);		
		VpnSqliteAdapter.ProductInfo owner= sqliteAdapter.getVPNOwner();
		sqliteAdapter.getTopVersionProduct();
		Log.d(TAG,"##### owner version: "+owner.version+" , currProductVersion:"+currProductVersion);
		return needExchange;
	}
}
