/*
 * Looks for access points that answer for a Wi-Fi network that exists only in this device's
 * configuration. onCreate turns Wi-Fi on if needed, deletes decoys left by earlier runs, saves a
 * new hidden WPA2 decoy with a random SSID and registers for scan results. onHandleIntent, on the
 * IntentService worker thread, starts one scan under a Wi-Fi lock and waits. APScanReceiver, on
 * the main thread, counts the results that carry the decoy SSID, posts the count as karma_detect
 * and clears scanning. When onHandleIntent returns, the service stops, and onDestroy removes the
 * decoy, releases the lock and unregisters the receiver.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.vpn.utils.PermissionUtils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class KarmaDetectService extends IntentService {

	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	private BroadcastReceiver scanReceiver;
	/**
	 * Set true in onCreate and cleared by the receiver; the scan loop polls it.
	 */
	private boolean scanning;
	/**
	 * Stored with surrounding quotes, the form WifiConfiguration uses for SSIDs.
	 */
	private String fakeSsid;
	private Handler handler = new Handler();

	/**
	 * Draws i characters from 36 uppercase letters and digits using SecureRandom; for example, i =
	 * 13 gives the decoy's 13-character suffix.
	 */
	private String randomString(int i) {
		Random rnd = new SecureRandom();
		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder(i);
		for (int j = 0; j < i; j++)
			sb.append(chars.charAt(rnd.nextInt(chars.length())));
		return sb.toString();
	}

	public KarmaDetectService() {
		super(KarmaDetectService.class.getName());
	}

	/**
	 * cnt makes startScan run only once. The loop wakes every 5 seconds, so it returns up to 5
	 * seconds after the receiver clears scanning.
	 */
	private void runScanLoop() {
		// Start a single scan and wait until the scan receiver reports the
		// results.
		int cnt = 0;
		while (scanning) {
			if (cnt == 0) {
				acquireWifiLock();
				wifiManager.startScan();
				cnt += 1;
			}
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Matches only the decoy's shape: opening quote plus "TMMS-" (6), 13 random characters,
	 * closing quote = 20. Returns true when there is no configured list, and false at the first
	 * failed removal (before saving) or on a failed save.
	 */
	private boolean removeFakeNetworks() {
		List<WifiConfiguration> configuredNetworks = wifiManager
				.getConfiguredNetworks();
		if (configuredNetworks == null) {
			return true;
		}

		for (WifiConfiguration ssid : configuredNetworks) {
			String sSid = ssid.SSID;
			if (!TextUtils.isEmpty(sSid) && sSid.startsWith("\"TMMS-")
					&& sSid.length() == 20) {
				Log.d("KarmaDetectService", "remove fake network: " + sSid);
				boolean result = wifiManager.removeNetwork(ssid.networkId);
				if (!result) {
					Log.d("KarmaDetectService", "Error removing fake network!");
					return false;
				}
			}
		}
		boolean result = wifiManager.saveConfiguration();
		if (!result) {
			Log.d("KarmaDetectService",
					"Error saving the network configuration while removing fake networks!");
			return false;
		}
		return true;
	}

	/**
	 * Called from onCreate, which runs before onHandleIntent starts the scan, so the results
	 * broadcast cannot arrive unheard.
	 */
	private void registerScanReceiver() {
		IntentFilter i = new IntentFilter();
		i.addAction("android.net.wifi.SCAN_RESULTS");
		APScanReceiver receiver = new APScanReceiver();
		scanReceiver = receiver;
		registerReceiver(receiver, i);
	}

	/**
	 * The passphrase is 63 random characters, the longest ASCII WPA passphrase. Returns false at
	 * the first step that fails: add, save or enable.
	 */
	private boolean addFakeNetwork() {
		fakeSsid = "\"TMMS-" + randomString(13) + "\"";
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		WifiConfiguration ssidConfig = new WifiConfiguration();
		ssidConfig.SSID = fakeSsid;
		ssidConfig.preSharedKey = "\"" + randomString(63) + "\"";
		// Marked hidden so the device probes for it by name while scanning, which lets an access
		// point that answers such probes appear under the decoy SSID.
		ssidConfig.hiddenSSID = true;
		ssidConfig.status = WifiConfiguration.Status.ENABLED;
		ssidConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		ssidConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		ssidConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		ssidConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		ssidConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		ssidConfig.allowedProtocols
				.set(WifiConfiguration.Protocol.RSN);

		Log.d("KarmaDetectService", "going to add network " + fakeSsid);
		int netId = wifiManager.addNetwork(ssidConfig);
		// addNetwork returns -1 on failure.
		if (netId == -1) {
			Log.d("KarmaDetectService", "Error adding fake network!");
			return false;
		}
		Log.d("KarmaDetectService", "add Network returned " + netId);
		boolean result = wifiManager.saveConfiguration();
		Log.d("KarmaDetectService", "saveConfiguration returned " + result);
		if (!result) {
			Log.d("KarmaDetectService",
					"Error saving the network configuration for the fake network!");
			return false;
		}
		// false means other networks stay enabled, so the current connection is not dropped.
		boolean result2 = wifiManager.enableNetwork(netId, false);
		Log.d("KarmaDetectService", "enableNetwork returned " + result2);
		if (!result2) {
			Log.d("KarmaDetectService",
					"Error enabling the fake network!");
			return false;
		}
		return true;
	}

	class APScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared first, so the scan loop ends even if the action does not match or permission
			// is missing.
			scanning = false;
			Log.d("KarmaDetectService", "onReceive");
			String action = intent.getAction();
			if (action.equals("android.net.wifi.SCAN_RESULTS")) {
				int cnt = 0;
				boolean permitted = PermissionUtils
						.hasPermission(KarmaDetectService.this,
								"android.permission.ACCESS_COARSE_LOCATION");
				// Without coarse location permission nothing is counted, and a count of 0 is
				// posted, which WifiCheckService treats as no finding.
				if (permitted) {
					List<ScanResult> results = wifiManager.getScanResults();
					for (ScanResult result : results) {
						// scan results carry the SSID without the quotes of the
						// configured decoy SSID
						if (("\"" + result.SSID + "\"").equals(fakeSsid)) {
							cnt += 1;
							Log.d("KarmaDetectService",
									"Possible Karma attack detected!"
											+ "\nBSSID: "
											+ result.BSSID
											+ "\nDecoy SSID: "
											+ result.SSID
											+ "\nCapabilities: "
											+ result.capabilities
											+ "\nFrequency: "
											+ result.frequency
											+ "\nSignal level (in dBm): "
											+ result.level);
						}
					}
				}
				// report result in event
				EventBus.getDefault().post(
						new WtpEvent("karma_detect", cnt));
				// Released as soon as results arrive. The later release in onDestroy is guarded by
				// isHeld.
				releaseWifiLock();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("KarmaDetectService", "onCreate");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// A full-mode lock keeps the Wi-Fi radio active during the scan; it is acquired in
		// runScanLoop.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"KarmaDetectService");
		if (!wifiManager.isWifiEnabled()) {
			boolean result = wifiManager.setWifiEnabled(true);
			if (!result) {
				Log.d("KarmaDetectService",
						"Cannot enable Wifi. Active scans may not work.");
			}
		}
		scanning = true;
		// Decoys left by a run that did not clean up are removed before a new one is added, so
		// they do not pile up.
		removeFakeNetworks();
		addFakeNetwork();
		registerScanReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWifiLock();
		// Removes this run's decoy from the saved configuration.
		removeFakeNetworks();
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
			Log.d("KarmaDetectService", "unregisterReceiver");
		}
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		Log.d("KarmaDetectService", "onHandleIntent");
		// Blocks the worker thread until the receiver reports, which keeps the IntentService from
		// stopping mid-scan.
		runScanLoop();
	}

	private void acquireWifiLock() {
		if (!wifiLock.isHeld()) {
			// Not reference counted, so a single release frees the lock however many times it was
			// acquired.
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
			Log.d("KarmaDetectService",
					"wifi lock acquired: " + wifiLock.isHeld());
		}
	}

	private void releaseWifiLock() {
		if (wifiLock != null) {
			// The isHeld check makes the second release, by the receiver and then by onDestroy, a
			// no-op.
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system restart the service with a null intent after killing it.
		// onHandleIntent does not read the intent, so the scan simply runs again.
		return Service.START_STICKY;
	}

}
