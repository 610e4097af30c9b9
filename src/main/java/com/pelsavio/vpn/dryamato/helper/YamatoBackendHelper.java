/*
 * Gives subclasses a stored Context and a check of whether a package name equals the productName
 * of the VPN owner recorded by VpnSqliteAdapter.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;

import com.pelsavio.vpn.common.VpnSqliteAdapter;

/**
 * abstract class to check if VPN is started by this package
 * 
 *
 */
public abstract class YamatoBackendHelper {
	protected Context context;
	public YamatoBackendHelper(Context context){
		this.context = context;
	}
	protected boolean isVPNHost(String packageName){
		boolean result = false;
		// A null owner gives false; any exception from the lookup is printed and also gives false.
		try{
			VpnSqliteAdapter vpnSqlAdapter = VpnSqliteAdapter.getInstance(context);
			VpnSqliteAdapter.ProductInfo owner = vpnSqlAdapter.getVPNOwner();
		
			if( owner!=null && owner.productName.equals(packageName))
				return true;
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
		
	}

}
