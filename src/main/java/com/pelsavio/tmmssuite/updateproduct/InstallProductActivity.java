/*
 * Hands a downloaded product package to the system installer, but only when no manual scan is
 * running and the file named by the "apk_path" extra has the byte length given as TargetSize in
 * ProductConfig. onCreate reads the scan status from the "SCAN_AU_SHARED" preferences first, and a
 * "Running" status opens the scan conflict dialog instead. Otherwise a missing path or a size
 * mismatch cancels both update notification IDs and calls showNotification with 4. A matching file
 * is opened with an ACTION_VIEW package-archive intent on its file URI. The activity finishes
 * itself on every path.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.pelsavio.tmmssuite.core.sys.Logger;

import com.pelsavio.tmmssuite.product.config.ProductConfig;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.io.File;
import java.util.Properties;

public class InstallProductActivity extends Activity {
	private static final String LOG_TAG = LogTagUtil.getLogTag(InstallProductActivity.class);

	/**
	 * Starts the ConflictDialog activity of this package with Au_Scan_Conflict_Type 5 for scanType
	 * 1 or 6 for scanType 2; any other value starts nothing.
	 */
	private void showScanConflict(int scanType) {
		Intent intent = new Intent();

		switch (scanType) {
		// Full Scan and AU conflict
		case 1:
			intent.setClassName(
					getApplicationContext().getPackageName(),
					"com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
			intent.putExtra("Au_Scan_Conflict_Type", 5);
			startActivity(intent);
			break;
		// Quick Scan and AU conflict
		case 2:
			intent.setClassName(
					getApplicationContext().getPackageName(),
					"com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
			intent.putExtra("Au_Scan_Conflict_Type", 6);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when ProductConfig loads, TargetSize is present, and the file at apkPath
	 * exists with exactly that many bytes, e.g. TargetSize "1048576" matches a 1048576-byte file.
	 * A mismatch also rescans the package directories through UpdateProductService, while a config
	 * that fails to load returns false without rescanning.
	 */
	private boolean checkApkSize(String apkPath) {
		boolean isSizeRight = false;
		Properties pro = ProductConfig.load();
		if (pro != null) {
			String targetSize = pro.getProperty("TargetSize");
			File apk = new File(apkPath);
			// The && chain stops before parseInt when TargetSize is absent or the file is missing;
			// a TargetSize that is not a decimal int throws NumberFormatException out of this
			// method.
			if (targetSize != null && apk.exists() && apk.length() == Integer.parseInt(targetSize)) {
				isSizeRight = true;
			}
			else {
				Logger.debug(LOG_TAG, "Apk size does not match, do not install it");
				UpdateProductService.scanApkDirectories(getApplicationContext());
			}
		}
		return isSizeRight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);

		// The scan check runs before the path is read, so no installer is launched while a manual
		// scan is running; a missing key reads as "N/A" and lets the install go ahead.
		SharedPreferences scanStatusPreferences = getApplicationContext()
				.getSharedPreferences("SCAN_AU_SHARED", MODE_PRIVATE);
		String status = scanStatusPreferences.getString("KEY_MANUAL_SCAN_STATUS", "N/A");
		Logger.info(LOG_TAG, "Scan status is " + status);
		if (status.equals("Running")) {
			showScanConflict(1);
			finish();
			return;
		}

		Intent intent = new Intent();
		intent = getIntent();
		String apkAbsPath = null;
		if (intent != null) {
			apkAbsPath = intent.getStringExtra("apk_path");
		}
		
		// Short-circuit evaluation keeps checkApkSize from running on a null path.
		if (apkAbsPath == null || !checkApkSize(apkAbsPath)) {
			Context context = getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.cancel(UpdateProductNotification.NOTIFICATION_ID_UPDATE);
			notificationManager.cancel(UpdateProductNotification.NOTIFICATION_ID_INSTALL);
			
			UpdateProductNotification.showNotification(InstallProductActivity.this, 4, null);
		}
		else {
			File apkFile = new File(apkAbsPath);
			apkFile.setReadable(true, false);
			apkFile.setWritable(true, false);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.parse("file://" + apkAbsPath), "application/vnd.android.package-archive");
			
			Logger.info(LOG_TAG, "File path: " + apkAbsPath);
			// NEW_TASK puts the installer in a task of its own, apart from this activity, which
			// finishes right after starting it.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);
		}
		finish();
	}
	
}
