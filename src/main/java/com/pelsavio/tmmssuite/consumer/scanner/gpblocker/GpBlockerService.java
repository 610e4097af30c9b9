/*
 * Runs a malware check on an app package before it is installed and tells the caller whether
 * installation may go on. runPreInstallScan returns 1 without scanning when the license has
 * expired, the feature is off, the name is empty, the package is already installed or it matches
 * the last fetched package. Otherwise it opens a prepare screen, queries a remote scan service
 * through queryMarsScan, and then opens a finalize or a malware screen. After a malware hit it
 * waits on a per-package lock for a decision in scanResults. The three static maps hold
 * per-package state across calls, and a newer request for the same package interrupts the older
 * thread.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelsavio.tmmssuite.common.AppInitializer;
import com.pelsavio.tmmssuite.consumer.scanner.SettingsStore;
import com.pelsavio.tmmssuite.consumer.statistics.ScanStatistics;
import com.pelsavio.tmmssuite.gpblocker.GpBlockerBinderInterface;
import com.pelsavio.tmmssuite.license.LicenseStatus;
import com.pelsavio.vpn.global.YamatoVPN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class GpBlockerService extends Service {
	private static final String LOG_TAG = "PLUG_TMMS";

	/**
	 * One binder instance is built around this service, and onBind hands that same object to every
	 * client.
	 */
	private final GpBlockerBinderInterface binder = new GpBlockerBinder(this);

	// pre-installation scan state, keyed by package name
	public static final Map scanLocks = new HashMap();
	/**
	 * Holds the thread now running the scan for each package, so that a newer request for that
	 * package can interrupt it.
	 */
	public static final Map scanThreads = new HashMap();
	/**
	 * Holds the decision for each package, read after the lock wait: 2 or a missing value aborts
	 * installation, and any other value lets it continue. The entry is cleared before each new
	 * scan so an old answer is never reused.
	 */
	public static final Map scanResults = new HashMap();

	/**
	 * Read from the object registry once, when the class is initialized. The registry must
	 * therefore already hold the application context before any member of this class is first
	 * used, and every static helper below depends on it.
	 */
	private static final Context appContext = (Context) com.pelsavio.tmmssuite.core.sys.ObjectRegistry.get(com.pelsavio.tmmssuite.core.app.AppKeys.APP_CONTEXT);

    /**
     * Reads the whole stream as UTF-8 text in chunks of up to 80 chars and returns it. Closing the
     * reader also closes the stream. An IOException from close is only printed, while one from
     * reading reaches the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        final int bufferSize = 80;
        final StringBuilder out = new StringBuilder(bufferSize);
        final char[] buffer = new char[bufferSize];
        Reader in = null;
        try {
        	in = new BufferedReader(new InputStreamReader(is, "UTF-8"), bufferSize);
        	int rsz;
			while ((rsz = in.read(buffer)) != -1)
				out.append(buffer, 0, rsz);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return out.toString();
    }

	/**
	 * Returns the HMAC-SHA1 signature of baseString under keyString, or an empty string if
	 * encoding or the MAC setup fails. The key becomes bytes in the platform default charset,
	 * while the base string uses UTF-8.
	 */
	private static String computeSignature(String keyString, String baseString) {
		String hmacSha1Str = "";
		try {
			byte[] signingKey = keyString.getBytes();
			byte[] baseStringBytes = baseString.getBytes("UTF-8");
			hmacSha1Str = hmacSha1Encode(signingKey, baseStringBytes);
		} catch (UnsupportedEncodingException | GeneralSecurityException e) {
			// signature stays empty on failure
		}
		return hmacSha1Str;
	}


	private static String hmacSha1Encode(byte[] keyBytes, byte[] text) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
	    // get an hmac_sha1 key from the raw key bytes
	    SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
	    // get an hmac_sha1 Mac instance and initialize with the signing key
	    Mac mac = Mac.getInstance("HmacSHA1");
	    mac.init(signingKey);
	    // compute the hmac on input data bytes
	    byte[] rawHmac = mac.doFinal(text);
	    // Flag 0 is Base64.DEFAULT, which ends the output with a line break. A 20-byte HMAC
	    // becomes 28 characters plus that break, and the substring keeps just those 28.
	    // URL-encoding then turns '+', '/' and '=' into percent escapes so the value fits in a
	    // query string.
	    String result = Base64.encodeToString(rawHmac, 0, rawHmac.length, 0);
	    result = URLEncoder.encode(result.substring(0, result.length() - 1), "UTF-8");
	    return result;
	}

    /**
     * Looks the package up with no extra info flags; a NameNotFoundException means it is not
     * installed, which gives false.
     */
    private static boolean isPackageInstalled(String packageName) {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // silently ignored
        }
        return false;
    }

	/**
	 * Returns 1 to let the installation go on or 2 to abort it. The calling thread blocks for the
	 * network query and, after a malware hit, for up to 120 seconds more.
	 */
	static int runPreInstallScan(String packageName, int versionCode) {
		// scan result
		int scanResult = 1;   // 1: continue installation, 2: new request sent, abort installation

		if (LicenseStatus.isExpired(appContext)) {
			Log.i(LOG_TAG, "license expired, skip scan");
			return scanResult;
		}
		if (!YamatoVPN.getProductStatus(appContext)) {
			Log.i(LOG_TAG, "feature not enabled, skip scan");
			return scanResult;
		}
        if (TextUtils.isEmpty(packageName)) {
            // abnormal request, just ignore
            Log.i(LOG_TAG, "abnormal request, just ignore");
            return scanResult;
        }

		if (isPackageInstalled(packageName)) {
			// package already installed, thus ignore update request
			Log.i(LOG_TAG, "ignore update request");
			return scanResult;
		}

		// A package equal to the last fetched one is let through unscanned, because the earlier
		// request for it was cut off.
		final CharSequence lastfetched = (CharSequence) SettingsStore.getInstance().get(SettingsStore.LAST_FETCHED_PACKAGE);
		if (TextUtils.equals(packageName, lastfetched)) {
			// last request is interrupted and thus ignore given request
			Log.i(LOG_TAG, "last download interrupted, skip scan");
			return scanResult;
		}

    	// An existing lock means an earlier scan for this package is still pending. Its thread is
    	// interrupted so that it returns 2, and this call reuses the same lock object and takes
    	// over the thread entry.
    	Object lock = scanLocks.get(packageName);
		if (lock == null) {
			lock = new Object();
			scanLocks.put(packageName, lock);
		} else {
			Thread oldThread = (Thread) scanThreads.get(packageName);
			if (oldThread != null) {
				oldThread.interrupt();
			}
		}
		scanThreads.put(packageName, Thread.currentThread());
		// Dropping any stored result here keeps an answer meant for an earlier request from being
		// read by this one.
		scanResults.remove(packageName);

		// let GpBlockerActivity start the preparation
		launchPrepareActivity(packageName);

		String packageLeaks = null;
		try {
			// A failed query leaves packageLeaks null, which the code below treats the same as a
			// clean result.
			Log.e(LOG_TAG, "prepare to MARS scan: [" + packageName + ":" + versionCode + "]");
			// query MARS for the package's scan result
			packageLeaks = queryMarsScan(packageName, versionCode);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Pre-Installation Scan Exception");
			e.printStackTrace();
		}

		// since scan may cost some time to be finished, may be interrupted by a new request, check it here
		if (Thread.interrupted()) {
			// Thread.interrupted also clears the flag. Returning here leaves the map entries in
			// place, because the newer request for this package now owns them and removes them
			// when it finishes.
			Log.e(LOG_TAG, "another fetch APK request sent, thread interrupted");
			return 2;
		}

		// record scan time
		final ScanStatistics stats = ScanStatistics.getInstance();
		// Null or empty leak text counts as clean: the scan is recorded, the finalize screen is
		// shown and 1 is returned.
		if (TextUtils.isEmpty(packageLeaks)) {
			stats.recordScan(System.currentTimeMillis(), 1, 0, 0, 0);
			Log.e(LOG_TAG, "MARS scan NOT virus: [" + packageName + ":" + versionCode + "]");
	    	launchFinalizeActivity(packageName);
		} else {
			try {
				String logtext = packageLeaks + " | " + "GooglePlay" + ": " + packageName;
				com.pelsavio.tmmssuite.antimalware.db.ScanLogDb.writeLog(appContext, 1, logtext, 1);
			} catch (Exception e) {
				Log.e(LOG_TAG, "write pre-installation scan log fail");
				e.printStackTrace();
			}
			// virus found, remember it
			AppInitializer.setMalwareFound("1");
			Log.e(LOG_TAG, "MARS scan VIRUS: [" + packageName + ":" + versionCode + "]");
			launchMalwareActivity(packageName);
			// The wait on the shared lock ends on a notify or after 120000 ms (2 minutes). No
			// stored result, or a result of 2, aborts installation. The last recordScan argument
			// is 1 for an abort and 0 otherwise.
			synchronized (lock) {
				try {
					lock.wait(120000);
					Integer result = (Integer) scanResults.get(packageName);
					scanResult = (result == null || result.intValue() == 2) ? 2 : 1;
					if (scanResult == 2) {
						stats.recordScan(System.currentTimeMillis(), 1, 1, 0, 1);
					} else {
						stats.recordScan(System.currentTimeMillis(), 1, 1, 0, 0);
					}
				} catch (InterruptedException e) {
					// An interrupt during the wait comes from a newer request for the same
					// package, which owns the map entries, so they are left alone.
					com.pelsavio.tmmssuite.core.sys.DebugLog.log("another fetch APK request sent, thread interrupted");
					return 2;
				}
			}
		}

		// Only the paths that reach this point clear the package's entries, so the next request
		// starts with no lock.
		scanLocks.remove(packageName);
		scanThreads.remove(packageName);
		scanResults.remove(packageName);
		return scanResult;
	}

	/**
	 * Starts GpBlockerActivity with the prepare action for the package. FLAG_ACTIVITY_NEW_TASK is
	 * required because the start comes from a non-activity context.
	 */
	private static void launchPrepareActivity(String packageName) {
        Intent intent = new Intent(appContext, GpBlockerActivity.class);
    	intent.setAction("com.pelsavio.tmmssuite.action.GP_SCAN_PREPARE");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("com.pelsavio.tmmssuite.extra.GP_SCAN_PACKAGE_NAME", packageName);
        appContext.startActivity(intent);
	}

	/**
	 * Asks the remote scan service about one package version and returns the text under key 8103
	 * of the app0 object in the JSON reply. It returns null on a non-success status, a 202 reply
	 * or any exception. The base URL, user name and signing key come from string resources.
	 */
	private static String queryMarsScan(String packageName, int versionCode) {
		final String baseurl = appContext.getString(2131230776);
        final String username = appContext.getString(2131230777);
        final String keyString = appContext.getString(2131230778);

		final Uri.Builder builder = Uri.EMPTY.buildUpon()
    	    	.appendPath("app").appendPath("tmmi");
		builder.appendQueryParameter("0103", packageName);
		builder.appendQueryParameter("0107", String.valueOf(versionCode));
		builder.appendQueryParameter("010e", "GooglePlay");
		builder.appendQueryParameter("Version", "1.0");
		// construct base URL string
		final String baseUrlString = builder.build().toString();
		builder.appendQueryParameter("UserName", username);
		final String baseString = baseUrlString + username;
		final com.pelsavio.tmmssuite.antimalware.engine.MarsHttpClient client = com.pelsavio.tmmssuite.antimalware.engine.MarsHttpClient.getInstance();
		// SecurityCode is appended by hand after the builder output, because hmacSha1Encode has
		// already URL-encoded it.
		final HttpGet request = new HttpGet(baseurl + builder.build().toString() + "&SecurityCode=" + computeSignature(keyString, baseString));
		try {
			final HttpResponse httpResponse = client.execute(request);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i(LOG_TAG, "MARS status:" + statusCode);
			final String responseText = readStream(httpResponse.getEntity().getContent());
			// Only 2xx replies other than 202 Accepted are parsed. A 202 means the request was
			// taken but not finished, so it is treated like no result.
			if (statusCode >= 200 && statusCode < 300 && statusCode != 202) {
		    	final JSONObject jsonObject = new JSONObject(responseText);
		    	// getJSONObject throws when app0 is absent, and the catch below turns that into
		    	// null. optString returns an empty string when 8103 is missing.
		    	final JSONObject appResult = jsonObject.getJSONObject("app0");
		        if (appResult != null) {
		            return appResult.optString("8103");
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pattern as launchPrepareActivity but with the finalize action, used after a clean
	 * result.
	 */
	private static void launchFinalizeActivity(String packageName) {
        Intent intent = new Intent(appContext, GpBlockerActivity.class);
    	intent.setAction("com.pelsavio.tmmssuite.action.GP_SCAN_FINALIZE");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("com.pelsavio.tmmssuite.extra.GP_SCAN_PACKAGE_NAME", packageName);
        appContext.startActivity(intent);
	}


	/**
	 * Same pattern with the malware action, used just before runPreInstallScan waits on the lock.
	 */
	private static void launchMalwareActivity(String packageName) {
		Intent dialogMalwareIntent = new Intent(appContext, GpBlockerActivity.class);
		dialogMalwareIntent.setAction("com.pelsavio.tmmssuite.action.GP_SCAN_MALWARE");
		dialogMalwareIntent.putExtra("com.pelsavio.tmmssuite.extra.GP_SCAN_PACKAGE_NAME", packageName);
		dialogMalwareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(dialogMalwareIntent);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
