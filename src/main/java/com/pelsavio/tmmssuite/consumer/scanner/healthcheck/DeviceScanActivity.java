/*
 * Runs a device health check and then an antimalware scan, showing both as one progress screen,
 * and hands the totals to a result screen. In the default mode a background thread runs ten
 * security and system checks, pacing them with short sleeps and posting counts and labels to
 * ProgressHandler. When the last group finishes, that handler calls startScan, which drives a
 * ScanAgent held in a static field so that any later instance of this activity can reach it.
 * ScanListener callbacks only store values and post codes to StatusHandler, which redraws progress
 * and, on finish or error, stores counts in AppSettings and opens a result activity. The
 * "is_source" extra picks the path: "security_scan" runs only the scan, while "main_ui" or a
 * recreated instance runs the checks at once without animation.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.MenuItem;
import com.pelsavio.optimizer.memory.LowMemoryChecker;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.config.AntimalwareConfig;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamHelper;
import foreground.ForegroundTracker;
import com.pelsavio.tmmssuite.consumer.main.ui.MainUiHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.license.LicenseChecker;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TrackerSession;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.DeviceUtil;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import app.billing2.ScanHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.CustomAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends TrackedMenuActivity implements
		ScanListener {
	
	private static final String LOG_TAG = LogTagUtil.getTag(DeviceScanActivity.class);

	/**
	 * Static so it survives recreation of the activity. It is set by cancelScan and by the "no"
	 * button of dialog 200, cleared when startScan begins a new scan, and sent as the "is_cancel"
	 * extra to the result screens.
	 */
	private static boolean cancelRequested = false;
	/**
	 * Set when the scan reports ERROR_STOPPED, and sent as the "is_error_stopped" extra so the
	 * result screen can tell an engine failure from a normal end.
	 */
	private static boolean errorStopped = false;
	/**
	 * Passed to ScanAgent.create. initViews first resets it to 65535 and sets 7 only in
	 * "security_scan" mode, so its value always follows the current mode.
	 */
	private static int scanType = 65535;
	/**
	 * Shared by every instance of this activity. It stays null until startScan or a handler
	 * fetches it, and is set back to null after a finish or error, after the license dialog stops
	 * it, and in onDestroy.
	 */
	private static ScanAgent scanAgent = null;
	/**
	 * Read and reset by startScan, where it only chooses which log line is written.
	 */
	public static boolean isToStartScan = false;
	private static String scanTrackId = null;

	/**
	 * True from the moment a stop is requested until StatusHandler gets FINISHED or ERROR_STOPPED.
	 * While it is set, startScan only reattaches to the existing agent and never starts a new
	 * scan.
	 */
	public static boolean isStopScan = false;

	private RelativeLayout deviceScanResultLayout;
	private ImageView deviceScanLine;
	private TextView deviceScanTitle;
	private TextView deviceScanIssues;
	private TextView deviceScanIssuesNum;
	private RelativeLayout systemScanResultLayout;
	private ImageView systemScanLine;
	private TextView systemScanTitle;
	private TextView systemScanIssues;
	private TextView systemScanIssuesNum;
	private RelativeLayout securityScanResultLayout;
	private TextView securityScanTitle;
	private TextView securityScanIssues;
	private TextView securityScanIssuesNum;
	private String sourceType;

	private Animation scanAnimation;

	private TrackerSession tracker;

	private ProgressHandler uiHandler;
	private ImageView scanningBackground = null;
	private ImageView scanningEffect = null;
	private CircleProgress progressCircle = null;
	private TextView percentageText = null;
	private Button stopButton = null;

	private List<String> scanItems = new ArrayList<String>();
	/**
	 * Check-phase percentage. Each message 2 from the background checks adds 2, and the checks
	 * send ten such messages (six security, four system), so the circle reaches 20% before the
	 * scan starts.
	 */
	private int progress = 0;
	/**
	 * Raw 0 to 100 percentage reported by onScanProgress. refreshProgressUI maps it into the last
	 * 80% of the circle.
	 */
	private int scanProgress = 0;
	private String currentItem = null;
	private String scanDetail = null;
	private String scanStatus = null;

	private int scannedFileNum = 0;
	private int malwareNum = 0;
	private int privacyNum = 0;
	private int vulnerabilityNum = 0;
	/**
	 * Threat count from the scan engine. showDeviceResult adds it to totalRisk, and any value
	 * above zero sets bit 4 of riskFlags.
	 */
	private int numRisk = 0;
	/**
	 * Built with the no-argument Handler constructor while the activity object is created, so it
	 * runs on the main thread. This lets listener callbacks from the scan engine update views
	 * safely through it.
	 */
	private final StatusHandler scanHandler = new StatusHandler();

	/**
	 * Saved across recreation. onResume shows the wait dialog again while this is true, and only
	 * StatusHandler clears it.
	 */
	private boolean isWaitingCancel = false;
	/**
	 * Once true, startScan does nothing. cancelScan, dialog 200 and the end of a scan all set it,
	 * and it is restored from "is_stop_scan".
	 */
	private boolean isScanStopped = false;
	/**
	 * Restored from "is_rotate", which onSaveInstanceState always writes as true. Any recreated
	 * instance therefore takes the showCheckSummary path instead of replaying the animated checks.
	 */
	private boolean isRotate = false;

	public boolean isRunning = false;
	public boolean isResultShowing = false;
	/**
	 * Set when a result arrives while the app is in the background. onRestart then opens the
	 * result screen.
	 */
	private boolean resultPending = false;

	/**
	 * Set by the "no" button of dialog 200 so that StatusHandler closes this activity after it
	 * handles FINISHED.
	 */
	public boolean finishOnExit = false;
	private LinearLayout permTipBar = null;

	private boolean isCheckingPermissions = false;
	private boolean isCheckingSystem = false;

	private boolean isScanStarted = false;

	/**
	 * Used only to hide the tip bar 30 seconds after it is shown.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Bitmask ORed from bits 1, 2 and 4 by the checks and by refreshProgressUI, and stored with
	 * AppSettings.setRiskFlags.
	 */
	private int riskFlags = 0;
	/**
	 * Sum of failed checks plus, in showDeviceResult, the scan's numRisk.
	 */
	private int totalRisk = 0;
	/**
	 * Number of checks run. Each path adds 10 before the scan starts.
	 */
	private int totalChecks = 0;
	
	private ProgressDialog waitDialog = null;

	/**
	 * Main-thread receiver for the background checks. Code 2 carries the current group's running
	 * issue count and adds 2% to the circle. Code 3 carries the name of the next item and shows it
	 * as the "checking" text. Code 4 ends a group: after the security group it styles the system
	 * row as active, and after the system group it styles the scan row as active and calls
	 * startScan. It is created in initViews without a looper argument, so it is bound to the main
	 * thread.
	 */
	private class ProgressHandler extends Handler {

		private WeakReference<DeviceScanActivity> activityRef = null;

		public ProgressHandler(DeviceScanActivity activity) {
			activityRef = new WeakReference<DeviceScanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Returns without doing anything once the activity has been garbage collected.
			DeviceScanActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				// The count is cumulative for its group. For example, if two of the first three
				// security checks failed, the label shows 2.
				int risk = (Integer) msg.obj;
				// isCheckingPermissions is tested first because the worker thread may already have
				// set isCheckingSystem before this queued message runs. This keeps the security
				// group's messages on the security row until its code 4 clears the flag.
				if (isCheckingPermissions) {
					deviceScanIssuesNum.setText(risk + "");
				} else if (isCheckingSystem) {
					systemScanIssuesNum.setText(risk + "");
				}

				Logger.info(LOG_TAG, "num:" + risk);
				// Ten code-2 messages times 2 gives 20%, the point where refreshProgressUI takes
				// over.
				progress += 2;
				progressCircle.setMainProgress(progress);
				percentageText.setText(progress + "%");
				break;
			case 3:
				String item = (String) msg.obj;
				String str = String
						.format(getResources().getString(
								R.string.health_check_activity_check), item);
				if (isCheckingPermissions)
					ActivityHelper.showScanningText(DeviceScanActivity.this, str,
							deviceScanIssues);
				else if (isCheckingSystem)
					ActivityHelper.showScanningText(DeviceScanActivity.this, str,
							systemScanIssues);
				break;
			case 4:
				// Ends the security group. Its row shrinks to the summary style, the system row
				// grows to the active style, and then the flag is cleared so later messages reach
				// the system row.
				if (isCheckingPermissions) {
					deviceScanIssues.setVisibility(View.GONE);

					deviceScanTitle
							.setText(getResources().getString(
									R.string.health_check_activity_security_scan_title));
					deviceScanTitle.setTextSize(14);
					deviceScanTitle.setTextColor(getResources().getColor(
							R.color.report_item_title));
					deviceScanIssuesNum.setTextSize(20);

					systemScanIssues.setVisibility(View.VISIBLE);

					systemScanTitle.setTextSize(19);
					systemScanTitle.setTextColor(getResources().getColor(
							R.color.charcoal));
					systemScanIssuesNum.setTextSize(40);

					String systemTitle = String
							.format(getResources()
									.getString(
											R.string.health_check_activity_check),
									getResources()
											.getString(
													R.string.health_check_activity_system_scan_title));
					systemScanTitle.setText(systemTitle);
					String lockCheck = String
							.format(getResources()
									.getString(
											R.string.health_check_activity_check),
									getResources()
											.getString(
													R.string.health_check_activity_check_screen_lock));
					ActivityHelper.showScanningText(DeviceScanActivity.this, lockCheck,
							systemScanIssues);
					systemScanIssuesNum.setVisibility(View.VISIBLE);
					isCheckingPermissions = false;
				} else if (isCheckingSystem) {
					systemScanIssues.setVisibility(View.GONE);

					systemScanTitle
							.setText(getResources().getString(
									R.string.health_check_activity_system_scan_title));
					systemScanTitle.setTextSize(14);
					systemScanTitle.setTextColor(getResources().getColor(
							R.color.report_item_title));
					systemScanIssuesNum.setTextSize(20);

					securityScanIssuesNum.setVisibility(View.VISIBLE);

					securityScanTitle.setTextSize(19);
					securityScanTitle.setTextColor(getResources().getColor(
							R.color.charcoal));
					securityScanIssuesNum.setTextSize(40);

					String securityTitle = String
							.format(getResources()
									.getString(
											R.string.health_check_activity_check),
									getResources()
											.getString(
													R.string.health_check_activity_virus_scan_title));
					securityScanTitle.setText(securityTitle);

					isCheckingSystem = false;
					startScan();
				}
				break;
			}
		}
	}

	// Turns off the features whose required permissions are missing.
	public static void syncFeatureStates(Context context) {
		if (!PermissionUtil.isAccessibilitySettingsAvailable()) {
			WtpSettings.getInstance().set(WtpSettings.KEY_WTP_ENABLED, false);
		}

		if (!(PermissionUtil.hasSystemTunerPermissions(context) && PermissionUtil.hasBasicPermissions(context))) {
			AppSettings.setSystemTunerEnabled(false);
		}

		if (!(PermissionUtil.hasProtectionPermissions(context)
				&& PermissionUtil.hasBasicPermissions(context))) {
			AppSettings.setPermissionFeatureEnabled(false);
		}

		// The camera feature stays enabled only when CAMERA and WRITE_EXTERNAL_STORAGE are both
		// granted and device admin is active. The method only turns features off and never turns
		// them on.
		boolean p1 = (PermissionUtil.isPermissionGranted(context,
				"android.permission.CAMERA"));

		boolean p2 = (PermissionUtil.isPermissionGranted(context,
				"android.permission.WRITE_EXTERNAL_STORAGE"));

		if (!(p1 && p2 && DeviceAdminHelper.isDeviceAdminActive(context))) {
			AppSettings.setCameraFeatureEnabled(false);
		}
	}

	/**
	 * Runs on the worker thread. It performs six checks in fixed order, and each one may add to
	 * the local count, totalRisk and a riskFlags bit, then always adds to totalChecks. After each
	 * check it posts the count and then the label of the next check, and sleeps 50 ms so each
	 * label stays visible. The final code 4 hands control to the handler.
	 */
	private void runSecurityChecks() {
		isCheckingPermissions = true;

		int securityIssues = 0;
		if (!(AntimalwareConfig.getInstance().getBoolean(AntimalwareConfig.KEY_REALTIME_SCAN))) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 4;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_permission))
				.sendToTarget();
		ActivityHelper.sleep(50);

		if (!PermissionUtil.hasAllPermissions(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_pc))
				.sendToTarget();
		ActivityHelper.sleep(50);

		// Must run before the web check, because it may just have turned off the WTP setting that
		// the next condition reads.
		syncFeatureStates(this);
		// A web-protection issue counts only when bit 2 of the stored status is clear, the license
		// is valid, and both web security and WTP are off.
		if ((AppSettings.getWebSecurityStatus() & 2) == 0
				&& !LicenseChecker.isExpired(this)
				&& !AppSettings.isWebSecurityEnabled() 
				&& !WtpSettings.getInstance()
						.getBoolean(WtpSettings.KEY_WTP_ENABLED)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 1;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.antitheft_title)).sendToTarget();
		ActivityHelper.sleep(50);

		// An anti-theft issue needs every one of these: bit 2 of its status clear, a valid
		// license, the feature neither enabled nor set up, LDP enabled and device support.
		if ((AppSettings.getAntiTheftStatus() & 2) == 0
				&& !LicenseChecker.isExpired(this)
				&& !AppSettings.isAntiTheftEnabled()
				&& !AppSettings.isAntiTheftSetUp()
				&& NetworkJobManager.getInstance(this).isEnableLDP()
				&& DeviceUtil.isAntiTheftSupported(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 1;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_system_tuner))
				.sendToTarget();
		ActivityHelper.sleep(50);

		// Low memory counts as an issue only while bit 2 of the tuner status is clear.
		if ((AppSettings.getSystemTunerStatus() & 2) == 0) {
			if (LowMemoryChecker.isMemoryLow(this)) {
				securityIssues++;
				totalRisk++;
				riskFlags |= 1;
			}
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_license))
				.sendToTarget();
		ActivityHelper.sleep(50);

		// An expired license or one expiring soon both count, and set bit 4 like a disabled
		// real-time scan.
		if (LicenseChecker.isExpired(this) || MainUiHelper.LicenseReminder.isExpiringSoon(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 4;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, securityIssues).sendToTarget();
		ActivityHelper.sleep(50);
		uiHandler.obtainMessage(4).sendToTarget();
	}

	/**
	 * Second group, run on the same worker thread right after runSecurityChecks, so its messages
	 * queue behind the security group's code 4. Each of the four checks is skipped when bit 2 of
	 * its stored status is set. Storage encryption is only written as a tracker property and never
	 * counts as a risk.
	 */
	private void runSystemChecks() {
		isCheckingSystem = true;
		int systemIssues = 0;
		if (!ActivityHelper.isScreenLockEnabled(DeviceScanActivity.this)
				&& (AppSettings.getScreenLockStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, systemIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_unknown_source))
				.sendToTarget();
		ActivityHelper.sleep(50);

		if (ActivityHelper.isUnknownSourcesAllowed(DeviceScanActivity.this)
				&& (AppSettings.getUnknownSourceStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, systemIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_root))
				.sendToTarget();
		ActivityHelper.sleep(50);

		if (ActivityHelper.isDeviceRooted()
				&& (AppSettings.getRootStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		totalChecks++;
		uiHandler.obtainMessage(2, systemIssues).sendToTarget();
		uiHandler
				.obtainMessage(
						3,
						getResources().getString(
								R.string.health_check_activity_check_usb_debugging))
				.sendToTarget();
		ActivityHelper.sleep(50);

		if (ActivityHelper.isUsbDebuggingEnabled(DeviceScanActivity.this)
				&& (AppSettings.getUsbDebuggingStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		// The USB check sends no separate count message. The count posted after the encryption
		// step already includes it, which keeps this group at four code-2 messages.
		totalChecks++;

		if (!ActivityHelper.isStorageEncrypted(DeviceScanActivity.this)) {
			tracker.setProperty("data_encrypt", "false");
		} else {
			tracker.setProperty("data_encrypt", "true");
		}

		Logger.info(LOG_TAG, "num:" + systemIssues);
		uiHandler.obtainMessage(2, systemIssues).sendToTarget();

		ActivityHelper.sleep(50);
		uiHandler.obtainMessage(4).sendToTarget();
	}

	/**
	 * Synchronous version of both check groups, used for "main_ui" and for recreated instances. It
	 * runs the same ten conditions on the main thread with no messages or sleeps, adds 10 to
	 * totalChecks, shows both counts directly in their final style, and starts the scan.
	 */
	private void showCheckSummary() {
		int securityIssues = 0;
		if (!(AntimalwareConfig.getInstance().getBoolean(AntimalwareConfig.KEY_REALTIME_SCAN))) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 4;
		}

		if (!PermissionUtil.hasAllPermissions(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 2;
		}

		syncFeatureStates(this);
		if ((AppSettings.getWebSecurityStatus() & 2) == 0
				&& !LicenseChecker.isExpired(this)
				&& !AppSettings.isWebSecurityEnabled() 
				&& !WtpSettings.getInstance()
						.getBoolean(WtpSettings.KEY_WTP_ENABLED)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 1;
		}

		if ((AppSettings.getAntiTheftStatus() & 2) == 0
				&& !LicenseChecker.isExpired(this)
				&& !AppSettings.isAntiTheftEnabled()
				&& !AppSettings.isAntiTheftSetUp()
				&& NetworkJobManager.getInstance(this).isEnableLDP()
				&& DeviceUtil.isAntiTheftSupported(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 1;
		}

		if ((AppSettings.getSystemTunerStatus() & 2) == 0) {
			if (LowMemoryChecker.isMemoryLow(this)) {
				securityIssues++;
				totalRisk++;
				riskFlags |= 1;
			}
		}

		if (LicenseChecker.isExpired(this) || MainUiHelper.LicenseReminder.isExpiringSoon(this)) {
			securityIssues++;
			totalRisk++;
			riskFlags |= 4;
		}

		int systemIssues = 0;
		if (!ActivityHelper.isScreenLockEnabled(this)
				&& (AppSettings.getScreenLockStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}

		if (ActivityHelper.isUnknownSourcesAllowed(this)
				&& (AppSettings.getUnknownSourceStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}

		if (ActivityHelper.isDeviceRooted()
				&& (AppSettings.getRootStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}

		if (ActivityHelper.isUsbDebuggingEnabled(this)
				&& (AppSettings.getUsbDebuggingStatus() & 2) == 0) {
			systemIssues++;
			totalRisk++;
			riskFlags |= 2;
		}
		totalChecks = totalChecks + 10;

		deviceScanIssues.setVisibility(View.GONE);

		deviceScanTitle
				.setText(getResources().getString(
						R.string.health_check_activity_security_scan_title));
		deviceScanTitle.setTextSize(14);
		deviceScanTitle.setTextColor(getResources().getColor(
				R.color.report_item_title));
		deviceScanIssuesNum.setTextSize(20);
		deviceScanIssuesNum.setText(securityIssues + "");

		systemScanIssuesNum.setVisibility(View.VISIBLE);
		systemScanIssuesNum.setTextSize(20);
		systemScanIssuesNum.setText(systemIssues + "");

		securityScanIssuesNum.setVisibility(View.VISIBLE);
		securityScanIssuesNum.setTextSize(40);

		startScan();
	}

	/**
	 * Runs only when threat or privacy scanning is enabled as a feature; otherwise it shows dialog
	 * 100. When a stop is pending (isStopScan), it only reattaches the listener. If the agent has
	 * already stopped, it forces a FINISHED refresh so StatusHandler still produces the result.
	 * Otherwise it creates the agent when needed, clears the stop and cancel flags, and starts a
	 * scan or resumes one.
	 */
	private void startScan() {

		if (FeatureSettings.isEnabled(this.getApplicationContext(),
				FeatureSettings.Feature.THREAT_SCAN)
				|| FeatureSettings.isEnabled(this.getApplicationContext(),
						FeatureSettings.Feature.PRIVACY_SCAN)) {
			if (!isScanStopped) {
				if (isStopScan) {
					Logger.debug(LOG_TAG, "Scan is canceled");

					if (scanAgent == null) {
						scanAgent = ScanAgent.getInstance();
					}
					if (scanAgent != null) {
						scanAgent.addListener(this);
						if (!scanAgent.isRunning()) {
							Logger.debug(LOG_TAG,
									"ScanAgent is already stopped.");
							// Replays FINISHED so that the result path in StatusHandler runs even
							// though the stop finished while no listener was attached.
							scanAgent.refreshUI(ScanListener.ScanStatus.FINISHED);
						}
					}
				} else {
					if (scanAgent == null) {
						scanAgent = ScanAgent.create(scanType);
					}
					scanAgent.setRunInBackground(false);

					isResultShowing = false;
					isStopScan = false;
					cancelRequested = false;

					if (isToStartScan) {
						Logger.info(LOG_TAG,
								"DeviceScanActivity: In onStart, is to start scan");
						isToStartScan = false;
					} else {
						Logger.info(LOG_TAG,
								"DeviceScanActivity: In onStart, from notification");
					}

					if (LicenseChecker.isExpired(this
							.getApplicationContext())) {
						ScanHelper.applyLicenseExpiredSettings(this
								.getApplicationContext());
					}

					// The listener is attached before startScan so the first INIT and progress
					// callbacks are not missed.
					scanAgent.addListener(this);
					if (!scanAgent.isRunning()) {
						Logger.info(LOG_TAG, "scan init delete all");
						Logger.info(LOG_TAG, "start scan");
						scanAgent.startScan();
					} else {
						Logger.info(LOG_TAG,
								"scanAgent.isRunning, refresh progress");
						// A scan already running (for example one left in the background) is not
						// restarted. Only its progress is pushed again to this listener.
						scanAgent.refreshProgress();
					}

					isScanStarted = true;
					// If the scan has already completed, calling refreshUI with FINISHED makes
					// this instance receive the finish event and show the result.
					if (scanAgent.isFinished()) {
						Logger.info(LOG_TAG, "scanAgent.isFinished, "
								+ "scanAgent.refreshUI(ScanStatus.FINISHED)");
						scanAgent.refreshUI(ScanListener.ScanStatus.FINISHED);
					}

					if (scanAgent.isThreatScanEnabled()) {
						Logger.info(LOG_TAG, "do threat scan");
					} else {
						Logger.info(LOG_TAG, "don't do threat scan");
					}

					if (scanAgent.isPrivacyScanEnabled()) {
						Logger.info(LOG_TAG, "do privacy scan");
					} else {
						Logger.info(LOG_TAG, "don't do privacy scan");
					}

					if (scanAgent.isVulnerabilityScanEnabled()) {
						Logger.info(LOG_TAG, "do vulnerability scan");
					} else {
						Logger.info(LOG_TAG,
								"don't do vulnerability scan");
					}

					Tracker.trackPageView(getClass().getSimpleName());
				}
			}
		} else {
			Logger.info(LOG_TAG, "License expired!");
			showDialog(100);
		}
	}

	/**
	 * A single thread runs both groups in sequence. This ordering is what lets ProgressHandler
	 * move from the security row to the system row.
	 */
	private void startChecksInBackground() {
		BackgroundThreads.create(new Runnable() {
			@Override
			public void run() {
				runSecurityChecks();
				runSystemChecks();
			}
		}).start();
	}

	/**
	 * Must run before any check or scan path, because those paths use uiHandler and the views
	 * found here. It also sets scanType and the animation for the current mode.
	 */
	private void initViews() {
		scanType = 65535;
		uiHandler = new ProgressHandler(DeviceScanActivity.this);

		permTipBar = (LinearLayout) findViewById(R.id.perm_tip_bar);
		// The tip is shown once. The setting is cleared at once, and the bar hides itself after 30
		// seconds or when closed.
		if (AppSettings.shouldShowScannedTip()) {
			showTipBar();

			AppSettings.setShowScannedTip(false);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					permTipBar.setVisibility(View.GONE);
				}
			}, 30 * DateUtils.SECOND_IN_MILLIS);
		} else {
			permTipBar.setVisibility(View.GONE);
		}

		progressCircle = (CircleProgress) findViewById(R.id.scanning_progress);
		percentageText = (TextView) findViewById(R.id.tv_percentage);
		stopButton = (Button) findViewById(R.id.tv_stop);

		deviceScanResultLayout = (RelativeLayout) findViewById(R.id.rl_device_scan_result);
		deviceScanLine = (ImageView) findViewById(R.id.iv_device_scan_line);
		deviceScanTitle = (TextView) findViewById(R.id.tv_device_scan);
		deviceScanIssues = (TextView) findViewById(R.id.tv_device_scan_issues);
		deviceScanIssuesNum = (TextView) findViewById(R.id.tv_device_scan_issues_num);
		systemScanResultLayout = (RelativeLayout) findViewById(R.id.rl_system_scan_result);
		systemScanLine = (ImageView) findViewById(R.id.iv_system_scan_line);
		systemScanTitle = (TextView) findViewById(R.id.tv_system_scan);
		systemScanIssues = (TextView) findViewById(R.id.tv_system_scan_issues);
		systemScanIssuesNum = (TextView) findViewById(R.id.tv_system_scan_issues_num);
		securityScanResultLayout = (RelativeLayout) findViewById(R.id.rl_security_scan_result);
		securityScanTitle = (TextView) findViewById(R.id.tv_security_scan);
		securityScanIssues = (TextView) findViewById(R.id.tv_security_scan_issues);
		securityScanIssuesNum = (TextView) findViewById(R.id.tv_security_scan_issues_num);

		
		scanningEffect = (ImageView) findViewById(R.id.iv_scanning_effect);
		scanningBackground = (ImageView) findViewById(R.id.iv_scanning_background);
		
		// "security_scan" mode hides the check rows and the progress circle, styles only the scan
		// row as active, and uses a rotating ring animation.
		if (!TextUtils.isEmpty(sourceType)
				&& sourceType.equals("security_scan")) {
			
			getSupportActionBar().setTitle(R.string.premium_security_scanner);
			
			scanType = 7;
			scanningEffect.setBackgroundResource(R.drawable.btn_ss_scan_blue_ring);
			findViewById(R.id.scanning_progress).setVisibility(View.GONE);
			scanningBackground.setBackgroundResource(R.drawable.btn_ss_scan_blue_bg);

			deviceScanResultLayout.setVisibility(View.GONE);
			deviceScanLine.setVisibility(View.GONE);
			systemScanResultLayout.setVisibility(View.GONE);
			systemScanLine.setVisibility(View.GONE);

			securityScanIssuesNum.setVisibility(View.VISIBLE);
			securityScanIssuesNum.setTextColor(getResources().getColor(
					R.color.health_check_poor));
			securityScanTitle.setTextSize(19);
			String str = String
					.format(getResources().getString(
							R.string.health_check_activity_check),
							getResources()
									.getString(
											R.string.health_check_activity_virus_scan_title));
			securityScanTitle.setText(str);
			securityScanTitle.setTextColor(getResources().getColor(
					R.color.charcoal));
			securityScanIssuesNum.setTextSize(40);
			scanAnimation = AnimationUtils.loadAnimation(this,
					R.anim.feature_card_scanning_rotate);

		} else {
			scanAnimation = AnimationUtils.loadAnimation(this,
					R.anim.scanning_inside_anim);
		}
		
		scanningEffect.startAnimation(scanAnimation);

		// After a result is showing, the button closes the screen. Before that it cancels only
		// when the agent reports the scan as stoppable, so taps at other times do nothing.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isResultShowing) {
					finish();
				} else {
					if (scanAgent != null && scanAgent.isStoppable())
						cancelScan();
				}
			}
		});
		Logger.info(LOG_TAG, "init: scanType is " + scanType);
	}

	/**
	 * Turns the shared tip bar into an information tip by hiding its description and down arrow.
	 */
	private void showTipBar() {
		permTipBar.setVisibility(View.VISIBLE);

		ImageView close = (ImageView) findViewById(R.id.tip_close);
		final ImageView arrowUp = (ImageView) findViewById(R.id.img_arrow_up);

		TextView tip = (TextView) findViewById(R.id.tv_expire_in_days);
		ImageView exclamationMark = (ImageView) findViewById(R.id.img_exclamation);
		exclamationMark.setImageDrawable(getResources().getDrawable(
				R.drawable.ico_tip_info));

		findViewById(R.id.tv_desc).setVisibility(View.GONE);
		findViewById(R.id.img_arrow_down).setVisibility(View.GONE);

		tip.setText(R.string.health_check_activity_device_scanned_tip);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				permTipBar.setVisibility(View.GONE);
			}
		});

		try {
			// After the first layout pass, the up arrow is placed 48 dp from the left, and the
			// listener removes itself so this runs once. Any failure is only printed.
			final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
			if (observer != null && observer.isAlive()) {
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int x = ActivityHelper.dipToPixel(DeviceScanActivity.this, 48);
						if (arrowUp != null){
							arrowUp.setX(x);
						}
						if(observer.isAlive()){
							observer.removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called on the main thread for each progress callback.
	 */
	private void refreshProgressUI() {
		Logger.info(LOG_TAG, "refreshProgressUI:" + malwareNum + "," + privacyNum
				+ "," + vulnerabilityNum + "," + numRisk + "," + scannedFileNum);

		if (!TextUtils.isEmpty(sourceType)
				&& sourceType.equals("security_scan")) {
			percentageText.setText(scanProgress + "%");
		} else {
			// Maps scan progress into the 20 to 100 range left after the checks. For example, 50%
			// gives (int)(50 * 0.8) + 20 = 60%.
			int result = (int) ((float) scanProgress * 0.8f) + 20;
			progressCircle.setMainProgress(result);
			percentageText.setText(result + "%");
			Logger.info(LOG_TAG, "rate:" + result);
		}

		if (!securityScanIssues.isShown())
			securityScanIssues.setVisibility(View.VISIBLE);
		// No files scanned yet shows "initializing". Otherwise the current item is shown only when
		// it is non-empty.
		if (scannedFileNum == 0) {
			securityScanIssues.setText(R.string.scan_initializing);
		} else if (currentItem != null && currentItem.length() > 0) {
			ActivityHelper
					.showScanningText(this,
							String.format(getResources()
									.getString(
											R.string.health_check_activity_check),
									currentItem), securityScanIssues);
		}

		if (numRisk > 0) {
			riskFlags |= 4;
			securityScanIssuesNum.setTextColor(getResources().getColor(
					R.color.scan_circle_color_orange));
			securityScanIssuesNum.setText(numRisk + "");
		}
	}

	/**
	 * Any source other than "security_scan", including none, goes to the device result, which also
	 * stores the check totals.
	 */
	private void showScanResult() {
		if (TextUtils.isEmpty(sourceType)
				|| !sourceType.equals("security_scan")) {
			showDeviceResult();
		} else {
			
			showSecurityResult();
		}
	}

	/**
	 * Stores nothing in AppSettings and opens ScanningResultActivity. The foreground rule is the
	 * same as in showDeviceResult.
	 */
	private void showSecurityResult() {
		dismissWaitDialog();
		isResultShowing = true;
		scanningEffect.clearAnimation();
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.scanning_alpha);
		scanningEffect.setAnimation(alphaAnim);

		// Starting an activity from the background is deferred. resultPending makes onRestart open
		// the result when the user returns.
		if (ForegroundTracker.getInstance().isAppInForeground()) {
			Intent intent = new Intent(DeviceScanActivity.this,
					ScanningResultActivity.class);
			Logger.info(LOG_TAG, "cancelScan:" + cancelRequested);
			intent.putExtra("is_cancel", cancelRequested);
			intent.putExtra("is_error_stopped", errorStopped);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
		} else {
			resultPending = true;
		}
	}

	/**
	 * Stores the combined totals before opening DeviceScanResultActivity. For example, 3 failed
	 * checks plus a scan numRisk of 2 stores a risk count of 5 against 10 checks, with the threat
	 * count as 2.
	 */
	private void showDeviceResult() {
		dismissWaitDialog();
		isResultShowing = true;
		
		totalRisk += numRisk;
		AppSettings.setCheckCount(totalChecks);
		AppSettings.setRiskCount(totalRisk);
		AppSettings.setRiskFlags(riskFlags);
		AppSettings.setThreatCount(numRisk);

		scanningEffect.clearAnimation();
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.scanning_alpha);
		progressCircle.setAnimation(alphaAnim);

		if (ForegroundTracker.getInstance().isAppInForeground()) {
			Intent intent = new Intent(DeviceScanActivity.this,
					DeviceScanResultActivity.class);
			Logger.info(LOG_TAG, "cancelScan :" + cancelRequested
					+ ";totalRisk:" + totalRisk + ";check issues:"
					+ totalChecks);
			intent.putExtra("is_cancel", cancelRequested);
			intent.putExtra("is_error_stopped", errorStopped);
			intent.putExtra("is_source", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
		} else {
			resultPending = true;
		}
	}

	/**
	 * Records the cancel in AppSettings for the current mode. With no agent instance, or with an
	 * agent that is no longer running, it stores the totals and opens the result at once.
	 * Otherwise it asks the agent to stop and shows the wait dialog, and the result arrives later
	 * through StatusHandler.
	 */
	private void cancelScan() {
		Tracker.trackEvent(getApplicationContext(),
				Tracker.CATEGORY_SCAN, scanTrackId,
				"CancelScan", 1);
		Logger.info(LOG_TAG, "Scan thread is interrupted.");

		finishOnExit = false;
		cancelRequested = true;
		isScanStopped = true;

		if (sourceType != null && sourceType.equals("security_scan")) {
			AppSettings.setSecurityScanCanceled(true);
		} else {
			AppSettings.setDeviceScanCanceled(true);
		}

		// Because && binds tighter than ||, this reads: no instance exists, or the held agent
		// exists and is not running.
		if (ScanAgent.getInstance() == null ||
				scanAgent != null && !scanAgent.isRunning()) {
			scanningEffect.clearAnimation();
			Animation alphaAnim = AnimationUtils.loadAnimation(this,
					R.anim.scanning_alpha);
			progressCircle.setAnimation(alphaAnim);

			AppSettings.setCheckCount(totalChecks);
			AppSettings.setRiskCount(totalRisk);
			AppSettings.setRiskFlags(riskFlags);
			AppSettings.setThreatCount(numRisk);

			Intent intent = new Intent(DeviceScanActivity.this,
					DeviceScanResultActivity.class);
			Logger.info(LOG_TAG, "cancelScan:" + cancelRequested
					+ ";totalRisk:" + totalRisk + ";check issues:"
					+ totalChecks);
			intent.putExtra("is_cancel", cancelRequested);
			intent.putExtra("is_error_stopped", errorStopped);
			intent.putExtra("is_source", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
		} else {
			isStopScan = true;
			if (scanAgent == null)
				scanAgent = ScanAgent.getInstance();
			scanAgent.stopScan();
			showWaitDialog();
		}
	}
	
	/**
	 * A non-null waitDialog means one is already up, so repeated calls do not stack dialogs. It
	 * cannot be cancelled, because it must stay until the stop completes. A failure to show it is
	 * ignored, while isWaitingCancel stays true so that onResume tries again.
	 */
	private void showWaitDialog() {
		if (waitDialog == null) {
			isWaitingCancel = true;
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getResources().
					getString(R.string.wait));
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(false);
			waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			try {
				waitDialog.show();
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * The reference is dropped even when dismiss throws, so the next showWaitDialog builds a new
	 * dialog.
	 */
	private void dismissWaitDialog() {
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
				waitDialog = null;
			} catch (Exception ignore) {
				waitDialog = null;
			}
		}
	}

	/**
	 * Main-thread side of the ScanListener callbacks. Code -1 resets the scan row to
	 * "initializing" at 20%. Code 2 redraws progress. Code 3 is a finished scan. Code 4 is an
	 * engine error that ends with a toast. Both 3 and 4 detach and drop the agent before showing
	 * the result, so no further callbacks reach this instance.
	 */
	private class StatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// The static agent may have been cleared by another path, so the current instance is
			// fetched again before it is used.
			if (scanAgent == null) {
				scanAgent = ScanAgent.getInstance();
			}
			switch (msg.what) {
			case -1:
				securityScanIssues.setVisibility(View.VISIBLE);
				securityScanIssues.setText(R.string.scan_initializing);
				securityScanIssuesNum.setText("");
				progressCircle.setMainProgress(20);
				Logger.info(LOG_TAG, "init");
				break;
			case 2:
				refreshProgressUI();
				isRunning = true;
				break;
			case 3:
				scanAgent.removeListener(DeviceScanActivity.this);
				scanAgent = null;
				showScanResult();
				Logger.info(LOG_TAG, "show result Error stopped:"
						+ errorStopped);
				isWaitingCancel = false;
				isStopScan = false;
				isScanStopped = true;
				// Set only when the user chose to stop from dialog 200. Without this check, the
				// activity would stay open after the result.
				if (finishOnExit) {
					DeviceScanActivity.this.finish();
				}
				break;
			case 4:
				Logger.info(LOG_TAG,
						"show stop Error stopped:" + errorStopped);
				Toast.makeText(getApplicationContext(),
						R.string.privacy_error_stop, Toast.LENGTH_LONG).show();
				scanAgent.removeListener(DeviceScanActivity.this);
				scanAgent = null;
				// Set before showScanResult so that the result screen gets "is_error_stopped" as
				// true.
				errorStopped = true;
				isWaitingCancel = false;
				isStopScan = false;
				isScanStopped = true;
				showScanResult();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only stores the values and posts code 2, leaving all view work to StatusHandler on the main
	 * thread.
	 */
	@Override
	public void onScanProgress(int percentage, String currentItem,
			int scannedFileNum, int malwareNum, int privacyNum,
			int vulnerabilityNum, int numRisk, String scanStatus,
			String scanDetail) {
		this.scanProgress = percentage;
		this.currentItem = currentItem;
		this.scanDetail = scanDetail;
		this.scanStatus = scanStatus;
		this.scannedFileNum = scannedFileNum;
		this.malwareNum = malwareNum;
		this.privacyNum = privacyNum;
		this.vulnerabilityNum = vulnerabilityNum;
		this.numRisk = numRisk;
		scanHandler.sendEmptyMessage(2);
	}

	/**
	 * Only INIT, FINISHED and ERROR_STOPPED are forwarded. Other statuses just update the stored
	 * counts.
	 */
	@Override
	public void onScanStatusChanged(ScanListener.ScanStatus status,
			int scannedFileNum, int malwareNum, int privacyNum,
			int vulnerabilityNum) {
		this.malwareNum = malwareNum;
		this.scannedFileNum = scannedFileNum;
		this.privacyNum = privacyNum;
		this.vulnerabilityNum = vulnerabilityNum;

		if (status == ScanListener.ScanStatus.INIT) {
			scanHandler.sendEmptyMessage(-1);
		}
		if (status == ScanListener.ScanStatus.FINISHED) {
			scanHandler.sendEmptyMessage(3);
		}
		if (status == ScanListener.ScanStatus.ERROR_STOPPED) {
			scanHandler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.device_scan_main);
		ActivityHelper.initActivity(this);
		getSupportActionBar().setTitle(R.string.scanning_title);
		tracker = TrackerSession.getInstance(this);

		// Restores the counters and flags written by onSaveInstanceState. A restored "is_rotate"
		// sends this instance to showCheckSummary.
		if (savedInstanceState != null) {
			isWaitingCancel = savedInstanceState
					.getBoolean("is_waiting_cancel");
			isRunning = savedInstanceState.getBoolean("is_running");
			isScanStopped = savedInstanceState.getBoolean("is_stop_scan");
			numRisk = savedInstanceState.getInt("num_risk");
			malwareNum = savedInstanceState.getInt("malware_num");
			privacyNum = savedInstanceState.getInt("privacy_num");
			vulnerabilityNum = savedInstanceState.getInt("vulnerability_num");
			scannedFileNum = savedInstanceState.getInt("scanned_file_num");
			isRotate = savedInstanceState.getBoolean("is_rotate");
		} else {
			Logger.info(LOG_TAG, "State not saved");
		}

		// Clears both cancel markers, so only a cancel made during this run is recorded.
		AppSettings.setSecurityScanCanceled(false);
		AppSettings.setDeviceScanCanceled(false);

		sourceType = getIntent().getStringExtra("is_source");

		initViews();

		// The mode comes from the "is_source" extra. "security_scan" scans only, "main_ui" and
		// recreated instances compute the checks at once, and a fresh start runs the animated
		// checks on the worker thread.
		if (!TextUtils.isEmpty(sourceType)
				&& sourceType.equals("security_scan")) {
			startScan();
		} else if (!TextUtils.isEmpty(sourceType)
				&& sourceType.equals("main_ui")) {
			showCheckSummary();
		} else {
			if (isRotate) {
				showCheckSummary();
			} else {
				String deviceCheck = String
						.format(getResources()
								.getString(
										R.string.health_check_activity_check),
								getResources()
										.getString(
												R.string.health_check_activity_security_scan_title));
				deviceScanTitle.setText(deviceCheck);
				deviceScanIssues.setVisibility(View.VISIBLE);
				
				String systemCheck = String
						.format(getResources()
								.getString(
										R.string.health_check_activity_check),
								getResources().getString(
										R.string.health_check_activity_check_real_time));
				ActivityHelper.showScanningText(this, systemCheck, systemScanIssues);
				startChecksInBackground();
			}
		}
	}

	/**
	 * Dialog 100 reports an expired license. Its OK button handles the expiry and stops any agent,
	 * setting isStopScan, and waits for the stop to be confirmed. Dialog 200 asks whether to leave
	 * during a scan. Yes moves the scan to the background and opens the main entry screen. No
	 * stops the scan and sets finishOnExit so the activity closes once the result is handled.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 100:
			dialog = new CustomAlertDialog.Builder(this)
					.setMessage(getResources().getString(
							AntiSpamHelper.isCesspBuild() ? R.string.license_expired4cessp
									: R.string.license_expired)).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LicenseChecker
									.handleExpiredLicense(DeviceScanActivity.this
											.getApplicationContext());
							dialog.dismiss();
							if (scanAgent == null)
								scanAgent = ScanAgent.getInstance();
							if (scanAgent != null) {
								scanAgent.addListener(DeviceScanActivity.this);
								scanAgent.setRunInBackground(false);
								scanAgent.stopScan();
								// The static field is cleared here. StatusHandler fetches the
								// instance again when the stop result arrives.
								scanAgent = null;
								isStopScan = true;
								
								showWaitDialog();
							}
						}
					}).create();
			break;
		case 200:
			dialog = new CustomAlertDialog.Builder(this)
					.setTitle(getResources().getString(
							R.string.scanning_back_dialog)).setCancelable(false)
					.setPositiveButton(R.string.scanning_back_dialog_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (scanAgent != null && scanAgent.isInProgress()) {
										scanAgent.setRunInBackground(true);
										scanAgent.removeListener(DeviceScanActivity.this);
									}
									DeviceScanActivity.this.finish();
									Intent intent = new Intent(
											DeviceScanActivity.this,
											TmmsSuiteComMainEntry.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.scanning_back_dialog_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (scanAgent != null && scanAgent.isInProgress()) {
										scanAgent.setRunInBackground(false);
										scanAgent.stopScan();
										finishOnExit = true;
										isStopScan = true;
										isScanStopped = true;
										cancelRequested = true;
										
										showWaitDialog();
									}
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Only detaches the listener so the agent stops calling into a destroyed activity. The scan
	 * itself is not stopped.
	 */
	@Override
	public void onDestroy() {
		Logger.info(LOG_TAG, "onDestroy");
		super.onDestroy();
		if (scanAgent != null) {
			scanAgent.removeListener(this);
			scanAgent = null;
		}
	}

	/**
	 * Back during a scan keeps the scan running in the background and closes the screen. The key
	 * is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scanAgent != null && scanAgent.isInProgress()) {
				scanAgent.setRunInBackground(true);
				scanAgent.removeListener(this);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Logger.info(LOG_TAG, "onOptionsItemSelected" + String.valueOf(id));

		// Home behaves like back during a scan and simply closes the screen otherwise. In the idle
		// case it continues on to the shared menu handling below.
		if (id == android.R.id.home) {
			if (scanAgent != null && scanAgent.isInProgress()) {
				scanAgent.setRunInBackground(true);
				scanAgent.removeListener(this);
				this.finish();
				return true;
			} else
				this.finish();
		}
		if (!mMenuComOperation.handleMenuItem(id)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		Logger.info(LOG_TAG, "onPause");

		// Dismisses the dialog while the window is paused. isWaitingCancel stays set, so onResume
		// shows it again.
		dismissWaitDialog();

		// While a scan is in progress, the stop button must cancel rather than close the screen.
		if (scanAgent != null && scanAgent.isInProgress()) {
			isResultShowing = false;
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.info(LOG_TAG, "onRestart:" + resultPending);
		super.onRestart();
		// Handles a result that was deferred while the app was in the background. It always opens
		// DeviceScanResultActivity with the current flags.
		if (resultPending) {
			Intent intent = new Intent(this, DeviceScanResultActivity.class);
			intent.putExtra("is_cancel", cancelRequested);
			intent.putExtra("is_error_stopped", errorStopped);
			intent.putExtra("is_source", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.info(LOG_TAG, "ScanningActivity: In onResume, isToStartScan = "
				+ isToStartScan + ", " + "IsWaitingCancel: "
				+ isWaitingCancel);

		if (isWaitingCancel == true)
			showWaitDialog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_waiting_cancel", isWaitingCancel);
		outState.putBoolean("is_running", isRunning);
		outState.putBoolean("is_stop_scan", isScanStopped);
		outState.putBoolean("is_cancel_scan", cancelRequested);
		outState.putInt("num_risk", numRisk);
		outState.putInt("malware_num", malwareNum);
		outState.putInt("privacy_num", privacyNum);
		outState.putInt("vulnerability_num", vulnerabilityNum);
		outState.putInt("scanned_file_num", scannedFileNum);
		// Always true, so any instance rebuilt from this state skips the animated checks.
		outState.putBoolean("is_rotate", true);
		Logger.info(LOG_TAG, "onSaveInstanceState, "
				+ "IsWaitingCancel: " + isWaitingCancel);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info(LOG_TAG, "scan onstart, mScanStopped: "
				+ isScanStopped + ", mStopScan " + isStopScan);
	}
}
