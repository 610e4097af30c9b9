/*
 * Decides whether VPN can run here by chaining separate checks: platform level, on older releases
 * whether the VPN confirmation activity resolves, external storage, a device block list, the
 * current user, and a stored detection result. isVPNComponentsExist is the entry point; its &&
 * chain short-circuits, so later checks run only while earlier ones pass. The block list is a
 * static list seeded with built-in entries and grown by merging items from the policy file that
 * YamatoGlobal keeps. Other public helpers report device identity, screen state, running
 * processes, a test-environment marker file and whether a certificate is in the user CA store.
 */
package com.pelsavio.vpn.error;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.global.YamatoGlobal;
import com.pelsavio.vpn.utils.PermissionUtils;

import java.io.File;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.TrustedCertificateManager.TrustedCertificateSource;

public class PackageChecker {
	private static final String TAG = "PackageChecker";
	/**
	 * Lives for the whole process and holds manufacturer-model strings in the same form
	 * getMyDeviceInfo(false) returns. Entries are compared case-insensitively.
	 */
	private static ArrayList blockDeviceList = new ArrayList();
	
	static {
		// init device block list
    	blockDeviceList.add("KYOCERA-WX04K");
    	blockDeviceList.add("KYOCERA-KYL22");
    	blockDeviceList.add("KYOCERA-KYY22");
    	blockDeviceList.add("asus-ME371MG");
    	blockDeviceList.add("Sony-D2005");
    	blockDeviceList.add("Sony-ST26i-16");
    	blockDeviceList.add("samsung-SCL24");
	}
    
    /**
     * Base64.DEFAULT wraps lines and ends with a newline, so the footer can follow directly.
     * Callers strip every newline before comparing, so the wrap width does not matter.
     */
    private static String convertToPem(X509Certificate cert) throws CertificateEncodingException {
        byte[] derCert = cert.getEncoded();
        String pemCert;
        pemCert = "-----BEGIN CERTIFICATE-----\n"
            + new String(Base64.encode(derCert, Base64.DEFAULT))
            + "-----END CERTIFICATE-----";
        return pemCert;
    }
    
    /**
     * First resolves the activities that handle the intent, then queries every activity of each
     * resolving package. The variable is reassigned for each package, so the list returned belongs
     * to the last package, or is null when nothing resolves the intent.
     */
    private static List getAppActivities(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		int count = apps.size();
		List activities = null;
		for (int i = 0; i < count; i++) {
			String packageName = apps.get(i).activityInfo.packageName;
			// create intent according to package name
			Intent LaunchIntent = new Intent();
			LaunchIntent.setPackage(packageName);
			activities = pm.queryIntentActivities(LaunchIntent, 0);
		}
		if (activities != null){
			Log.i(TAG, "activity size:" + activities.size());
		}
		return activities;
	}
    
    /**
     * With isLog true, SDK level and primary ABI are appended for logs, e.g. "Maker-Model |
     * 19-armeabi-v7a". With false, only the manufacturer-model form used for block-list matching
     * is returned.
     */
    public static String getMyDeviceInfo(boolean isLog){
    	
    	if(isLog)
    		return Build.MANUFACTURER + "-" + Build.MODEL + " | " +Build.VERSION.SDK_INT +"-"+Build.CPU_ABI;
    	
    	return Build.MANUFACTURER + "-" + Build.MODEL;
    }
    
    /**
     * Check activity with name is existing
     * @param list
     * @param value
     * @return activity is existing or not.
     */
    private static boolean isActivityExist(List list, String value) {
		boolean isFound = false;

		// A null list, which getAppActivities returns when nothing resolves, gives false after
		// logging an error.
		if (list != null) {
			Iterator iterator = list.iterator();
			// Logs each resolved activity name and stops at the first iteration where the match
			// test succeeds.
			while(iterator.hasNext()) {
				ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
				Log.i(TAG, "activity name:" + resolveInfo.activityInfo.name);
				if (value.contains("ConfirmDialog")) {
					isFound = true;
					break;
				}
			}
		} else {
			Log.e(TAG, "activity(" + value + ") is null");
		}
		return isFound;
	}
    
