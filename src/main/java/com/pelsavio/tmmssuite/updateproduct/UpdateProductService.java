/*
 * Runs a product self-update: it looks for a local ".kpa" package, uses ProductConfig's
 * TargetVersion and TargetSize to decide whether that package is complete, and then either asks
 * UpdateChecker whether the server has a newer one or starts a fresh download. The static running
 * flag keeps runs from overlapping, since onStart sets it, onDestroy clears it, and a start while
 * it is set only stops the service. The static apkPath holds the package found by the last
 * checkUpdate, so serviceListener can pass it on. checkProductUpdate is a separate static entry
 * that only checks through alarmListener and notifies, never downloading. Both paths give up when
 * NetworkChecker reports no connection.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.app.AppContext;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.NetworkChecker;
import com.pelsavio.tmmssuite.product.config.ProductConfig;
import com.pelsavio.tmmssuite.product.config.ProductDirProvider;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.update.UpdateManager2;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

public class UpdateProductService extends Service{
	private static final String LOG_TAG = LogTagUtil.getLogTag(UpdateProductService.class);
	public static String apkPath = null;
	private static boolean running = false;
	/**
	 * Static so checkProductUpdate can use it without a service instance, which is why it takes
	 * its context from ContextProvider. When an update is ready it applies the server properties
	 * and posts notifications, but starts no download.
	 */
	private static UpdateChecker.Callback alarmListener = new UpdateChecker.Callback() {
		@Override
		public void onUpdateCheck(boolean updateReady) {
			Logger.debug(LOG_TAG, "Do product update check for alarm: " + updateReady);
			UpdateChecker.applyProperties(UpdateChecker.getInstance().getUpdateProperties());

			if (updateReady) {
				Logger.debug(LOG_TAG, "UpdateProductNotification.showUpdateNotification");
				Context context = ContextProvider.getContext(AppContext.CONTEXT);
				UpdateProductNotification.showNotification(context, 2);
				UpdateProductNotification.showUpdateNotification(context);
			}
		}
	};
	/**
	 * Used only after checkUpdate found a complete local package. A newer server version rescans
	 * the package directories, resets the checker and downloads into this service; otherwise
	 * apkPath goes to showNotification with 2 and the service stops.
	 */
	private UpdateChecker.Callback serviceListener = new UpdateChecker.Callback() {
		@Override
		public void onUpdateCheck(boolean updateReady){
			Logger.debug(LOG_TAG, "Do product update check for service: " + updateReady);
			if(updateReady){
				Logger.debug(LOG_TAG, "There's a newer on the server, download a new apk");
				UpdateChecker.applyProperties(UpdateChecker.getInstance().getUpdateProperties());
				scanApkDirectories(getApplicationContext());
				UpdateChecker.reset();
				UpdateChecker.getInstance().download(null, UpdateProductService.this);
			}else{
				Logger.debug(LOG_TAG, "The latest Apk exist, lanuch install without download");
				UpdateProductNotification.showNotification(UpdateProductService.this.getApplicationContext(), 2, apkPath);
				UpdateProductService.this.stopSelf();
			}
		}
	};
	
	/**
	 * Returns null when the product directory holds no .kpa file.
	 */
	public static String findApkPath(Context context) {
		return findApkInDirectory(ProductDirProvider.getDirectory(context));
	}
	
	/**
	 * Takes the first entry whose name ends in ".kpa" in any letter case; Locale.ENGLISH keeps the
	 * lower-casing the same under every device locale, e.g. "APP.KPA" still matches under Turkish.
	 * listFiles gives no fixed order, so with several such files the pick is not fixed. A missing
	 * directory, an unreadable one (listFiles null) or no match all give null.
	 */
	public static String findApkInDirectory(String path) {
		String resultPath = null;
		File apkDir = new File(path);
		if(apkDir.exists()) {
			File[] file_list = apkDir.listFiles();
			if (file_list != null) {
				for (File file : file_list) {
					if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".kpa")) {
						resultPath = file.getAbsolutePath();
						break;
					}
				}
			}
		}
		return resultPath;
	}

	public static void stopUpdateCheck() {
		UpdateChecker.getInstance().cancel();
	}

	/**
	 * Passes the external mobile_security folder (only when storage is mounted), then the internal
	 * files/product folder, to UpdateManager2.scanDirectory with false. One try covers both, so an
	 * exception on the first folder is printed and the second is not scanned.
	 */
	public static void scanApkDirectories(Context context){
		try {
			String path = null;
			// SD card path
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File file = Environment.getExternalStorageDirectory();
				path = file.getAbsolutePath() + "/mobile_security/";
				Logger.debug(LOG_TAG, "APK in Sdcard path = " + path);
				UpdateManager2.scanDirectory(path, false);
			}

			// Memory of system
			path = context.getFilesDir().getAbsolutePath() + "/product/";
			Logger.debug(LOG_TAG, "APK in memory of system path = " + path);
			UpdateManager2.scanDirectory(path, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a complete local package, meaning its size equals TargetSize, ends in checkForUpdate
	 * with serviceListener and returns early. No package, an unloadable config, a missing
	 * TargetVersion or a wrong size all fall through to reset and a full download. Of these, all
	 * but the unloadable config rescan the directories first, and no network stops the service
	 * after showNotification with 7.
	 */
	private void checkUpdate() {
		NetworkChecker networkCheck = new NetworkChecker(getApplicationContext());
		if(!networkCheck.isConnected()){
			Logger.error(LOG_TAG, "Mobile network status is DISCONNECTED");
			UpdateProductNotification.showNotification(getApplicationContext(), 7, null);
			UpdateProductService.this.stopSelf();
			return;
		}
		apkPath = UpdateProductService.findApkPath(this.getApplicationContext());
		if (apkPath != null) {
			Logger.debug(LOG_TAG, "Apk exist, check its version: " + apkPath);
			Properties pro = ProductConfig.load();
			if(pro != null) {
				UpdateChecker.applyProperties(pro);
				if(pro.getProperty("TargetVersion") == null) {
					Logger.debug(LOG_TAG, "can not find Apk version or the version format illegal, download a new APK.");
					scanApkDirectories(this.getApplicationContext());
				} else {
					String targetSize = pro.getProperty("TargetSize");
					File apk = new File(apkPath);
					// Unlike checkApkSize in InstallProductActivity there is no exists() test
					// here; a deleted file has length 0, so it mismatches unless TargetSize is
					// "0".
					if(targetSize != null && apk.length() == Integer.parseInt(targetSize)) {
						// The local APK is complete; only ask the server whether a newer one exists
						UpdateChecker.markUpToDate();
						UpdateChecker.getInstance().checkForUpdate(serviceListener);
						return;
					} else {
						Logger.debug(LOG_TAG, "Apk size does not match, download a new APK.");
						scanApkDirectories(this.getApplicationContext());
					}
				}
			}
		} else {
			Logger.debug(LOG_TAG, "Apk does not exist, download a new APK.");
			scanApkDirectories(this.getApplicationContext());
		}

		// Reached in every case except no network and a complete local package.
		UpdateChecker.reset();
		UpdateChecker.getInstance().download(null, this);
	}

	/**
	 * Unlike checkUpdate, being offline posts no notification here and only logs before returning.
	 */
	public static void checkProductUpdate(Context context) {
		Logger.debug(LOG_TAG, "checkProductUpdate");
		NetworkChecker networkChecker = new NetworkChecker(context);
		if(!networkChecker.isConnected()) {
			Logger.error(LOG_TAG, "Network not exist, do not check product update, and reset next alarm to a new random time!");
			return;
		}else {
			UpdateChecker.reset();
			UpdateChecker.getInstance().checkForUpdate(alarmListener);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Logger.info(LOG_TAG, "onCreate");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		Logger.error(LOG_TAG, "onDestroy");
		running = false;
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info(LOG_TAG, "onStart");
		super.onStart(intent, startId);
		
		PreferenceHelper mPreferenceHelper = PreferenceHelper.getInstance(getApplicationContext());
		// End-of-support or end-of-life flags stop the service before any notification is shown; a
		// null helper skips this test.
		if(mPreferenceHelper!=null){
			boolean eos = mPreferenceHelper.isEOS();
			boolean eol = mPreferenceHelper.isEOL();
			if(eos || eol){
				Logger.debug(LOG_TAG, "meet EOS or EOL error! do not do product update!");
				UpdateProductService.this.stopSelf();
				return;
			}
		}
		UpdateProductNotification.showNotification(getApplicationContext(), 2);
		// A start while running is set only calls stopSelf; the flag stays set until onDestroy
		// clears it.
		if (running) {
			UpdateProductService.this.stopSelf();
			return;
		}else{
			running = true;
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.product_update_title);
			// UpdateManager2 is reset before checkUpdate so the scans and download that follow
			// start from fresh state.
			UpdateManager2.reset();
			checkUpdate();
		}
	}
}
