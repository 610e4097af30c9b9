/*
 * Runs the on-screen side of a manual scan by starting or reattaching to a shared
 * ManualScanManager in onStart and receiving its progress and status through the ScanListener
 * callbacks. Each callback stores the counts in fields and posts a bare numeric code to a
 * ScanHandler built around this activity. The static fields (scan type, stop and cancel flags, the
 * manager reference) outlive any single instance, so a recreated or relaunched screen sees the
 * same scan. Per-instance counts and flags go into the saved-state Bundle and are read back in
 * onCreate before initViews builds the rows, so a stopped scan can redraw its result at once.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import com.pelsavio.tmmspersonal.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.antimalware.scan.ScanStatus;
import com.pelsavio.tmmssuite.antimalware.scan.ManualScanManager;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import prefs.AppPreferences;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamHelper;
import com.pelsavio.tmmssuite.licensing.LicenseFeature;
import com.pelsavio.tmmssuite.licensing.LicenseManager;
import com.pelsavio.tmmssuite.common.AppInitializer;
import com.pelsavio.tmmssuite.util.DisplayUtil;
import com.pelsavio.tmmssuite.util.LicenseUpdater;
import com.pelsavio.tmmssuite.util.LogUtil;
import com.pelsavio.tmmssuite.license.LicenseStatus;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.consumer.scanner.ui.CircleProgress;

public class ScanningActivity extends SherlockFragmentActivity implements ScanListener {

    final static String TAG = LogUtil.makeLogTag(ScanningActivity.class);

    /**
     * Dialog id passed to showDialog in onStart when neither scan feature is licensed; the cancel
     * confirmation uses the literal id 200 in onCreateDialog.
     */
    final static int DIALOG_LICENSE_EXPIRED_ID = 100;
    /**
     * Static, so it survives into the next instance; cancelScan sets it, onStart then reattaches
     * to the existing manager instead of starting a new scan, and only onStart's fresh-start path
     * clears it.
     */
    public static boolean stopScan = false;
    /**
     * Static cancel marker: updateButtons switches to the close-only, gray layout when it is true,
     * and both result methods use it to pick the combined three-count view for single malware or
     * privacy scans.
     */
    private static boolean scanCancelled = false;
    /** Bit mask of the scans to run: 1 malware, 2 privacy, 4 repack */
    private static int scanType = 0;
    /** Shared scan agent that reports progress to this activity */
    static ManualScanManager scanAgent = null;
    /** Set when the activity is opened to start a new scan */
    public static boolean toStartScan = false;
    /**
     * Chosen in onStart from the scan kinds the manager has enabled and used as the action label
     * for tracked events; it stays null until that path has run once.
     */
    private static String trackerSource = null;

    /**
     * Must be called before this activity starts, because initViews and onStart read the static
     * mask when the screen is built and when the manager is first fetched.
     */
    public static void setScanType(int scanType) {
        ScanningActivity.scanType = scanType;
    }

    /**
     * Splits a formatted percentage into a large number and a small percent sign. For a trailing
     * sign such as "45%", len is 3, so "45" gets the big size, "%" the small size, and the view
     * gets positive left padding. A string that starts with the sign gets negative padding and the
     * spans reversed. If the text has no '%', the view is left untouched. The pixel sizes must
     * already be set by onCreate.
     */
    final void formatPercentText(TextView v, String s) {
        SpannableString str = new SpannableString(s);
        int len = str.length();

        int percentIdx = s.indexOf("%");

        if (percentIdx != -1) {
            if (percentIdx == 0) {
                // extend the small%
                v.setPadding(-paddingPx, 0, 0, 0);
                str.setSpan(new AbsoluteSizeSpan(smallTextSizePx), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // extend the number
                str.setSpan(new AbsoluteSizeSpan(bigTextSizePx), 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // force the font to be 'normal'
                str.setSpan(new StyleSpan(Typeface.NORMAL), 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                v.setText(str);
            } else {
                // The else branch assumes the sign is the final character, since only the last
                // character receives the small size.
                v.setPadding(paddingPx, 0, 0, 0);
                str.setSpan(new AbsoluteSizeSpan(bigTextSizePx), 0, len - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(smallTextSizePx), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new StyleSpan(Typeface.NORMAL), 0, len - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                v.setText(str);
            }
        }
    }

    /**
     * Ring drawn around the status area; set to 0 in initViews and to the latest progress in
     * refreshProgressUI.
     */
    CircleProgress progressCircle = null;

    private ImageView scanBackground = null;

    TextView statusTextView;
    TextView summaryTextView;
    TextView malwareCountView = null;
    private ImageView statusIcon;
    private ImageView malwareIcon;
    private ImageView malwareCheckIcon;
    private ImageView repackIcon;
    private ImageView repackCheckIcon;
    private LinearLayout malwareRow;
    private LinearLayout privacyRow;
    private LinearLayout repackRow;
    private ImageView privacyIcon;
    private ImageView privacyCheckIcon;
    TextView privacyCountView = null;
    TextView repackCountView = null;

    private RelativeLayout scanButtonsLayout = null;
    private RelativeLayout cancelButtonsLayout = null;
    private Button actionButton;
    private Button closeButton;

    /**
     * Latest progress value from onProgress; it feeds both the ring and the percentage format
     * string.
     */
    int progress = 0;
    private String currentFileName = null;
    private int scannedFileNum = 0;
    private int malwareNum = 0;
    private int privacyNum = 0;
    private int repackNum = 0;

    public boolean scanning = false;

    /**
     * Set when the cancelling dialog is first built; saved with the instance state so onResume can
     * show the dialog again after the activity is recreated.
     */
    boolean waitingCancel = false;
    /**
     * True after cancelScan or after a restore from saved state; initViews then draws the result
     * at once, onStart skips starting a scan, and onResume redraws the detection status.
     */
    boolean scanStopped = false;
    /**
     * Restored from the "is_cancel_scan" key, which onSaveInstanceState fills from the static
     * scanCancelled, so a recreated screen still shows the cancelled buttons.
     */
    private boolean cancelRequested=false;
    String progressFormat = null;
    /**
     * Density-independent sizes used by formatPercentText; the matching pixel fields stay 0 until
     * onCreate converts them.
     */
    private int bigTextSizeDp = 28;
    private int bigTextSizePx = 0;
    private int smallTextSizeDp = 18;
    private int smallTextSizePx = 0;
    private int paddingDp = 6;
    private int paddingPx = 0;
    /**
     * Static marker set by showResult; onPause and onStart's fresh-start path clear it while a
     * scan is still going.
     */
    public static boolean resultShown = false;

    /**
     * Only saved to and restored from the instance state here.
     */
    public boolean running = false;

    /**
     * Receives the codes -1, 2, 3 and 4 posted by the listener callbacks; the messages carry no
     * data, so the handler depends on the fields written just before each post.
     */
    private final ScanHandler handler = new ScanHandler(this);

    /**
     * Null whenever no cancelling dialog is held; showProgressDialog builds one only while it is
     * null, so repeated calls never stack dialogs.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Needs setContentView and the pixel sizes from onCreate first. Rows are shown per bit of
     * scanType, so a mask of 3 shows malware and privacy and hides repack. The rows stay
     * unclickable until showResult enables them.
     */
    private void initViews() {
        Log.d(TAG, "init: scanType is " + scanType);
        malwareRow = (LinearLayout) findViewById(R.id.mgriditem1);
        privacyRow = (LinearLayout) findViewById(R.id.mgriditem2);
        repackRow = (LinearLayout) findViewById(R.id.mgriditem3);
        malwareRow.setVisibility((scanType & 1) != 0 ? View.VISIBLE : View.GONE);
        privacyRow.setVisibility((scanType & 2) != 0 ? View.VISIBLE : View.GONE);
        repackRow.setVisibility((scanType & 4) != 0 ? View.VISIBLE : View.GONE);
        malwareRow.setClickable(false);
        privacyRow.setClickable(false);
        repackRow.setClickable(false);

        malwareCountView = (TextView) findViewById(R.id.mgriditemnum1);
        malwareIcon = (ImageView) findViewById(R.id.mgriditemimg1);
        summaryTextView = (TextView) findViewById(R.id.maindescription);
        malwareCheckIcon = (ImageView) findViewById(R.id.mgriditemicon1);

        statusTextView = (TextView) findViewById(R.id.mgriditemidle_text);


        privacyCountView = (TextView) findViewById(R.id.mgriditemnum2);
        privacyIcon = (ImageView) findViewById(R.id.mgriditemimg2);
        privacyCheckIcon = (ImageView) findViewById(R.id.mgriditemicon2);

        repackCountView = (TextView) findViewById(R.id.mgriditemnum3);
        repackIcon = (ImageView) findViewById(R.id.mgriditemimg3);
        repackCheckIcon = (ImageView) findViewById(R.id.mgriditemicon3);

        scanButtonsLayout = (RelativeLayout) findViewById(R.id.mScanButtonsLayout);
        cancelButtonsLayout = (RelativeLayout) findViewById(R.id.mCancelButtonslayout);

        // image rotate
        statusIcon = (ImageView) findViewById(R.id.mimglogo);
        progressCircle = (CircleProgress) findViewById(R.id.mprogress);
        scanBackground = (ImageView) findViewById(R.id.mimagebackground);

        // The background keeps rotating for the whole scan; showResult clears this animation when
        // the result is drawn.
        Animation bgAnim = AnimationUtils.loadAnimation(this, R.anim.scanning_img_rotate);
        scanBackground.startAnimation(bgAnim);
        progressCircle.setMainProgress(0);

        statusTextView.setTypeface(StringUtil.getRobotoRegularFont(this));

        // start/scan again button
        actionButton = (Button) findViewById(R.id.mscan_button);
        actionButton.setOnClickListener(new StartScanClickListener(this));
        // cancel button
        closeButton = (Button) findViewById(R.id.mcancel_button);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // The format takes one integer argument; the ring and text start at 0 until the first
        // progress message arrives.
        progressFormat = this.getResources().getString(R.string.scanning_complete_percent);
        formatPercentText(statusTextView, String.format(this.progressFormat, 0));
        // After a recreate with a stopped scan, the result is drawn at once from the counts
        // onCreate restored.
        if (scanStopped) {
            showResult();
        }
    }

    /**
     * Relaunches this screen for a new scan. The static manager reference is cleared so the next
     * onStart fetches it again with the current scan type. toStartScan is set and scanCancelled
     * cleared before the new instance starts, so its onStart sees them.
     */
    final void scanAgain() {
        Tracker.trackEvent(getApplicationContext(), Tracker.EVENT_CATEGORY,
                trackerSource,
                "ScanAgain",
                1);
        finish();// let original activity close itself
        scanAgent = null;
        toStartScan = true;
        scanCancelled = false;
        startActivity(new Intent(ScanningActivity.this, ScanningActivity.class));
    }

    /**
     * Sets the stop flags, asks the manager to stop (fetching it first if this instance has none),
     * and shows the non-cancelable cancelling dialog. The final status arrives later through
     * onStatusChanged.
     */
    final void cancelScan() {
        Tracker.trackEvent(getApplicationContext(), Tracker.EVENT_CATEGORY,
                trackerSource,
                "CancelScan",
                1);
        stopScan = true;
        scanStopped = true;
        if (scanAgent == null) {
            scanAgent = ManualScanManager.getInstance();
        }
        scanAgent.stopScan();
        Log.d(TAG, "Scan thread is interrupted.");

        scanning = false;

        scanCancelled = true;
        showProgressDialog();
    }

    /**
     * Draws the final result. The combined three-count view is used when all three bits are set,
     * or when the scan was cancelled and exactly one of the malware and privacy bits is set; the
     * repack bit plays no part in that second test. Otherwise the privacy, repack and malware
     * branches are tried in that order. For a mask of 3 that is not cancelled, the privacy branch
     * wins, and it opens ScanResultActivity and finishes this screen.
     */
    final void showResult() {
        malwareRow.setClickable(true);
        privacyRow.setClickable(true);
        repackRow.setClickable(true);
        dismissProgressDialog();
        getSupportActionBar().setTitle(R.string.action_scan);
        scanBackground.clearAnimation();

        Animation bgAnim = AnimationUtils.loadAnimation(ScanningActivity.this, R.anim.progress_turn_off);
        // Replaces the ring's animation with the turn-off animation once scanning has ended.
        progressCircle.setAnimation(bgAnim);

        statusIcon.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.scan_again);
        resultShown = true;
        Log.d(TAG, "cancelScan :" + scanCancelled);
        boolean resultFound = false;
        if (((scanType & 1) != 0 && (scanType & 2) != 0 && (scanType & 4) != 0)||
        		(scanCancelled && (((scanType & 1) != 0 && (scanType & 2) == 0) || ((scanType & 1) == 0 && (scanType & 2) != 0)))) {
        	
            Log.d(TAG, "showScanResult, malFileNum: " + malwareNum + ", privacyItemNum: "
                    + privacyNum + ", repackItemNum: " + repackNum + " scannedFileNum: "
                    + scannedFileNum + " scanType: " + scanType);

            // The summary shows the sum of all three counts; for example 2 malware, 1 privacy and
            // 0 repack gives 3.
            if (malwareNum > 0 || privacyNum > 0 || repackNum > 0) {
                resultFound = true;
                String summary = String.format(getResources().getString(
                        R.string.scanning_summary_found_items), malwareNum + privacyNum + repackNum);
                summaryTextView.setText(summary);
            }
            malwareCountView.setText("" + malwareNum);
            privacyCountView.setText("" + privacyNum);
            repackCountView.setText("" + repackNum);
        } else if ((scanType & 2) != 0) {

            if (privacyNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_privacy_items), privacyNum));
            }
            privacyCountView.setText("" + privacyNum);
            // The display_type extra uses the same 1/2/4 values as the scanType bits and as
            // onClick.
            Intent resultIntent = new Intent(this, ScanResultActivity.class);
            resultIntent.putExtra("display_type", 2);
            startActivity(resultIntent);
            finish();
        } else if ((scanType & 4) != 0) {

            if (repackNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_repack_items), repackNum));
            }
            repackCountView.setText("" + repackNum);
            Intent resultIntent = new Intent(this, ScanResultActivity.class);
            resultIntent.putExtra("display_type", 4);
            startActivity(resultIntent);
            finish();
        } else if ((scanType & 1) != 0) {

            if (malwareNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_malware_items), malwareNum));
            }
            malwareCountView.setText("" + malwareNum);
            Intent resultIntent = new Intent(this, ScanResultActivity.class);
            resultIntent.putExtra("display_type", 1);
            startActivity(resultIntent);
            finish();
        }

        // Still runs after finish() in the single-type branches, so the views are styled even
        // while the screen is closing.
        if (resultFound) {
            scanBackground.setBackgroundResource(R.drawable.scanning_gauge_red);
            statusTextView.setText(R.string.scanning_threat_found);
            statusTextView.setTextSize(18);
            statusTextView.setTextColor(this.getResources().getColor(R.color.scaninng_text_red));
            statusIcon.setImageResource(R.drawable.scanning_error);
        } else {
            scanBackground.setBackgroundResource(R.drawable.scanning_gauge_green);
            statusTextView.setText(R.string.scanning_safe);
            statusTextView.setTextSize(18);
            statusTextView.setTextColor(this.getResources().getColor(R.color.scaninng_text_green));
            statusIcon.setImageResource(R.drawable.scanning_safe);
            // With nothing found, the summary is replaced by the number of scanned files,
            // overwriting any text set above.
            summaryTextView.setText(String.format(getResources().getString(
                    R.string.scanning_summary_scanned_items), scannedFileNum));
        }
        // Must come after the red or green styling, because for a cancelled scan updateButtons
        // overwrites the gauge, icon and status text with the gray cancelled look.
        updateButtons();
        updateImageColor();
    }

    /**
     * Redraws counts and styling without opening ScanResultActivity or touching the buttons;
     * onResume uses it for a stopped scan. The combined test here needs only the malware and
     * privacy bits, so a mask of 3 is combined here but goes to the privacy branch in showResult.
     * The single-type order is privacy, malware, then repack.
     */
    private void updateDetectionStatus() {
        Log.d(TAG, "updateDetectionStatus");
        boolean resultFound = false;
        Log.d(TAG, "cancelScan :" + scanCancelled);
        if (((scanType & 1) != 0 && (scanType & 2) != 0)||
        		(scanCancelled && (((scanType & 1) != 0 && (scanType & 2) == 0) || ((scanType & 1) == 0 && (scanType & 2) != 0)))) {
            Log.d(TAG, "showScanResult, malFileNum: " + malwareNum + ", privacyItemNum: "
                    + privacyNum + " scannedFileNum: "
                    + scannedFileNum + " scanType: " + scanType);

            if (malwareNum > 0 || privacyNum > 0 || repackNum > 0) {
                resultFound = true;
                String summary = String.format(getResources().getString(
                        R.string.scanning_summary_found_items), malwareNum + privacyNum + repackNum);
                summaryTextView.setText(summary);
            }
            malwareCountView.setText("" + malwareNum);
            privacyCountView.setText("" + privacyNum);
            repackCountView.setText("" + repackNum);
        } else if ((scanType & 2) != 0) {

            if (privacyNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_privacy_items), privacyNum));
            }
            privacyCountView.setText("" + privacyNum);
        } else if ((scanType & 1) != 0) {

            if (malwareNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_malware_items), malwareNum));
            }
            malwareCountView.setText("" + malwareNum);
        } else if ((scanType & 4) != 0) {

            if (repackNum > 0) {
                resultFound = true;
                summaryTextView.setText(String.format(getResources().getString(
                        R.string.scanning_summary_found_repack_items), repackNum));
            }
            repackCountView.setText("" + repackNum);
        } 

        if (resultFound) {
            scanBackground.setBackgroundResource(R.drawable.scanning_gauge_red);
            statusTextView.setText(R.string.scanning_threat_found);
            statusTextView.setTextSize(18);
            statusTextView.setTextColor(this.getResources().getColor(R.color.scaninng_text_red));
            statusIcon.setImageResource(R.drawable.scanning_error);
        } else {
            scanBackground.setBackgroundResource(R.drawable.scanning_gauge_green);
            statusTextView.setText(R.string.scanning_safe);
            statusTextView.setTextSize(18);
            statusTextView.setTextColor(this.getResources().getColor(R.color.scaninng_text_green));
            statusIcon.setImageResource(R.drawable.scanning_safe);
            summaryTextView.setText(String.format(getResources().getString(
                    R.string.scanning_summary_scanned_items), scannedFileNum));
        }
        updateImageColor();
    }

    /**
     * Swaps between the scan-again button and the close-only layout; in the cancelled case it also
     * restyles the status area, so calling it last decides what is shown.
     */
    private void updateButtons() {
        if (scanCancelled) {
            actionButton.setVisibility(View.GONE);
            scanButtonsLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            cancelButtonsLayout.setVisibility(View.VISIBLE);
            scanBackground.setBackgroundResource(R.drawable.scanning_gauge_gray);
            statusIcon.setVisibility(View.GONE);
            statusTextView.setText(R.string.scanning_has_been_cancelled);
            statusTextView.setTextSize(18);
            statusTextView.setGravity(Gravity.CENTER);
            statusTextView.setTextColor(this.getResources().getColor(R.color.scaninng_text_gray));
        } else {
            actionButton.setVisibility(View.VISIBLE);
            scanButtonsLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            cancelButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each row turns red with a cross when its count is above zero and green with a tick at zero.
     */
    private void updateImageColor() {
        Log.d(TAG, "updateImageColor");
        if (malwareNum > 0) {
            malwareCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
            malwareIcon.setImageResource(R.drawable.scanning_red_malware);
            malwareCheckIcon.setImageResource(R.drawable.scanning_red_cross);
        } else {
            malwareCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
            malwareIcon.setImageResource(R.drawable.scanning_green_malware);
            malwareCheckIcon.setImageResource(R.drawable.scanning_green_tick);
        }
        if (privacyNum > 0) {
            privacyCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
            privacyIcon.setImageResource(R.drawable.scanning_red_privacy);
            privacyCheckIcon.setImageResource(R.drawable.scanning_red_cross);
        } else {
            privacyCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
            privacyIcon.setImageResource(R.drawable.scanning_green_privacy);
            privacyCheckIcon.setImageResource(R.drawable.scanning_green_tick);
        }
        if (repackNum > 0) {
            repackCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
            repackIcon.setImageResource(R.drawable.scanning_red_privacy);
            repackCheckIcon.setImageResource(R.drawable.scanning_red_cross);
        } else {
            repackCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
            repackIcon.setImageResource(R.drawable.scanning_green_privacy);
            repackCheckIcon.setImageResource(R.drawable.scanning_green_tick);
        }
    }

    /**
     * Updates only the count text colors with the same above-zero rule, leaving the icons
     * unchanged.
     */
    final void updateNumColor() {
        Log.d(TAG, "updateNumColor");
        if (malwareNum > 0) {
            malwareCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
        } else {
            malwareCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
        }
        if (privacyNum > 0) {
            privacyCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
        } else {
            privacyCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
        }
        if (repackNum > 0) {
            repackCountView.setTextColor(getResources().getColor(R.color.scaninng_text_red));
        } else {
            repackCountView.setTextColor(getResources().getColor(R.color.scaninng_text_green));
        }
    }

    /**
     * With zero scanned files the summary shows the no-items message; otherwise the current file
     * name is appended to the scanning prefix. A null or empty name with a non-zero count leaves
     * the previous summary text in place.
     */
    final void refreshProgressUI() {
        Log.d(TAG, "refreshProgressUI");
        progressCircle.setMainProgress(progress);
        formatPercentText(statusTextView, String.format(this.progressFormat, progress));

        if (scannedFileNum == 0) {
            summaryTextView.setText(R.string.scanning_summary_no_item_to_be_scanned);
        } else {
            if (currentFileName != null && currentFileName.length() > 0) {

                summaryTextView.setText(getResources().getString(
                        R.string.scanning_summary_scanning_item)
                        + currentFileName);
            }
        }

        malwareCountView.setText("" + malwareNum);
        
        privacyCountView.setText("" + privacyNum);
        
        repackCountView.setText("" + repackNum);
    }

    /**
     * The dialog cannot be dismissed by touch or back, and its keys go to
     * ProgressDialogKeyListener. An exception from show() is swallowed and the reference is kept.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            waitingCancel = true;
            progressDialog = new ProgressDialog(ScanningActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.scanning_cancelling));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));

            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The reference is cleared whether dismiss succeeds or throws, so the next showProgressDialog
     * builds a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    // ScanListener callbacks
    // ===========================================

    @Override
    public void onProgress(int progress, String currentFile, int scannedFileNum, int malwareNum,
            int privacyItemNum, int repackItemNum, String virusName) {

        // All values are stored before code 2 is posted, because the empty message carries none of
        // them; virusName is not stored.
        this.progress = progress;
        this.currentFileName = currentFile;
        this.scannedFileNum = scannedFileNum;
        this.malwareNum = malwareNum;
        this.privacyNum = privacyItemNum;
        this.repackNum = repackItemNum;
        handler.sendEmptyMessage(2);
    }

    /**
     * Counts are stored for every status, but only INIT (-1), FINISHED (3) and ERROR_STOPPED (4)
     * post a code; any other status just updates the fields.
     */
    @Override
    public void onStatusChanged(ScanStatus status, 
            int scannedFileNum, int malwareNum, int privacyItemNum, int repackItemNum) {
        this.malwareNum = malwareNum;
        this.scannedFileNum = scannedFileNum;
        this.privacyNum = privacyItemNum;
        this.repackNum = repackItemNum;
        
        if (status == ScanStatus.INIT) {
            handler.sendEmptyMessage(-1);
        }
        if (status == ScanStatus.FINISHED) {
            handler.sendEmptyMessage(3);
        }
        if (status == ScanStatus.ERROR_STOPPED) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Maps each result row to the display_type of its scan bit; any other view id opens
     * ScanResultActivity with no display_type extra.
     */
    public void onClick(View view) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        switch (view.getId()) {
        case R.id.mgriditem1:
            intent.putExtra("display_type", 1);
            break;
        case R.id.mgriditem2:
            intent.putExtra("display_type", 2);
            break;
        case R.id.mgriditem3:
            intent.putExtra("display_type", 4);
            break;
        default:
            break;
        }
        this.startActivity(intent);
    }

    private MenuCommonOperation menuHelper;

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the pixel sizes are computed and the saved state is read before
        // initViews, because initViews formats the percentage and may call showResult with the
        // restored counts.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable icon = AssetDrawables.getInstance(getApplicationContext())
                .getDrawable("ico_action_bar_tball.png");
        getSupportActionBar().setIcon(icon);

        Tracker.onActivityCreate(this);
        this.setContentView(R.layout.activity_mscanning);

        bigTextSizePx = DisplayUtil.dpToPx(getApplicationContext(), bigTextSizeDp);
        smallTextSizePx = DisplayUtil.dpToPx(getApplicationContext(), smallTextSizeDp);
        paddingPx = DisplayUtil.dpToPx(getApplicationContext(), paddingDp);

        getSupportActionBar().setTitle(R.string.app_title);

        AppInitializer.init(getApplicationContext());
        this.menuHelper = new MenuCommonOperation(this);

        // Only the instance fields are restored here; the static flags are still whatever the
        // previous instance left them as.
        if (savedInstanceState != null) {
            waitingCancel = savedInstanceState.getBoolean("is_waiting_cancel");
            running = savedInstanceState.getBoolean("is_running");
            scanStopped = savedInstanceState.getBoolean("is_stop_scan");
            cancelRequested= savedInstanceState.getBoolean("is_cancel_scan");
            malwareNum = savedInstanceState.getInt("malware_num");
            privacyNum = savedInstanceState.getInt("privacy_num");
            scannedFileNum = savedInstanceState.getInt("scanned_file_num");
            repackNum = savedInstanceState.getInt("repack_num");
        } else {
            Log.d(TAG, "State not saved");
        }

        initViews();
        
        Log.d(TAG, "Need to waiting cancel: " + waitingCancel);
        Log.d(TAG, "scanning_button_mergin_button: "
                + this.getResources().getDimension(R.dimen.scanning_button_mergin_button));

    }

    /**
     * Id 100 builds the license-expired message, choosing the text by trial state; id 200 builds
     * the non-cancelable yes/no cancel confirmation. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

        case DIALOG_LICENSE_EXPIRED_ID:
            boolean trial = AntiSpamHelper.isTrial();
            dialog = new AlertDialog.Builder(this)
                    .setMessage(
                            this.getResources().getString(
                                    trial ? R.string.As_trial_expired_label
                                            : R.string.Wp_pw_twomonthexpired_text))
                    .setCancelable(true)
                    .setPositiveButton(R.string.Wp_buttonok_text,
                            new LicenseExpiredDialogListener(this)).create();
            break;

        case 200:
            dialog = new AlertDialog.Builder(this)
                    .setMessage(
                            this.getResources().getString(R.string.scanning_cancel_message_text))
                    .setCancelable(false)
                    .setPositiveButton(R.string.scanning_cancel_yes_btn_text,
                            new CancelDialogPositiveListener(this))
                    .setNegativeButton(R.string.scanning_cancel_no_btn_text,
                            new CancelDialogNegativeListener(this)).create();
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menus, menu);
        return true;
    }

    /**
     * Unregisters only if this instance still holds the manager, then clears the static reference
     * so the next onStart fetches the manager again.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (scanAgent != null) {
            scanAgent.unregisterListener(ScanningActivity.this);
            scanAgent = null;
        }
    }

    /**
     * Back during an active scan shows the cancel confirmation, and the key event is still passed
     * to the superclass afterward.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && scanAgent != null && scanAgent.isInProgress()) {
            showDialog(200);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Home during an active scan only shows the confirmation and returns true. Otherwise the
     * screen finishes, and the item still goes to the menu helper.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected" + String.valueOf(itemId));
        
        if (itemId == android.R.id.home) {
            if (scanAgent != null && scanAgent.isInProgress()) {
                showDialog(200);
                return ret;
            } else {
                this.finish();
            }
        }
        if (!this.menuHelper.handleMenuItem(itemId)) {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * The dialog is dismissed but waitingCancel stays set, so onResume shows it again.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        dismissProgressDialog();
        if (scanAgent != null && scanAgent.isInProgress())
            resultShown = false;
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuHelper.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Order matters: the dialog is restored first, then the buttons, and updateDetectionStatus for
     * a stopped scan; the final updateButtons call lets the cancelled styling win.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "ScanningActivity: In onResume, isToStartScan = " + ScanningActivity.toStartScan
                + ", IsWaitingCancel: " + waitingCancel);
        super.onResume();
        if (waitingCancel) {
            showProgressDialog();
        }
        updateButtons();
        
        if(scanStopped) {
        	updateDetectionStatus();
        }
        
        if(cancelRequested||scanCancelled) {	        
	        Log.d(TAG, "need updateUIifCancelScan");
	    	updateButtons();
        }

    }

    /**
     * The static scanCancelled is saved under "is_cancel_scan" and comes back into
     * cancelRequested, not into the static flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_waiting_cancel", waitingCancel);
        outState.putBoolean("is_running", running);
        outState.putBoolean("is_stop_scan", scanStopped);
        outState.putBoolean("is_cancel_scan", scanCancelled);
        outState.putInt("malware_num", malwareNum);
        outState.putInt("privacy_num", privacyNum);
        outState.putInt("repack_num", repackNum);
        outState.putInt("scanned_file_num", scannedFileNum);
        Log.d(TAG, "onSaveInstanceState, IsWaitingCancel: " + waitingCancel);
    }

    /**
     * If neither scan feature is licensed, only the expiry dialog is shown. A stopped scan does
     * nothing more. After a cancel, the screen reattaches and, if the manager is no longer
     * running, asks for a FINISHED refresh. Otherwise it resets the flags, registers, and either
     * starts a scan or asks for a progress refresh.
     */
    @Override
    public void onStart() {
        super.onStart();        
        Log.d(TAG, "scan onstart, mScanStopped: " + scanStopped + ", mStopScan " + stopScan);
        if (!LicenseManager.isFeatureEnabled(getApplicationContext(), LicenseFeature.THREAT_SCAN)
                && !LicenseManager.isFeatureEnabled(getApplicationContext(), LicenseFeature.PRIVACY_SCAN)) {
            Log.d(TAG, "License expired!");

            showDialog(DIALOG_LICENSE_EXPIRED_ID);
        } else {
            if (!scanStopped) {
                if (stopScan) {
                    Log.e(TAG, "Scan is canceled");
                    if (scanAgent == null) {
                        scanAgent = ManualScanManager.getInstance();
                    }
                    if (scanAgent != null) {
                        scanAgent.registerListener(ScanningActivity.this); 
                        if(!scanAgent.isRunning())
                        {
                        	Log.e(TAG, "ScanAgent is already stopped.");  
                        	scanAgent.refreshUI(ScanStatus.FINISHED);                       	
                        }
 
                    }
                } else {
                    if (scanAgent == null) {
                        // The scan mask is passed only when this activity holds no manager; an
                        // existing reference keeps the mask it was created with.
                        scanAgent = ManualScanManager.getInstance(scanType);
                    }
                    scanAgent.setCancelled(false);
                    resultShown = false;
                    stopScan = false;
                    scanCancelled = false;

                    if (toStartScan) {
                        Log.d(TAG, "ScanningActivity: In onStart, is to start scan");
                        toStartScan = false;
                    } else {
                        Log.d(TAG, "ScanningActivity: In onStart, from notification");
                    }

                    if (LicenseStatus.isRegistered(getApplicationContext())) {
                        LicenseUpdater.update(getApplicationContext());
                    }
                    // The listener is registered before startScan so the first callbacks already
                    // reach this instance.
                    scanAgent.registerListener(ScanningActivity.this);
                    
                    if (!scanAgent.isRunning()) {// if not running, start to scan
                        Log.d(TAG, "scan init delete all");
                        Log.d(TAG, "start scan");
                        scanAgent.startScan();
                    }else {
                        Log.d(TAG, "scanAgent.isRunning, refresh progress");
                        scanAgent.refreshProgress();
                    }
                    // An already finished scan gets its FINISHED status replayed so this new
                    // instance can draw the result.
                    if (scanAgent.isFinished()) {
                        Log.d(TAG, "scanAgent.isFinished, scanAgent.refreshUI(ScanStatus.FINISHED)");
                        scanAgent.refreshUI(ScanStatus.FINISHED);
                    }                
                    
                    if (!scanAgent.isThreatScanEnabled()) {
                        Log.d(TAG, "don't do threat scan");
                    } else {
                        Log.d(TAG, "do threat scan");
                    }
                    if (!scanAgent.isPrivacyScanEnabled()) {
                        Log.d(TAG, "don't do privacy scan");
                    } else {
                        Log.d(TAG, "do privacy scan");
                    }
                    // If neither scan kind is enabled, trackerSource keeps its previous value,
                    // which may still be null.
                    if (scanAgent.isPrivacyScanEnabled() && scanAgent.isThreatScanEnabled()) {
                        trackerSource = "ScanningActivity_BothScan";
                        AppPreferences.getInstance().put(AppPreferences.BOTH_SCAN_DONE, Boolean.valueOf(true));
                    } else if (scanAgent.isPrivacyScanEnabled()) {
                        trackerSource = "ScanningActivity_PrivacyScan";
                    } else if (scanAgent.isThreatScanEnabled()) {
                        trackerSource = "ScanningActivity_ThreatScan";
                    }

                    Tracker.trackPage(trackerSource);
                }
            }
        }
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }
}
