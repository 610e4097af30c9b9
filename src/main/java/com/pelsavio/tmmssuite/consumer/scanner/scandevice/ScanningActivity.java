/*
 * Shows the progress of a device scan run by a shared ScanAgent, then opens ScanningResultActivity
 * when the scan ends. onStart takes one of three paths. If both the threat and privacy scan
 * features are off, it shows a license dialog. If a stop was already requested, it only
 * re-registers as listener. Otherwise it creates the agent and either starts it or refreshes a
 * running one. The ScanListener callbacks copy counts into fields and post numbered messages to
 * uiHandler instead of touching views. Static fields such as stopScan, cancelScan, errorStopped
 * and scanAgent outlive any one instance, while instance flags go through the saved-state bundle
 * so a pending cancel survives recreation.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.antimalware.scan.ScanStatus;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.scanner.CircleProgress;
import perfmodel.AppState;
import com.pelsavio.tmmssuite.feature.FeatureChecker;
import com.pelsavio.tmmssuite.feature.FeatureType;
import com.pelsavio.tmmssuite.license.LicenseUtil;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.tracker.BaseSherlockFragmentActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.ScanNotifier;

/**
 * The activity is registered as the agent's listener in onStart and removed in onDestroy, so
 * scanner callbacks reach only an instance between those two points.
 */
