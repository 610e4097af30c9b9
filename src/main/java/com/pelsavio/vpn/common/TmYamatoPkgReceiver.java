/*
 * On a package-replaced broadcast, takes the package name from the intent data. If that package is
 * listed as an enabled product, it is marked disabled in the product database with the current
 * full version string, and a reload broadcast carrying the package name is sent. Nothing happens
 * when the VPN components check fails.
 */
package com.pelsavio.vpn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.vpn.error.PackageChecker;

import java.util.ArrayList;

public class TmYamatoPkgReceiver extends BroadcastReceiver {
	private static final String TAG = "YamatoPkgRecv";
	private Context mContext;

	public void disableProduct(String pkg) {

		boolean needReload = false;

		VpnSqliteAdapter sql = VpnSqliteAdapter.getInstance(mContext);
		if (sql == null) {
			Log.e(TAG, "VpnSqliteAdapter is null");
		}

		else {
			ArrayList<VpnSqliteAdapter.ProductInfo> pinfos = sql.getProductList();

			if (pinfos != null) {
				for (VpnSqliteAdapter.ProductInfo info : pinfos) {
					// The loop stops at the first enabled entry that matches; a disabled or
					// missing entry leaves needReload false, so nothing is written or broadcast.
					if (info != null && info.productName != null && info.productName.equals(pkg) == true
							&& info.isEnable == true) {
						needReload = true;
						break;
					}
				}
			}

			if (needReload == true) {
				sql.setEnableProduct2DB(pkg, false, VersionInfo.getFullVerString());
				Intent broadcast = new Intent();
				broadcast.setAction("com.pelsavio.vpn.nginx.RELOAD");
				broadcast.putExtra("KEY_PRODUCT_PKG", pkg);
				mContext.sendBroadcast(broadcast);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		if (PackageChecker.isVPNComponentsExist(context) == true) {

			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {
					if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
						// The data string has the form package:<name>, so removing the prefix
						// leaves the bare name; for example, package:com.example.app becomes
						// com.example.app.
						String pkg = intent.getDataString().replace("package:", "").trim();

						Log.e(TAG, "pkg removed or update : " + pkg);
						disableProduct(pkg);
					}

				}

			}
		}
	}
}
