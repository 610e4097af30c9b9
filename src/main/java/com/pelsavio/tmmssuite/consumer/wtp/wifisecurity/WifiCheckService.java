/*
 * Runs one Wi-Fi safety check per start command, as a chain of EventBus events that are handled on
 * the main thread. onStartCommand resets the saved results and flags. A worker thread then
 * classifies the network as captive or not, records its encryption and name, and posts either
 * encrypt_detect or internet_access together with a ping result. Ping results go to
 * onInterAccessEvent, which starts the SSL strip check once or, when both pings fail, posts
 * encrypt_detect. onMessageEvent then moves through the SSL strip, KarmaDetectService, SSL strip
 * detector and ARP stages, and stages that reach a verdict end in showAlert. The boolean flags and
 * mitmType are shared by these handlers and are reset before each run.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelsavio.billingsecurity.common.ActionEvent;
import com.pelsavio.billingsecurity.common.BillingSecurityState;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.certificate.MalwareCertChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.detector.SslStripDetector;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.network.NetworkCheckEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.network.NetworkUtils;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess.KarmaDetectService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.sslstrip.SslStripChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;
import com.pelsavio.tmmssuite.core.sys.AppLogger;
import com.pelsavio.tmmssuite.prefs.WifiCheckPreferences;
import com.pelsavio.tmmssuite.tracker.Tracker;
import util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiCheckService extends Service {

	private static final String TAG = LogUtils.makeTag(WifiCheckService.class);
	/**
	 * Kept so onDestroy can stop KarmaDetectService; stays null until the karma stage starts.
	 */
	private Intent karmaIntent;
	private SslStripDetector sslStripDetector;
	/**
	 * This and the next flag are set when a failed NetworkCheckEvent arrives with the tag
	 * ping_google or ping_bing; encrypt_detect is posted only after both are set and the latest
	 * result is unreachable.
	 */
	private boolean googleResultReceived;
	private boolean bingResultReceived;
	/**
	 * Set by the first reachable ping result, which also starts the SSL strip check, so a second
	 * reachable result does not start it again.
	 */
	private boolean sslStripFound;
	// mitm type including: ssl_strip_detect, karma_detect,
	// arp_detect
	private String mitmType;
	/**
	 * True when the network is restricted, unreachable or a captive portal. Written by the worker
	 * thread before it posts any event, then read by the main-thread handlers.
	 */
	private boolean captivePortal = false;
	/**
	 * Not cleared by resetState, but the worker thread reassigns it on every run.
	 */
	private boolean encrypted = false;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.info(TAG, "onCreate");
		// Paired with the unregister in onDestroy; without it, none of the @Subscribe methods
		// receive events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		AppLogger.info(TAG, "onDestroy");
		super.onDestroy();
		// Stops the karma scan and the strip detector only if this run started them.
		if (karmaIntent != null) {
			stopService(karmaIntent);
		}
		if (null != sslStripDetector) {
			sslStripDetector.stop();
		}

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Example: the google ping result arrives unreachable under ping_bing and sets
	 * bingResultReceived. The bing result then arrives reachable under ping_google, so it sets
	 * sslStripFound and posts ssl_strip_detect. If both results are unreachable, the second one
	 * completes both flags and posts encrypt_detect instead.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInterAccessEvent(NetworkCheckEvent event) {
		AppLogger.verbose(TAG,
				"onInterAccessEvent: " + event.isReachable() + ";" + event.getAction()
						+ ";wifiName:" + NetworkUtils.getWifiName(this));
		AppLogger.verbose(TAG, "onInterAccessEvent: " + bingResultReceived + ";"
				+ googleResultReceived);
		boolean reachable = event.isReachable();

		String result = event.getAction();
		if (reachable && !sslStripFound) {
			sslStripFound = true;
			WifiCheckStatus.setInternetAccessible(true);
			EventBus.getDefault().post(
					new WtpEvent("ssl_strip_detect", 0));

		} else {
			// The tags come from the posting code: pingBing posts ping_google and
			// startNetworkCheck posts ping_bing. A reachable result seen after sslStripFound is
			// set only records its tag, because reachable blocks encrypt_detect.
			if (result.equals("ping_google")) {
				googleResultReceived = true;
			} else if (result.equals("ping_bing")) {
				bingResultReceived = true;
			}
			if (bingResultReceived && googleResultReceived && !reachable) {
				WifiCheckStatus.setInternetAccessible(false);
				EventBus.getDefault().post(
						new WtpEvent("encrypt_detect", 0));
			}
		}
	}

	/**
	 * Dispatches on the action string. Each stage's outcome posts the next event, and mitmType is
	 * set before showAlert so the alert carries the finding.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WtpEvent wtpMessageEvent) {

		AppLogger.verbose(TAG,
				"onMessageEvent: " + wtpMessageEvent.getResult() + ";"
						+ wtpMessageEvent.getAction() + ";wifiName:"
						+ NetworkUtils.getWifiName(this));
		int result = wtpMessageEvent.getResult();
		String action = wtpMessageEvent.getAction();

		if (action.equals("internet_access")) {
			// Internet access allowed, perform the second ping check
			pingBing();
		} else if (action.equals("ssl_strip_detect")) {
			startSslStripCheck();
		} else if (action.equals("ssl_strip_result")) {
			// The verdict is read from preferences, not from the event's result value.
			if (WifiCheckPreferences.isSslStripDetected()) {
				mitmType = "ssl_strip_detect";
				showAlert(true);
				// report ssl strip issue here.
				Tracker.trackEvent(WifiCheckService.this, Tracker.CATEGORY_WIFI_SECURITY,
						WifiCheckService.class.getSimpleName(), "sslStrip", 1);
			} else {
				// No strip found, so the next stage is the decoy-network scan, whose count comes
				// back as karma_detect.
				startKarmaDetect();
			}
		} else if (action.equals("karma_detect")) {
			if (result > 0) {
				AppLogger.info(TAG, "karma detect found issue");
				mitmType = "karma_detect";
				showKarmaAlert();
				// report rouge access point issue here.
				Tracker.trackEvent(WifiCheckService.this, Tracker.CATEGORY_WIFI_SECURITY,
						WifiCheckService.class.getSimpleName(), "rougeAccess",
						1);
			} else {
				// if captive portal detected, don't start ssl strip detection.
				if (!captivePortal) {
					startSslStripDetector();
				} else {
					showAlert(true);
				}
			}

		} else if (action.equals("arp_detect")) {
			// The alert is shown whether or not spoofing was found. With result 0, mitmType keeps
			// its earlier value, which is "" after a reset.
			if (result > 0) {
				mitmType = "arp_detect";
				WifiCheckPreferences.setMitmDetected(true);
				Tracker.trackEvent(WifiCheckService.this, Tracker.CATEGORY_WIFI_SECURITY,
						WifiCheckService.class.getSimpleName(), "arpSpoofing",
						1);
			}
			showAlert(true);
		} else if (action.equals("encrypt_detect")) {
			// if it's not encrypted, show alerts and report the issue.
			if (!encrypted) {
				showAlert(true);
				Tracker.trackEvent(WifiCheckService.this, Tracker.CATEGORY_WIFI_SECURITY,
						WifiCheckService.class.getSimpleName(), "nonEncrypt", 1);
			} else {
				// An encrypted network still ends the check, but passes false as the wifi status
				// extra.
				showAlert(false);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.debug(TAG, "onStartCommand: " + startId);
		startNetworkCheck();
		// The system does not recreate the service after killing it. Each new start command reruns
		// the whole check from resetState.
		return Service.START_NOT_STICKY;
	}

	/**
	 * The probes run on a new thread. internet_access is posted first, so the main-thread handler
	 * starts the bing ping while this thread pings google. The malware certificate check runs last
	 * on this thread in both branches.
	 */
	private void startNetworkCheck() {
		resetState();
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (NetworkUtils.isNetworkRestricted()
						|| !NetworkUtils.isInternetReachable(WifiCheckService.this)
						|| NetworkUtils.isCaptivePortal(WifiCheckService.this)) {
					captivePortal = true;
				}

				encrypted = NetworkUtils.isWifiEncrypted(WifiCheckService.this);
				AppLogger.info(TAG, "isEncrypt:" + encrypted);

				// Saved so that later readers see this run's encryption and SSID instead of the
				// defaults set by resetState.
				WifiCheckPreferences.setWifiEncrypted(encrypted);
				WifiCheckPreferences.setWifiName(NetworkUtils.getWifiName(WifiCheckService.this));

				if (captivePortal) {
					// On a captive or unreachable network no pings are made; the check goes
					// straight to the encryption verdict.
					WifiCheckStatus.setInternetAccessible(false);
					EventBus.getDefault().post(
							new WtpEvent("encrypt_detect",
									0));
				} else {
					// if internet access is allowed, start the ping checks.
					EventBus.getDefault().post(
							new WtpEvent(
									"internet_access",
									0));

					boolean connected = NetworkUtils.ping("www.google.com");
					EventBus.getDefault().post(new NetworkCheckEvent("ping_bing", connected));
				}
				// check malware certificate
				checkMalwareCertificate();
			}
		}).start();

	}

	/**
	 * Clears both the stored results and the in-memory flags. Encryption defaults to true until
	 * the worker thread stores the real value.
	 */
	private void resetState() {
		WifiCheckPreferences.setMitmDetected(false);
		WifiCheckPreferences.setWifiEncrypted(true);
		WifiCheckPreferences.setScanResult(0);
		googleResultReceived = false;
		bingResultReceived = false;
		sslStripFound = false;
		captivePortal = false;
		mitmType = "";
	}

	/**
	 * show alert according to the mitm type and network status.
	 *
	 * @param connected wifi status passed to the alert
	 */
	private void showAlert(boolean connected) {
		// When BillingSecurityState requested the check, no activity is opened. A finish action is
		// posted and both the request flag and the checking flag are cleared, so a later check
		// falls through to the alert activity.
		if (BillingSecurityState.getInstance().wifiCheckRequested) {
			EventBus.getDefault().post(
					new ActionEvent("action_evrivo_wifi_check_finish"));
			BillingSecurityState.getInstance().wifiCheckRequested = false;
			WifiCheckStatus.setChecking(false);
		} else {
			Intent i = new Intent(this, WtpWifiAlertActivity.class);
			i.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe");
			i.putExtra("key_wifi_status", connected);
			i.putExtra("key_mitm_type", mitmType);
			i.putExtra("key_wifi_captive_portal",
					captivePortal);
			// Needed because the activity is started from a Service context rather than from an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(i);
			} catch (RuntimeException e) {
				AppLogger.error("start WtpWifiAlertActivity error");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs on its own thread and posts the reachability of bing under the tag ping_google.
	 */
	private void pingBing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reachable = NetworkUtils.ping("www.bing.com");
				EventBus.getDefault().post(
						new NetworkCheckEvent("ping_google", reachable));
			}
		}).start();
	}

	private void checkMalwareCertificate() {
		AppLogger.info(TAG, "check malware certificate");
		// Runs on the calling thread, which is the worker thread started by startNetworkCheck.
		MalwareCertChecker.check(this);
	}

	private void startSslStripDetector() {
		// Each call replaces the field, so onDestroy stops only the most recent detector.
		sslStripDetector = new SslStripDetector();
		sslStripDetector.start(this);
	}

	private void startSslStripCheck() {
		SslStripChecker.check(this, captivePortal);
	}

	private void showKarmaAlert() {
		// A karma finding sets the same stored MITM flag as an ARP finding.
		WifiCheckPreferences.setMitmDetected(true);
		showAlert(true);
	}

	/**
	 * A repeated call replaces karmaIntent, so onDestroy stops the service through the latest
	 * intent.
	 */
	public void startKarmaDetect() {
		karmaIntent = new Intent(this, KarmaDetectService.class);
		startService(karmaIntent);
		AppLogger.info(TAG, "Karma detect service start.");
	}

}