public class ScanningActivity extends BaseSherlockFragmentActivity implements
        ScanListener {
    static final String TAG = LogTagUtil.makeTag(ScanningActivity.class);
    /**
     * Set true by stopScanning and cleared only on the start path of onStart; while it stays true,
     * a new onStart re-attaches to the agent instead of starting another scan.
     */
    public static boolean stopScan = false;
    /**
     * Forwarded as the "is_cancel" extra to the result screen and cleared whenever onStart starts
     * or refreshes a scan.
     */
    static boolean cancelScan = false;
    /**
     * Reset to false on every onCreate and forwarded to the result screen as "is_error_stopped".
     */
    static boolean errorStopped = false;

    // The type of scanning
    private static int scanType = 0;

    // scan agent, used to scan
    static ScanAgent scanAgent = null;

    /**
     * Consumed once in onStart, which clears it; in the shown code it only selects which log line
     * is written.
     */
    public static boolean toStartScan = false;

    private static String scanTrackId = null;
    /**
     * Cleared on the start path of onStart and in onPause whenever the agent is still active.
     */
    public static boolean resumeScan = false;

    private MenuCommonOperation menuHelper;

    private TextView scanningText;
    private TextView riskFoundTempText;
    private TextView riskFoundText;
    private View dividerLine;
    TextView appNameText;
    private ImageView statusIcon;
    private Button cancelButton;

    CircleProgress progressCircle = null;
    private ImageView scanningEffect = null;
    private TextView riskNumText = null;

    /**
     * The counters below are overwritten on each scanner callback; riskNum also picks the plural
     * string and the orange highlight.
     */
    private int scanProgress = 0;
    private String currentAppName = null;
    private String appPackageName = null;
    private String sdCardPath = null;
    private int scannedFileNum = 0;
    private int malwareNum = 0;
    private int privacyNum = 0;
    private int vulnerabilityNum = 0;
    private int riskNum = 0;
    /**
     * Cleared by stopScanning; nothing shown here sets it true.
     */
    public boolean scanActive = false;
    /**
     * Set only when the waiting dialog is first built, and kept across recreation through the
     * bundle, so onResume can show the dialog again, for example after a rotation during a cancel.
     */
    boolean waitingCancel = false;
    /**
     * When true, onStart skips every branch except the license check, because a stop is already
     * being handled.
     */
    boolean scanStopped = false;
    private boolean cancelRequested = false;
    public boolean running = false;
    /**
     * Set when the scan ends while the app is not in the foreground; onRestart then opens the
     * result screen.
     */
    private boolean resultPending = false;

    /**
     * Receives message codes from the scanner callbacks: -1 for INIT, 2 for progress, 3 for
     * FINISHED and 4 for ERROR_STOPPED.
     */
    private final ScanUiHandler uiHandler = new ScanUiHandler(this);
    /**
     * Null means no dialog is held; showWaitingDialog builds one only in that case.
     */
    private ProgressDialog waitingDialog = null;

    /**
     * Takes effect only if called before onStart creates the agent, because createInstance reads
     * scanType only while scanAgent is null.
     */
    public static void setScanType(int type) {
        scanType = type;
    }

    // Init views
    private void initViews() {
        // Runs after onCreate restores the bundle, so restored counts such as riskNum are
        // reflected right away.
        Log.d(TAG, "init: scanType is " + scanType);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        riskFoundText = (TextView) findViewById(R.id.tv_risk_found);
        riskFoundTempText = (TextView) findViewById(R.id.tv_risk_found_temp);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        dividerLine = findViewById(R.id.line);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        riskNumText = (TextView) findViewById(R.id.tv_num_risks);
        progressCircle = (CircleProgress) findViewById(R.id.scanning_progress);
        scanningEffect = (ImageView) findViewById(R.id.iv_scanning_effect);
        // The looping effect starts as soon as the views are bound, before any progress arrives.
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.scanning_inside_anim);
        scanningEffect.startAnimation(animation);
        // The circle always starts empty, at 0 progress and 0 risks, even when counts were
        // restored; the next update corrects it.
        progressCircle.setProgress(0, 0);
        cancelButton = (Button) findViewById(R.id.btn_scan_cancel);
        cancelButton.setOnClickListener(new CancelButtonListener(this));
        // With riskNum 1 the singular string is chosen, and with 0 or 2 the non-singular one, as
        // worked out by DeviceLocale.
        String riskStr = DeviceLocale.getPluralString(this,
                R.string.scanning_risk_found_singular,
                R.string.scanning_risk_found_non_singular, riskNum);
        DeviceLocale.setRiskFoundText(this, riskFoundTempText, riskNumText, riskFoundText,
                riskStr, riskNum);
    }

    /**
     * Cancels the running scan and shows the waiting dialog.
     */
    final void stopScanning() {
        // Track event for scan cancelled
        Tracker.trackEvent(getApplicationContext(), Tracker.SCAN_CATEGORY, scanTrackId,
                "CancelScan", 1);

        // Signal to the running scanner to stop
        ScanningActivity.stopScan = true;
        scanStopped = true; // This is set if the user asked us to cancel
        // The static reference may have been nulled by onDestroy, so the singleton is fetched
        // again before interrupting it.
        if (scanAgent == null) {
            scanAgent = ScanAgent.getInstance();
        }
        scanAgent.interruptScan();
        Log.d(TAG, "Scan thread is interrupted.");
        // The scan is treated as inactive right after the interrupt, without waiting for the agent
        // to report back.
        scanActive = false;
        cancelScan = true;
        // The dialog stays up until a pause dismisses it or the activity finishes on its way to
        // the results.
        showWaitingDialog();
    }

    /**
     * Moves to the result screen only when AppState reports the app in the foreground; otherwise
     * the launch is deferred to onRestart.
     */
    final void goToResultActivity() {
        if (AppState.getInstance().isForeground()) {
            // Go to result activity, and finish
            Intent result = new Intent(this, ScanningResultActivity.class);
            Log.d(TAG, "cancelScan:" + cancelScan);
            result.putExtra("is_cancel", cancelScan);
            result.putExtra("is_error_stopped", errorStopped);
            // NEW_TASK together with SINGLE_TOP reuses an existing result activity at the top
            // instead of stacking a second one.
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(result);
            finish();
        } else {
            // Nothing is launched here, and the activity stays alive until onRestart replays the
            // launch.
            resultPending = true;
        }
    }

    /**
     * Redraws every view from the fields last set by the callbacks, so it depends on those values
     * and not on message arguments.
     */
    final void refreshProgressUI() {

        Log.d(TAG, "refreshProgressUI:" + malwareNum + "," + privacyNum + ","
                + vulnerabilityNum + "," + riskNum);
        progressCircle.setProgress(scanProgress, riskNum);
        // With zero files scanned it shows the initializing text. Otherwise the name changes only
        // when a non-empty one arrives, so the previous name stays during gaps.
        if (scannedFileNum == 0) {
            appNameText.setText(R.string.scan_initializing);
        }

        else if (currentAppName != null && currentAppName.length() > 0) {
        	scanningText.setText(getResources().getString(R.string.risk_scanning));
            appNameText.setText(currentAppName);
        }

        // Updated "risk found" text
        String riskStr = DeviceLocale.getPluralString(this,
                R.string.scanning_risk_found_singular,
                R.string.scanning_risk_found_non_singular, riskNum);
        DeviceLocale.setRiskFoundText(this, riskFoundTempText, riskNumText, riskFoundText,
                riskStr, riskNum);

        // Colors switch to orange once any risk is found, and no branch here sets them back.
        if (riskNum > 0) {
            riskNumText.setTextColor(getResources().getColor(
                    R.color.scan_circle_color_orange));
            riskFoundTempText.setTextColor(getResources().getColor(
                    R.color.scan_circle_color_orange));
            riskFoundText.setTextColor(getResources().getColor(
                    R.color.scan_circle_color_orange));
            dividerLine.setBackgroundColor(getResources().getColor(
                    R.color.scan_circle_color_orange));

        }

        // The icon comes from the package manager; a failed lookup is logged and leaves the
        // previous icon in place.
        if (appPackageName != null) {
            try {
                PackageManager mPkgManager = this.getPackageManager();
                statusIcon.setImageDrawable(mPkgManager
                        .getApplicationIcon(appPackageName));
            } catch (Exception e) {
                Log.e(TAG, "NameNotFoundException");
            }

        }
        // This runs after the app-icon step, so an absolute SD card path, such as one starting
        // with "/", replaces any app icon set just above.
        if (sdCardPath != null && sdCardPath.startsWith("/")) {
            statusIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_sd_card));
        }
    }

    /**
     * Repeated calls are no-ops while a dialog is held; waitingCancel is raised only on the first
     * build.
     */
    final void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingCancel = true;
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage(getResources().getString(R.string.wait));
            waitingDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by touch, and key events go to BackKeyListener.
            waitingDialog.setCancelable(false);
            waitingDialog.setOnKeyListener(new BackKeyListener(this));
            // A failed show is swallowed, but the reference is kept, so no new dialog is built
            // until dismissWaitingDialog clears it.
            try {
                waitingDialog.show();
            } catch (Exception e) {
                // ignore a failed show
            }
        }
    }

    /**
     * waitingCancel is left set, so a later onResume shows the dialog again.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            try {
                // The reference is cleared on both success and failure, so the next
                // showWaitingDialog always builds a fresh dialog.
                waitingDialog.dismiss();
                waitingDialog = null;
            } catch (Exception e) {
                waitingDialog = null;
            }
        }

    }

    /**
     * Stores the latest figures in the fields and then posts message 2. Views are not touched in
     * this callback, and refreshProgressUI later reads these fields.
     */
    @Override
    public void onScanUpdate(int scanProgress, String currentAppName,
            int totalScannedFiles, int malwareNum, int privacyNum,
            int vulnerabilityNum, int riskNum, String sdCardPath,
            String currentPkgName) {

        this.scanProgress = scanProgress;
        this.currentAppName = currentAppName;
        this.appPackageName = currentPkgName;
        this.sdCardPath = sdCardPath;
        this.scannedFileNum = totalScannedFiles;
        this.malwareNum = malwareNum;
        this.privacyNum = privacyNum;
        this.vulnerabilityNum = vulnerabilityNum;
        this.riskNum = riskNum;

        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Updates the counts but not riskNum, and posts a message only for INIT, FINISHED or
     * ERROR_STOPPED; any other status just records the counts.
     */
    @Override
    public void onScanStatusChanged(ScanStatus scanStatus, int noOfFileScanned,
            int noOfInfected, int noOfAppPrivScanned, int noOfSysCompScanned) {

        this.malwareNum = noOfInfected;
        this.scannedFileNum = noOfFileScanned;
        this.privacyNum = noOfAppPrivScanned;
        this.vulnerabilityNum = noOfSysCompScanned;
        if (scanStatus == scanStatus.INIT) {
            uiHandler.sendEmptyMessage(-1);
        }
        if (scanStatus == scanStatus.FINISHED) {
            uiHandler.sendEmptyMessage(3);
        }
        if (scanStatus == scanStatus.ERROR_STOPPED) {
            uiHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow is enabled so that home presses reach onOptionsItemSelected, which guards
        // against leaving an active scan.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable homeIcon = AssetDrawables
                .getInstance(getApplicationContext()).getDrawable(
                        "ico_action_bar_tball.png");
        getSupportActionBar().setIcon(homeIcon);

        Tracker.init(this);

        setContentView(R.layout.scanning_device_page);
        DeviceLocale.initLocale(this);
        getSupportActionBar().setTitle(R.string.scanning_title);

        AntiTheftSettings.getInstance(getApplicationContext());
        menuHelper = new MenuCommonOperation(this);
        // The value stored under "is_cancel_scan" is the static cancelScan, and it is restored
        // into cancelRequested, which onResume checks together with cancelScan.
        if (savedInstanceState != null) {
            waitingCancel = savedInstanceState.getBoolean("is_waiting_cancel");
            running = savedInstanceState.getBoolean("is_running");
            scanStopped = savedInstanceState.getBoolean("is_stop_scan");
            cancelRequested = savedInstanceState.getBoolean("is_cancel_scan");
            riskNum = savedInstanceState.getInt("num_risk");
            malwareNum = savedInstanceState.getInt("malware_num");
            privacyNum = savedInstanceState.getInt("privacy_num");
            vulnerabilityNum = savedInstanceState.getInt("vulnerability_num");
            scannedFileNum = savedInstanceState.getInt("scanned_file_num");
        } else {
            Log.d(TAG, "State not saved");
        }
        // The views are bound only after the counters are restored, so the first risk text uses
        // the saved riskNum.
        initViews();

        // Each new instance starts with no error flag, even when it attaches to a scan already in
        // progress.
        errorStopped = false;

        Log.d(TAG, "Need to waiting cancel: " + waitingCancel);
        Log.d(TAG, "scanning_button_margin_button: "
                + getResources().getDimension(
                        R.dimen.scanning_button_mergin_button));
    }

    /**
     * Only ids 100 and 200 are known; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // license expired
        case 100:
            // The message changes with AntiSpamSettings.isCesspVersion, while the OK button is the
            // same in both cases.
            return new AlertDialog.Builder(this)
                    .setMessage(
                            getResources()
                                    .getString(
                                            (AntiSpamSettings.isCesspVersion() ? R.string.license_expired4cessp
                                                    : R.string.license_expired)))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogOkListener(this))
                    .create();

        // stop scan on back
        case 200:
            // The dialog is not cancelable, so the user must pick Yes or No, each handled by its
            // own listener.
            return new AlertDialog.Builder(this)
                    .setMessage(
                            getResources().getString(
                                    R.string.scanning_back_dialog))
                    .setCancelable(false)
                    .setPositiveButton(R.string.scanning_back_dialog_yes,
                            new DialogYesListener(this))
                    .setNegativeButton(R.string.scanning_back_dialog_no,
                            new DialogNoListener(this)).create();

        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Unregistering and clearing the static reference makes the next onStart or stopScanning
        // fetch or create the agent again.
        if (scanAgent != null) {
            scanAgent.removeListener(this);
            scanAgent = null;
        }
    }

    /**
     * The confirm dialog appears only while the agent is active, and the key event is passed to
     * the superclass in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if the scan is active, show stop scan dialog
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && scanAgent != null
                && scanAgent.isActive()) {
            showDialog(200);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected" + String.valueOf(id));
        // While a scan is active, home only shows the stop dialog and returns true. Otherwise the
        // activity finishes, and the item still goes on to menuHelper.
        if (id == android.R.id.home) {
            if (scanAgent != null && scanAgent.isActive()) {
                
                showDialog(200);
                return ret;
            } else {
                this.finish();
            }
        }
        // If menuHelper does not handle the id, the superclass's answer is returned; an unhandled
        // home press that finished the activity keeps ret true.
        if (menuHelper.handleMenuItem(id)) {

        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // The dialog is dropped on pause so it is not left attached to a paused window, and
        // waitingCancel brings it back on resume.
        dismissWaitingDialog();

        // resumeScan is cleared only while the agent reports itself active.
        if (scanAgent != null && scanAgent.isActive()) {
            resumeScan = false; // Don't resume scan
        }
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuHelper.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart:" + resultPending);
        super.onRestart();
        // This repeats the launch from goToResultActivity without checking the foreground, since a
        // restart means the activity is visible again.
        if (resultPending) {
            Intent result = new Intent(this, ScanningResultActivity.class);
            result.putExtra("is_cancel", cancelScan);
            result.putExtra("is_error_stopped", errorStopped);
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(result);
            finish();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG,
                "ScanningActivity: In onResume, isToStartScan = "
                        + toStartScan + ", IsWaitingCancel: " + waitingCancel);
        super.onResume();
        // A cancel that began before a pause or recreation shows the waiting dialog again.
        if (waitingCancel) {
            showWaitingDialog();
        }

        if (cancelRequested || cancelScan) {
            Log.d(TAG, "need updateUIifCancelScan");
        }
    }

    /**
     * The keys written here must match those read in onCreate; "is_cancel_scan" carries
     * cancelScan.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean("is_waiting_cancel", waitingCancel);
        outstate.putBoolean("is_running", running);
        outstate.putBoolean("is_stop_scan", scanStopped);
        outstate.putBoolean("is_cancel_scan", cancelScan);
        outstate.putInt("num_risk", riskNum);
        outstate.putInt("malware_num", malwareNum);
        outstate.putInt("privacy_num", privacyNum);
        outstate.putInt("vulnerability_num", vulnerabilityNum);
        outstate.putInt("scanned_file_num", scannedFileNum);

        Log.d(TAG, "onSaveInstanceState, IsWaitingCancel: " + waitingCancel);
    }

    @Override
    public void onStart() {
        super.onStart();
        {
            Log.d(TAG, "scan onstart, mScanStopped: " + scanStopped
                    + ", mStopScan " + stopScan);
            // Both features must be off for the license dialog; if either is on, the scan flow
            // goes ahead.
            if (!FeatureChecker.isFeatureEnabled(getApplicationContext(),
                    FeatureType.THREAT_SCAN)
                    && !FeatureChecker.isFeatureEnabled(getApplicationContext(),
                            FeatureType.PRIVACY_SCAN)) {
                Log.d(TAG, "License expired!");

                showDialog(100);
            } else if (scanStopped == true) {
                // Already processing stop event, do not process other
                // events.
            } else {
                // The user already stopped a scan, so the activity only listens again and never
                // starts a new one.
                if (stopScan)
                {
                    Log.e(TAG, "Scan is canceled");
                    if (scanAgent == null) {
                        scanAgent = ScanAgent.getInstance();
                    }
                    if (scanAgent != null) {
                        scanAgent.addListener(this);
                        // A running agent is left alone, and its callbacks now reach this
                        // listener.
                        if (scanAgent.isRunning()) {

                        } else {
                            Log.e(TAG, "ScanAgent is already stopped.");
                            // An agent that has already stopped gets a FINISHED refresh, so this
                            // newly added listener is not left waiting for progress.
                            scanAgent
                                    .refreshUI(com.pelsavio.tmmssuite.antimalware.scan.ScanStatus.FINISHED);
                        }
                    }
                } else {

                    // Init scan agent
                    if (scanAgent == null) {
                        // Created only when missing, so an existing agent keeps the scan type it
                        // was built with.
                        scanAgent = ScanAgent.createInstance(scanType);
                    }
                    // These resets mark a fresh, user-driven scan with no pending stop or cancel.
                    scanAgent.setScheduled(false);
                    resumeScan = false; // Don't resume scan
                    stopScan = false;
                    cancelScan = false;
                    if (toStartScan) {
                        Log.d(TAG,
                                "ScanningActivity: In onStart, is to start scan");
                        toStartScan = false;
                    } else {
                        Log.d(TAG,
                                "ScanningActivity: In onStart, from notification");
                    }

                    // The notification is shown only for the full version.
                    if (LicenseUtil.isFullVersion(getApplicationContext())) {
                        ScanNotifier.showNotification(getApplicationContext());
                    }

                    // The listener is added before startScan or refreshProgress, so their first
                    // callbacks already reach this activity.
                    scanAgent.addListener(this);

                    // A running agent is asked to refresh progress instead of being started a
                    // second time.
                    if (!scanAgent.isRunning()) {
                        Log.d(TAG, "scan init delete all");

                        Log.d(TAG, "start scan");
                        scanAgent.startScan();
                    } else {
                        // scanner is running, refresh the UI
                        Log.d(TAG,
                                "scanAgent.isRunning, refresh progress");
                        scanAgent.refreshProgress();
                    }

                    // This check runs after start or refresh, so an agent that had already
                    // finished still reports FINISHED.
                    if (scanAgent.isFinished()) {
                        Log.d(TAG,
                                "scanAgent.isFinished, scanAgent.refreshUI(ScanStatus.FINISHED)");
                        scanAgent
                                .refreshUI(com.pelsavio.tmmssuite.antimalware.scan.ScanStatus.FINISHED);
                    }

                    // The three checks below only log which scan kinds the agent has enabled.
                    if (scanAgent.isThreatScanEnabled()) {
                        Log.d(TAG, "do threat scan");
                    } else {
                        Log.d(TAG, "don't do threat scan");
                    }

                    if (scanAgent.isPrivacyScanEnabled()) {
                        Log.d(TAG, "do privacy scan");
                    } else {
                        Log.d(TAG, "don't do privacy scan");
                    }

                    if (scanAgent.isVulnerabilityScanEnabled()) {
                        Log.d(TAG, "do vulnerability scan");
                    } else {
                        Log.d(TAG, "don't do vulnerability scan");
                    }

                    // The page view is recorded only on this start path, not after a cancel or on
                    // the license branch.
                    Tracker.trackPageView(getClass().getSimpleName());
                }
            }
        }

    }

    @Override
    public void openOptionsMenu() {

        super.openOptionsMenu();
    }

}