    /**
     * Check whether a process with the given name is running
     * @param context
     * @param packageName
     * @return whether the process is running
     */
    public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();
		boolean isRunning = false;
		// Scans the whole list without breaking; one process whose name equals packageName is
		// enough to set the flag.
		for (int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).processName.equals(packageName)) {
				isRunning = true;
			}
		}
		Log.e(TAG, "is " + packageName + " running:"+ String.valueOf(isRunning));
		return isRunning;
	}
    
    /**
     * Any exception is only logged, and the device then counts as supported because isFound stays
     * false.
     */
    private static boolean isDeviceNotSupport(Context context) {
        boolean isFound = false;
        try {
        	String deviceInfo = getMyDeviceInfo(false);
        	Log.d(TAG, "current device info : " + deviceInfo);
        	String deviceName = "";
        	// refresh block device list
        	updateBlockDeviceList(context);
        	Iterator iterator = blockDeviceList.iterator();
        	while(iterator.hasNext()){
	        	String value = (String)iterator.next();
	        	// Every entry is checked, so deviceName ends up as the last matching entry.
	        	if (value.equalsIgnoreCase(deviceInfo)) {
	        		isFound = true;
	        		deviceName = value;
	        	}
        	}
            
            if (isFound) {
            	Log.e(TAG, "this device MANUFACTURER and BRAND " + "is in the blocking device list :" + deviceName);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return isFound;
    }

    /**
     * Check device is on or not.
     * @param context
     * @return is device on.
     */
    public static boolean isDeviceScreenOn(Context context) {
    	PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		return isScreenOn;
	}
    
	/**
	 * Reads two values from default shared preferences and returns true when the stored module
	 * string differs from VersionInfo.getFullVerString() or the stored result is anything but 2.
	 * On a first run nothing is stored, preModule is "", and the result is true. A version upgrade
	 * with a stored 2 also gives true.
	 */
	private static boolean isDeviceSupportAfterDetection (Context context) {		
		// check if the module is the same with previous module
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String preModule = prefs.getString("IS_SUPPORT_VPN_MODULE_KEY", "");
		String currentModule = VersionInfo.getFullVerString();
		Log.d(TAG, "preModule : " + preModule + " currentModule : " + currentModule);

		boolean isSameModule = currentModule.equals(preModule);
		boolean isSuccess = prefs.getInt("IS_SUPPORT_VPN_RESULT_KEY", 0) == 2? true: false;
		boolean isVpnReq = (!isSameModule) || (!isSuccess);
		Log.d(TAG, "isDeviceSupportAfterDetection ? " + isVpnReq);
		return isVpnReq;
	}        
    
   /**
    * check if external storage is available
    */
    private static boolean isExternalStorageAvailable(Context context) {

		boolean isMounted = true;
		// The VPN-related permissions decide whether the app folder on external storage is touched
		// at all; without them no file access happens.
		boolean isSuccess = PermissionUtils
				.isGrantedVpnRelatedPermissions(context);
		if (isSuccess) {

			File fileDir = null;
			try {
				// mkdir creates only the last path segment. A failure here is logged and the
				// method carries on.
				fileDir = new File(Environment.getExternalStorageDirectory()
						+ "" + File.separator + "yamato");

				if (!fileDir.exists())
					fileDir.mkdir();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (fileDir != null && fileDir.exists())
				isMounted = true;

			Log.i(TAG, "is External Storage Available  ("
					+ String.valueOf(isMounted) + ")");
		} else {
			/*Without permission, return default value is "true"*/
			isMounted = true;
			
			Log.i(TAG, " without permission, always return true");
		}
		return isMounted;
	}
 
    
    /**
     * Check if permission is denied
     * @param context
     * @return if WRITE_EXTERNAL_STOREGE permission is denied
     */
    public static boolean isPermissionDenied(Context context) {
    	boolean isDenied = false;
    	// Passes the write-external-storage permission name to PermissionUtils.checkPermission and
    	// returns that result directly as the flag.
    	if(PermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
    		isDenied = true;
    	}
		return isDenied;
	}
    
    
    /**
     * whether is in production environment or test environment,
     * if charon.lvl file exists in the "yamato" folder of external storage then it's test environment
     * @return whether is in production environment
     */
    public static boolean isProduction(){
    	// Only the marker file's existence decides: present means the test environment, absent
    	// means production.
    	File testFile = new File(Environment.getExternalStorageDirectory()+File.separator+"yamato"+File.separator+"charon.lvl");
    	return !testFile.exists();
    	
    }
    
    
    /**
     * derCert must already hold PEM text, because it is turned into a String and compared with
     * convertToPem output after newlines are removed from both. Any failure is logged and the
     * result is false.
     */
    public static boolean isTrustedCertExist(final byte[] derCert) 
    {    	
    	boolean isExist = false;
    	Log.d(TAG, "check is trusted yamato rootCA already exist");
		try {
            //Grab an instance of the TrustedCertificateManager
            TrustedCertificateSource location = TrustedCertificateSource.USER;
            TrustedCertificateManager certMgr = TrustedCertificateManager.getInstance();
            // reset is called before load so that the lookup below runs on a freshly loaded set of
            // user certificates.
            certMgr.reset();
            certMgr.load();
            Hashtable certs = certMgr.getCACertificates(location);
            Log.d(TAG, "cert size:" + certs.size());
            try {
            Enumeration cert_enum = certs.elements();
	            while(cert_enum.hasMoreElements()){
	            	X509Certificate cert = (X509Certificate)cert_enum.nextElement();
	            	// Newlines are stripped on both sides, so PEM wrapped at any width, or not
	            	// wrapped at all, still compares equal.
	            	String tempCert = new String(derCert);
	            	tempCert = tempCert.replace("\n", "");
	            	String pemCertificate = convertToPem(cert);
	            	String pemCert = pemCertificate.replace("\n", "");
	            	if(tempCert.equals(pemCert)){
		            	isExist = true;
		            	break;
		            	}
	            	}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (isExist)
			Log.d(TAG, "yamato rootCA already exist");
		else
			Log.d(TAG, "yamato rootCA not exist");

		return isExist;
    }
 
    @SuppressLint("NewApi")
	private static boolean isUserNotSupport (Context context) {
    	
    	// Below API 17 no user serial is queried, and the user counts as supported.
    	if (Build.VERSION.SDK_INT < 17) { // before Android 4.2
			return false;
    	}
    	
        boolean isFound = false;
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return isFound;
        
        long userSerialNumber = userManager.getSerialNumberForUser(android.os.Process.myUserHandle());
        Log.d(TAG, "userSerialNumber = "+userSerialNumber);
        // Only serial 0 passes; any higher serial marks VPN as unsupported for this user.
        if (userSerialNumber > 0) {
        	Log.e(TAG, "VPN only support the primary user");
            isFound = true;
        }
        
        return isFound;
    }
    
    /**
     * Fails outright below Ice Cream Sandwich. From API 14 to 20, a null VpnService.prepare result
     * means consent was already given and counts as present; otherwise the confirmation activity
     * must resolve, and any exception counts as failure. From API 21 on that step is skipped.
     */
    @SuppressLint("NewApi")
	public static boolean isVPNComponentsExist(Context context){
 
		boolean isSuccess = true;
		android.util.Log.d(TAG, "API SDK VERSION " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.d(TAG, "API SDK VERSION " + Build.VERSION.SDK_INT + " < "
					+ Build.VERSION_CODES.ICE_CREAM_SANDWICH);
			return false;
		}
		
		if (Build.VERSION.SDK_INT < 21) { // Android 5.0
			try {
				Package vpnPackage = Package.getPackage("com.android.vpndialogs");
				if (vpnPackage != null) {
				}
				// no prepare intent means VPN is already prepared
				boolean isActivityExist = true;
				Intent intent = VpnService.prepare(context);
				if (intent != null) {
					List activities = getAppActivities(context, intent);
					isActivityExist = isActivityExist(activities,
							"ConfirmDialog");
				}
				isSuccess = isActivityExist;

			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}

		Log.i(TAG, "Class: VPN related class is eixisting ("
				+ String.valueOf(isSuccess) + ")");
		
		// storage, device, user and detection checks
		isSuccess = isSuccess && isExternalStorageAvailable(context)
				&& !isDeviceNotSupport(context)
				&& !isUserNotSupport(context)
				&& isDeviceSupportAfterDetection(context);
		
		// Result of the short-circuit chain: for example, a device on the block list returns
		// false, and the preference-based detection check is never read.
		return isSuccess;
	}

	/**
	 * Copies item strings from YamatoGlobal's file, or its in-memory copy, into the static list
	 * and skips any already present, so repeated calls add no duplicates. A null source leaves the
	 * list unchanged.
	 */
	private static void updateBlockDeviceList(Context context){
		ArrayList serverBlockDeviceList = YamatoGlobal.getDeviceBlockListFromFile(context);
		
		if (serverBlockDeviceList == null) {
			Log.e(TAG, "block device list is null ");
			return;
		}
	
	    Iterator iterator = serverBlockDeviceList.iterator();
	    while(iterator.hasNext()){
	    	PolicyItem serverBlockDevice = (PolicyItem)iterator.next();
	    	Log.d(TAG,"block device: "+serverBlockDevice.getItem());
	    	if(!blockDeviceList.contains(serverBlockDevice.getItem()))
	    		blockDeviceList.add(serverBlockDevice.getItem());
	    }
	    	
	}	
}
