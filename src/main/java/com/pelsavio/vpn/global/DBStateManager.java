/*
 * Uses a Context held from construction to query the package manager: it lists installed or
 * launchable packages, tests whether a package is installed, and reconciles VpnSqliteAdapter's
 * product table with package state. resetDBStateByCheckingRunningProcess walks the enabled
 * products and disables in the database each one whose package is stopped or cannot be found. It
 * reports whether any row changed. Memory use (PSS) is logged on entry to and exit from some
 * lookups.
 */
package com.pelsavio.vpn.global;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBStateManager {
	
	private static final String TAG = "DBStateManager";
	
	private Context ctx ;
	
	public DBStateManager(Context ctx) {
		this.ctx = ctx;
	}
	
	
	/**
	 * Skips packages with a null versionName unless getSysPackages is true. A package whose label
	 * or icon fails to load is logged and left out instead of aborting the list.
	 */
	private ArrayList getInstalledApps(boolean getSysPackages) {
        ArrayList res = new ArrayList();
        List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            try {
                PInfo newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                newInfo.pname = p.packageName;
                newInfo.versionName = p.versionName;
                newInfo.versionCode = p.versionCode;
                newInfo.icon = p.applicationInfo.loadIcon(ctx.getPackageManager());
                res.add(newInfo);
            } catch (Exception e) {
            	Log.e(TAG,"get info falied");
            }
        }
        return res; 
    }
	
	/**
	 * Keeps only packages the package manager returns a launch intent for. The result may be empty
	 * but is never null.
	 */
	public ArrayList getPackageNames() {

		Log.d(TAG, "[DUMP Enter getPackageNames] Pss:"
				+ android.os.Debug.getPss());

		ArrayList packageNames = new ArrayList();
		
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                packageNames.add(packageInfo.packageName);
            }
        }
        
        
		Log.d(TAG, "[DUMP Leave getPackageNames] Pss:"
				+ android.os.Debug.getPss());

		return packageNames;

	}
	
	
	public ArrayList getPackages() {
		
		// Passes false, so packages without a versionName are excluded.
		ArrayList res = getInstalledApps(false);
		for(int i=0;i<res.size();i++) {
		}
		
		
		
		return res;
		
	}
	

	public boolean isPackageInstalled(String packagename) {

		Log.d(TAG, "[DUMP Enter isPackageInstalled] Pss:"
				+ android.os.Debug.getPss());

		// Starts true and is cleared on any lookup failure, so only a successful
		// getApplicationInfo gives true.
		boolean found = true;

		PackageManager pm = ctx.getApplicationContext().getPackageManager();
		try {
			pm.getApplicationInfo(packagename, 0);
			Log.d(TAG, "[isPackageInstalled] package: " + packagename
					+ "  is installed.");
			
			Log.d(TAG, "[DUMP Leave isPackageInstalled] Pss:"
					+ android.os.Debug.getPss());
			
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
			Log.d(TAG, "[isPackageInstalled] package: " + packagename
					+ "  is not installed.");
			
			Log.d(TAG, "[DUMP Leave isPackageInstalled] Pss:"
					+ android.os.Debug.getPss());
			
		} catch (Exception e) {
			found = false;
			e.printStackTrace();
			Log.d(TAG, "[DUMP Leave isPackageInstalled] Pss:"
					+ android.os.Debug.getPss());
		}

		return found;

	}
	
	
	
	
	public boolean resetDBStateByCheckingRunningProcess(){
		
		// Inside the package named here nothing is checked or changed, and false is returned.
		if(ctx.getPackageName().equals("com.pelsavio.vpn.module")){
			Log.d(TAG, "testing app, don't do reset db state");
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		boolean isModified = false;
		VpnSqliteAdapter vpnSqliteAdapter = VpnSqliteAdapter.getInstance(ctx);
		ArrayList productList = vpnSqliteAdapter.getProductList();
		if (productList != null && productList.size() > 0) {
			Iterator iterator = productList.iterator();
			while (iterator.hasNext()) {
				ProductInfo productInfo = (ProductInfo) iterator.next();
				if (productInfo.isEnable) {
					boolean isRunning = false;
					try {
						int flag = pm.getApplicationInfo(
								productInfo.productName, 0).flags;
						/**
                         * Check FLAG_STOPPED exist or not.
                         * if exist, then means it is in "Force Stop" state 
                         * which is NOT running
                         */
						isRunning= ApplicationInfo.FLAG_STOPPED != (flag & ApplicationInfo.FLAG_STOPPED);
						 
					} catch (PackageManager.NameNotFoundException e) {
						// A product whose package is not found keeps isRunning false and is
						// disabled below, like a stopped one.
						e.printStackTrace();
					}
					
					if (!isRunning) {
						Log.d(TAG, "not running, set to false pkg : " + productInfo.productName);
						// Passes the product's existing version, so only the enable flag is set to
						// false.
						vpnSqliteAdapter.setEnableProduct2DB(productInfo.productName, false, productInfo.version);
						isModified = true;
					}
				}
			}
		}
		return isModified;
	}
	
}
