package common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import app.log.Logger2;

/**
 * Hands a downloaded APK to the system package installer. Without the storage permission the APK
 * is kept as pending until the permission is granted or the install is given up.
 */
public final class ApkInstaller {
	public static final String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;

	private static String pendingPath;

	private ApkInstaller() {
	}

	/**
	 * Opens the installer for the APK at {@code path}; {@code permissionGranted} skips the storage
	 * permission check. The APK is shared through the app's FileProvider ("<package>.fileprovider").
	 */
	public static synchronized boolean installApk(Context context, String path, boolean permissionGranted) {
		if (path == null) {
			return false;
		}
		if (!permissionGranted && ContextCompat.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED) {
			pendingPath = path;
			return false;
		}
		pendingPath = null;
		File apk = new File(path);
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
				: Uri.fromFile(apk);
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			Logger2.error("ApkInstaller", "cannot open the installer for " + path, e);
			return false;
		}
	}

	public static synchronized boolean hasPendingInstall() {
		return pendingPath != null;
	}

	public static synchronized void clearPendingInstall() {
		pendingPath = null;
	}
}
